package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.dao.AlarmPointDataSource;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Interface for import row processors to implement for import data, and 
 * for implements to implement if custom row processor behavior is needed
 */
public interface EnterpriseRowSynchronizer extends RowSynchronizer, RowCallbackHandler  {
    /**
     * Staging column names that every staging table read by a row synchronizer must provide.
     */
    static final String EXTERNAL_KEY = "external_key";
    static final String ACTION_FIELD = "alarmpoint_action";
    
    AlarmPointDataSource getStagingDataSource();	    
}
