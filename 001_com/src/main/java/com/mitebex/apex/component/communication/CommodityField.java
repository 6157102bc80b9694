package com.mitebex.apex.component.communication;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Field that represents a specific data element within a commodity's hash map. Commodity fields are replicatable
 * (having the same name with different string values) and, therefore, can contain either one element in their string
 * list or several.
 */
public class CommodityField extends AlarmPointModelEntity {

    /**
     * Maximum field value size.
     */
    public static final int MAX_FIELD_VALUE = 4000;

    /**
     * Fixed so that serialized fields keep their compatibility; change it only together with the
     * stored form.
     */
    private static final long serialVersionUID = 5964216696780949526L;

    /**
     * The name of the commodity field.
     */
    private String name;

    /**
     * The value (or multiple values) of the commodity field.
     */
    private List<String> values = new ArrayList<String>();

    /**
     * The id of the commodity this field belongs to.
     */
    private transient long commodityId;

    /**
     * Get the name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name.
     *
     * @param name name
     */
    public void setName(String name) {
        // A field can never be given a null or empty name through this setter, which the hash code
        // relies on.
        if (StringUtils.isEmpty(name)) {
            throw new AlarmPointInvalidArgumentException("Commodity field name cannot be null or empty");
        }
        this.name = name;
    }

    /**
     * Get the string list.
     *
     * @return values
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * Set the string list.
     *
     * @param values values
     */
    public void setValues(List<String> values) {
        // Stored by reference; a null list is accepted, but methods such as
        // getStringRepresentationOfValue then fail.
        this.values = values;
    }

    /**
     * To String.
     *
     * @return string
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("{").append(name).append("}:");
        buf.append(values == null ? null : values.toString());
        return buf.toString();
    }

    /**
     * Clone the instance.  Does not call super.clone().
     *
     * @return cloned copy
     */
    @Override
    public CommodityField clone() {
        // Copies the value list so that the clone's list can change on its own; the string values
        // themselves are shared.
        CommodityField clone = new CommodityField();
        clone.setName(getName());
        // The transient commodityId is not copied, so the clone starts with 0.
        List<String> values = new ArrayList<String>();
        values.addAll(getValues());
        clone.setValues(values);
        return clone;
    }

    /**
     * Get the commodity id.
     *
     * @return id
     */
    public long getCommodityId() {
        return commodityId;
    }

    /**
     * Set the commodity id.
     *
     * @param commodityId commodityId
     */
    public void setCommodityId(long commodityId) {
        this.commodityId = commodityId;
    }

    /**
     * Sums the total length of the field values.
     *
     * @return retVal of character lengths
     */
    public int getTotalValuesLength() {
        int retVal = 0;
        List<String> values = getValues();
        if (values != null) {
            for (String value : values) {
                // A null value in the list throws a NullPointerException here; for example, "ab"
                // and "cde" give 5.
                retVal += value.length();
            }
        }
        return retVal;
    }

    /**
     * Determines the length of the largest value.
     *
     * @return retVal of character lengths
     */
    public int getMaxValueLength() {
        int retVal = 0;
        List<String> values = getValues();
        if (values != null) {
            for (String value : values) {
                // For example, "ab" and "cde" give 3; an empty or null list gives 0.
                if (value.length() > retVal) {
                    retVal = value.length();
                }
            }
        }
        return retVal;
    }

    /**
     * Returns string representation of the value list.  Values are separated by commas.
     *
     * @return values
     */
    public String getStringRepresentationOfValue() {
        boolean firstTime = true;
        StringBuilder stringValue = new StringBuilder();
        // For example, ["a","b"] gives "a,b", and a null value is written as "null".
        for (String temp : values) {
            if (!firstTime) {
                stringValue.append(",");
            }
            stringValue.append(temp);
            firstTime = false;
        }
        return stringValue.toString();
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelEntity that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof CommodityField)) {
            return false;
        }

        CommodityField o = (CommodityField) that;

        // The null-name branches only matter for fields built without setName; values are compared
        // in order.
        if (getName() == null && o.getName() == null) {
            return getValues().equals(o.getValues());
        } else if (getName() != null && o.getName() == null) {
            return false;
        } else if (getName() == null && o.getName() != null) {
            return false;
        } else {
            return getName().equals(o.getName()) && getValues().equals(o.getValues());
        }
    }

    @Override
    protected int unsavedHashCode() {
        // Throws a NullPointerException when the name was never set, unlike unsavedEquals, which
        // accepts null names.
        return 37 * getName().hashCode() + getValues().hashCode();
    }

}
