package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseJoinedTableFieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * This class is used for synchronizers that bring in joined table data, copying it from the
 * staging table to the collection model object.  The row synchronizer is used as the
 * RowCallbackHandler for the selected rows.
 *
 */
public class EnterpriseJoinedTableSynchronizerImpl extends AbstractTableSynchronizer {

    private Object collectionObject;
    private String parentKey;
    private String parentLinkField;
    
    /**
     * Constructor of this class.
     */
    public EnterpriseJoinedTableSynchronizerImpl() {
        super();
    }
    

    /**
     * This is the main synchronizing method.
     */
    @Override
    public void process() {
        // Per-row errors are not caught here. Any runtime exception is reported and rethrown,
        // which ends this joined-table process.
        try {
	    	// Need to set the collections member on the joined table row synchronizer before continuing.
	    	EnterpriseJoinedTableRowSynchronizer rowSynchronizer = (EnterpriseJoinedTableRowSynchronizer) getRowSynchronizer();
	    	// Each joined field is pointed at the shared collection object before any query runs,
	    	// so every row's values are written into it.
	    	for(EnterpriseJoinedTableFieldSynchronizer fs : rowSynchronizer.getJoinedTableFieldSynchronizers().values()) {
	    		fs.setModelObject(getCollectionObject());
	    	}
			JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());
			String sqlStr = makeCountSQL();
			// The count uses the same WHERE clause and bind value as the select, so the reported
			// total matches the rows that will be handled.
			int count = jdbcTemplate.queryForObject(sqlStr,  new Object[]{getParentKey()}, Integer.class).intValue();
			getReportKeeper().startProcess(ProcessLevel.JOINED_TABLE, RowAction.UPDATE_ACTION, getStagingTableName(), count);
			jdbcTemplate.query(new PreparedStatementCreator() {
				@Override
				public PreparedStatement createPreparedStatement(Connection conn)
						throws SQLException {
					PreparedStatement preparedStatement = conn.prepareStatement(makeStagingSQL());
					// Bind the parent key value.
					preparedStatement.setString(1, getParentKey());
					return preparedStatement;
				}
			}, getRowCallbackHandler());

        } catch (RuntimeException ex) {
			getReportKeeper().submitFailure("Joined Table failed.", new HashMap<String, Object>(), ex);
			// Errors do end the process.  Throw the exception up the chain.
			throw ex;
        } finally {
        	// The joined-table report is closed whether the process succeeds or fails.
        	getReportKeeper().endProcess(ProcessLevel.JOINED_TABLE, getStagingTableName());
        }
    }
	/**
	 * The configured row synchronizer must also implement RowCallbackHandler; otherwise
	 * AlarmPointBadModelObjectException is thrown.
	 */
	protected RowCallbackHandler getRowCallbackHandler() {
		RowSynchronizer rowSynchronizer = getRowSynchronizer();
		if (!(rowSynchronizer instanceof RowCallbackHandler)) {
			throw new AlarmPointBadModelObjectException("Row Synchronizer is not a RowCallbackHandler: " + rowSynchronizer.getClass().toString());
		}
		return (RowCallbackHandler) rowSynchronizer;
	}
    /**
     * Build the Select SQL for processing records for a joined table's join field sync value.
     * 
     * This select statement join column value will be hooked up to the row callback handler which
     * will access the rowsynchronizer and assign the selected field values to the surrounding
     * collection model objects.
     */
    protected String makeStagingSQL() {
    	// Get a map of properties required.
    	EnterpriseJoinedTableRowSynchronizer joinedRowSync = (EnterpriseJoinedTableRowSynchronizer) this.getRowSynchronizer();
    	Iterator<EnterpriseJoinedTableFieldSynchronizer> iterator 
    			= joinedRowSync.getJoinedTableFieldSynchronizers().values().iterator();
    	
        boolean appendComma = false;
        StringBuilder results = new StringBuilder(500);
        results.append("SELECT ");
        while (iterator.hasNext()) {
            FieldSynchronizer fieldSynchronizer = iterator.next();
            // Fields without a database column are left out of the select. If none have a column,
            // the SQL is left as "SELECT  FROM ...".
            if (fieldSynchronizer.hasDbColumn()) {
                if (appendComma) {
                    results.append(", ");
                } else {
                    appendComma = true;
                }
                // Column and table names are appended as-is, so they must already be valid SQL
                // identifiers.
                String fieldName = fieldSynchronizer.getStageFieldName();
                results.append(fieldName);
            }
        }

        results.append(" FROM ");
        results.append(getStagingTableName());
        
        results.append(" WHERE ");
        // Join on the parent table's join column value.
        results.append(getParentLinkField());
        results.append(" LIKE ?");
        return results.toString();
    }
    
    /**
     *  Build a count sql like the select
     */
    protected String makeCountSQL() {
    	StringBuilder results = new StringBuilder(500);
        results.append("SELECT count(*) ");

        results.append(" FROM ");
        results.append(getStagingTableName());
        
        results.append(" WHERE ");
        // Join on the parent table's join column value.
        results.append(getParentLinkField());
        results.append(" LIKE ?");
        return results.toString();
    }      

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getParentLinkField() {
		return parentLinkField;
	}

	public void setParentLinkField(String parentLinkField) {
		this.parentLinkField = parentLinkField;
	}


	public Object getCollectionObject() {
		return collectionObject;
	}

	public void setCollectionObject(Object collectionObject) {
		this.collectionObject = collectionObject;
	}

    
}
