package com.mitebex.apex.model.location;

/**
 * An interface to encapsulate Apex/DeviceEngine constants to configure aspects of the product
 */
@Deprecated
public interface GlobalConstants
{
    /**
     * @return the constant name
     */
    String getName();

    /**
     * @param name the constant name to set
     */
    void setName(final String name);

    /**
     * @return the value
     */
    String getValue();

    /**
     * @param value the value to set
     */
    void setValue(final String value);
}
