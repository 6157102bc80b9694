package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * This class is used to convert the string "nil" to an empty string and vice versa.
 *
 */
public class ModelEmptyStringTypeMapper extends ModelStringTypeMapper
{
    /**
     * "nil" in any case becomes an empty string, so the field can be set blank explicitly.
     */
    @Override public Object toModelObject(String value)
    {
        if ("nil".equalsIgnoreCase(value)) return "";

        return value;
    }

    @Override public String toStringValue(Object modelObject)
    {
        // Both null and "" are written as "nil", so a round trip reads back as "".
        if (modelObject == null || "".equals(modelObject)) return "nil";

        return (String) modelObject;
    }

}
