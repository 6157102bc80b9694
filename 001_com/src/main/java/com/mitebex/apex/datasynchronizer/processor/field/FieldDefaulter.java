package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * Interface for being able to have a default value set
 */
public interface FieldDefaulter {

    /**
     * Function to apply the default value for a particular field
     * @param value value read for the field
     * @return the value, or a defaulting value when it is empty
     */
    String defaultValue(String value);

    /**
     * Method to determine whether or not we have a default
     * value
     * @return whether or not we have a default set
     */
    boolean hasDefault();
}
