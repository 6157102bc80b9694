/*
 * Custom field implementation that checks its inputs as they are set and validates candidate
 * values by type. Setters for name, list values, min and max run the inherited length and pattern
 * checks; getEnumType and getDescription fall back to STRING when no type is stored. validate uses
 * the mandatory flag for empty input, then dispatches on the type to the shared
 * CustomFieldValidator, turning min and max text into numeric bounds. compareTo orders fields by
 * display order, then by name.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.user.CustomFieldValidator;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.collection.internal.PersistentSet;

public class CustomFieldImpl extends AlarmPointAuditableModelObject implements CustomField {

    private static final long serialVersionUID = 3425499902628626149L;

    private String name;

    private CustomType type;

    private boolean mandatory = false;

    private Integer displayOrder;

    private Set<String> values;

    private String max;

    private String min;

    private Organization organization;

    private String externalKey;

    private boolean externallyOwned;
    private Timestamp lastSyncDate;

    /**
     * Taken from the validator singleton once per instance and used by every type branch of
     * validate.
     */
    private final CustomFieldValidator customFieldValidator = CustomFieldValidator.getInstance();

    public void setName(String name) {
        // Runs the inherited length check with a limit of 30 before storing.
        checkLength("Name", name, null, 30);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setEnumType(CustomType type) {
        this.type = type;
    }

    public void setType(String type) {
        setEnumType(CustomType.convertToEnumType(type));
    }

    public void setType(CustomType type) {
        setEnumType(type);
    }

    public CustomType getEnumType() {
        // A missing type is replaced by STRING and stored, so later reads see STRING too.
        if (this.type == null) {
            this.type = CustomType.STRING;
        }
        return this.type;
    }

    public String getDescription() {
        // Same STRING fallback as getEnumType, so a field with no type describes itself as Text.
        if (this.type == null) {
            this.type = CustomType.STRING;
        }
        return this.type.getDescription();
    }

    public String getType() {
        return StringUtility.initialUpperCase(getEnumType().toString());
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Integer getDisplayOrder() {
        return this.displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean getMandatory() {
        return this.mandatory;
    }

    /**
     * Fields with a display order come before those without; equal or both-missing orders fall
     * back to a case-insensitive name comparison. Example: orders 2 and null give -1; both null
     * with names alpha and Beta gives a negative result, so alpha sorts first.
     */
    @Override
    public int compareTo(CustomField customField) {
        int result = 0;
        Integer thisDisplayOrder = getDisplayOrder();
        Integer otherDisplayOrder = customField.getDisplayOrder();
        if (thisDisplayOrder == null && otherDisplayOrder != null) {
            result = 1;
        } else if (thisDisplayOrder != null && otherDisplayOrder == null) {
            result = -1;
        } else if (thisDisplayOrder != null && otherDisplayOrder != null) {
            result = thisDisplayOrder.compareTo(otherDisplayOrder);
        }
        if (result == 0) {
            result = getName().compareToIgnoreCase(customField.getName());
        }
        return result;
    }

    public Set<String> getValues() {
        // Created lazily, so a field without values returns an empty HashSet rather than null.
        if (this.values == null) {
            this.values = new HashSet<>();
        }
        return this.values;
    }

    public void setValues(Set<String> values) {
        // Sets of Hibernate's PersistentSet type skip the per-value length check of 100; any other
        // set has each element checked. The set is stored as given, not copied.
        if (!(values instanceof PersistentSet)) {
            for (String value : values) {
                checkLength("List Value", value, null, 100);
            }
        }
        this.values = values;
    }

    public boolean isListType() {
        // Only LIST counts as a list type; a missing type reads as STRING, so the result is false.
        return switch (getEnumType()) {
            case LIST -> true;
            default -> false;
        };
    }

    public void addValue(String valueToBeAdded) {
        // The length check runs before the null test; a null value is then not added.
        checkLength("List Value", valueToBeAdded, null, 100);

        if (valueToBeAdded != null) {
            getValues().add(valueToBeAdded);
        }
    }

    public void addValues(Collection<String> valuesToBeAdded) {
        // Each element goes through addValue, so the same checks and null skipping apply.
        if (valuesToBeAdded != null) {
            for (String value : valuesToBeAdded) {
                addValue(value);
            }
        }
    }

    public void removeValue(String valueToBeRemvoed) {
        // Null is ignored rather than passed to the set.
        if (valueToBeRemvoed != null) {
            getValues().remove(valueToBeRemvoed);
        }
    }

    public void removeValues(Collection<String> valuesToBeRemvoed) {
        if (valuesToBeRemvoed != null) {
            getValues().removeAll(valuesToBeRemvoed);
        }
    }

    public String getMax() {
        return this.max;
    }

    /**
     * Parses the stored max with Integer.parseInt, so null or non-integer text such as 2.5 throws
     * NumberFormatException.
     */
    public int getMaxValue() {
        return Integer.parseInt(this.getMax());
    }

    public void setMax(String max) {
        checkLength("Max", max, null, 10);
        // In the pattern, +-. is a range from '+' to '.', so digits and the characters + , - and .
        // pass; an empty string also matches.
        checkRegex("Max", max, "[+-.0-9]*");
        this.max = max;
    }

    public String getMin() {
        return this.min;
    }

    /**
     * Same parsing as getMaxValue, applied to min.
     */
    public int getMinValue() {
        return Integer.parseInt(this.getMin());
    }

    public void setMin(String min) {
        checkLength("Min", min, null, 10);
        checkRegex("Min", min, "[+-.0-9]*");
        this.min = min;
    }

    public Organization getOrganization() {
        return this.organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CustomFieldImpl.class;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    @Override
    public boolean isExternallyOwned() {
        return this.externallyOwned;
    }

    @Override
    public void setExternallyOwned(boolean externallyOwned) {
        this.externallyOwned = externallyOwned;
    }

    @Override
    public Timestamp getLastSyncDate() {
        return lastSyncDate;
    }

    @Override
    public void setLastSyncDate(Timestamp lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }


    public  UUID getOrgUuid() {
        return orgUuid;
    }

    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    @Override
    public boolean isNew() {
        return getId() == 0;
    }

    private UUID orgUuid;
    private UUID updatedByUuid;

    public CustomFieldValidator.CustomValueStatus validate(String value) {

        CustomFieldValidator.CustomValueStatus ok = CustomFieldValidator.CustomValueStatus.OK;
        // Empty or null input is judged only by the mandatory flag: MISSING_REQUIRED if mandatory,
        // otherwise OK.
        if (value == null || value.isEmpty()) {
            return isMandatory() ? CustomFieldValidator.CustomValueStatus.MISSING_REQUIRED : ok;
        }
        String min = getMin();
        String max = getMax();
        // STRING and INTEGER parse min and max as int, FLOAT as float; an empty bound is passed as
        // null. Example: INTEGER with min empty and max 10 calls validateIntegerCustomField(value,
        // null, 10).
        switch (getEnumType()) {
            case STRING -> {
                if (StringUtils.isEmpty(min) && StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateStringCustomField(value, null, null);
                }
                if (StringUtils.isEmpty(min)) {
                    return customFieldValidator.validateStringCustomField(value, null, Integer.parseInt(max));
                }
                if (StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateStringCustomField(value, Integer.parseInt(min), null);
                }
                return customFieldValidator.validateStringCustomField(value, Integer.parseInt(min), Integer.parseInt(max));
            }
            case INTEGER -> {
                if (StringUtils.isEmpty(min) && StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateIntegerCustomField(value, null, null);
                }
                if (StringUtils.isEmpty(min)) {
                    return customFieldValidator.validateIntegerCustomField(value, null, Integer.parseInt(max));
                }
                if (StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateIntegerCustomField(value, Integer.parseInt(min), null);
                }
                return customFieldValidator.validateIntegerCustomField(value, Integer.parseInt(min), Integer.parseInt(max));
            }
            case FLOAT -> {
                if (StringUtils.isEmpty(min) && StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateFloatCustomField(value, null, null);
                }
                if (StringUtils.isEmpty(min)) {
                    return customFieldValidator.validateFloatCustomField(value, null, Float.parseFloat(max));
                }
                if (StringUtils.isEmpty(max)) {
                    return customFieldValidator.validateFloatCustomField(value, Float.parseFloat(min), null);
                }
                return customFieldValidator.validateFloatCustomField(value, Float.parseFloat(min), Float.parseFloat(max));
            }
            case LIST -> {
                // Checked against this field's allowed values from getValues.
                return customFieldValidator.validateListCustomField(value, this.getValues());
            }
            case BOOLEAN -> {
                return customFieldValidator.validateBooleanCustomField(value);
            }
            case PASSWORD -> {
                return customFieldValidator.validatePasswordCustomField(value);
            }
        }
        // Reached only for DIVIDER, the one CustomType the switch does not handle, so any
        // non-empty value is accepted for it.
        return ok;
    }
}
