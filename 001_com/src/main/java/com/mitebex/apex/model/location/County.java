package com.mitebex.apex.model.location;

/**
 * A class which represents the County
 */
public class County extends RegionImpl
{
    /**
     * Generated serial identifier for class serialization
     */
    private static final long serialVersionUID = 1L;
}
