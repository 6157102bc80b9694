/*
 * Replaces a null or blank field value with the configured default and passes any other value
 * through unchanged. The default is set through setDefaultValue and read back through
 * getDefaultValue.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.AlarmPointObject;

/**
 * Implementation that substitutes the configured default value
 * for empty field values
 */
public class FieldDefaulterImpl extends AlarmPointObject implements FieldDefaulter
{
    private String defaultValue;

    public String defaultValue(String value)
    {
        // A value of only whitespace counts as empty, so "   " trims to length 0 and gets the
        // default, which may itself be null.
        if ((value == null) || (value.trim().length() == 0)){
            return getDefaultValue();
        } else {
            return value;
        }
    }

    public boolean hasDefault() {
        // A null or zero-length default means no default, but a default of spaces still counts as
        // one.
        return (defaultValue != null && defaultValue.length() > 0);
    }

    protected String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }
}
