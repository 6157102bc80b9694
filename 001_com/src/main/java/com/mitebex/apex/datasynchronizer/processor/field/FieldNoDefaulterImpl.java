/*
 * FieldDefaulter that returns every value as it came, null and blank values included, and reports
 * that it has no default.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.AlarmPointObject;

/**
 * Defaulter that never supplies a default
 */
public class FieldNoDefaulterImpl extends AlarmPointObject implements FieldDefaulter
{
    public String defaultValue(String value)
    {
        return value;
    }

    public boolean hasDefault()
    {
        return false;
    }
}
