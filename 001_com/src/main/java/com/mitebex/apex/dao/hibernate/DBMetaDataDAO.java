package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.AlarmPointSupportedDBMS;

import java.sql.Connection;

public interface DBMetaDataDAO {
    
    Connection getCurrentConnection();
    
    /**
     * Return the current database platform in use
     */
    AlarmPointSupportedDBMS getCurrentDBMS();
    
    /**
     * Indicates whether partition pruning is available 
     */
    Boolean isPartitionPruneAvailable();
}
