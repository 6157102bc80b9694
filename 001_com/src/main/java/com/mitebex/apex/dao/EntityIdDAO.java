package com.mitebex.apex.dao;

/** 
 * Data Access Object for customizable incremental user and device IDs.
 */
public interface EntityIdDAO
{
    /**
     * Gets the next in sequence for the specified entity name. 
     * 
     * @param type    Either DEVICE or USER, depending on which you want.
     * 
     * @return     The next id.
     */
    public long getNextId( String type );
}
