package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * This class is used to convert the string "nil" to null and vice versa.
 *
 */
public class ModelNullableStringTypeMapper extends ModelStringTypeMapper
{
    /**
     * "nil" in any case clears the field to null.
     */
    @Override public Object toModelObject(String value)
    {
        if ("nil".equalsIgnoreCase(value)) return null;

        return value;
    }

    @Override public String toStringValue(Object modelObject)
    {
        // Both null and "" are written as "nil", so an empty string reads back as null.
        if (modelObject == null || "".equals(modelObject)) return "nil";

        return (String) modelObject;
    }

}
