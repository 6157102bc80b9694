/*
 * Contract for an organization's custom field: a named, typed field with a mandatory flag, a
 * display order, optional min and max text and, for list types, a set of allowed values, plus
 * validate to check a candidate value against them. It is comparable and synchronizable, and it
 * holds the MAX_PASSWORD_LENGTH constant.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.user.CustomFieldValidator;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public interface CustomField extends Comparable<CustomField>, SynchronizableModelObject {

    // Requires the validator instance to be available.
    static int initMaxPasswordLength() {
        Objects.requireNonNull(CustomFieldValidator.getInstance());
        return 60;
    }

    void setOrganization(Organization organization);

    public Organization getOrganization();

    public void setName(String name);

    public String getName();

    public void setEnumType(CustomType type);

    public void setType(String type);

    public void setType(CustomType type);

    public CustomType getEnumType();

    public String getType();

    public boolean isMandatory();

    public void setMandatory(boolean mandatory);

    public boolean getMandatory();

    public Integer getDisplayOrder();

    public void setDisplayOrder(Integer displayOrder);

    public boolean isListType();

    public void addValue(String valueToBeAdded);

    public void addValues(Collection<String> valuesToBeAdded);

    public void setValues(Set<String> values);

    public void removeValue(String valueToBeRemvoed);

    public void removeValues(Collection<String> valuesToBeRemvoed);

    public Set<String> getValues();

    public String getMax();

    public void setMax(String max);

    public String getMin();

    public void setMin(String min);

    public int getMaxValue();

    public int getMinValue();

    public long getId();

    /**
     * Implicitly static and final; set through initMaxPasswordLength when the interface is
     * initialized.
     */
    public final int MAX_PASSWORD_LENGTH = initMaxPasswordLength();

    public CustomFieldValidator.CustomValueStatus validate(String value);
}
