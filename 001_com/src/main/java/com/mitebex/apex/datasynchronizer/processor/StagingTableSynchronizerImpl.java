package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * This table synchronization strategy exports from a production database to the staging database.
 * 
 * 
 */
public class StagingTableSynchronizerImpl extends AbstractTableSynchronizer
{

    private static final String ACTION_FIELD_NAME = "alarmpoint_action";
    /**
     * Store the list of appropriate objects.
     */
    private Collection<Long> modelObjectIDs;

    @Override
    public void process()
    {
        try
        {
            // Runs before any row so a missing table, missing column or unreachable database fails
            // the whole table rather than each row.
            this.checkStagingTable();
            this.modelObjectIDs = this.getDataSynchronizationService().getAllModelObjectIDsInOrg(getOrgId());
            this.getReportKeeper().startProcess(ProcessLevel.TABLE, RowAction.EXPORT_ACTION,
                    this.getStagingTableName(), Integer.valueOf(this.modelObjectIDs.size()));
            for (Long modelObjectID : this.modelObjectIDs)
            {
                // Row failures are counted and the loop continues; only failures outside a row
                // fail the table.
                try
                {
                    // Each object using the staging sync
                    this.getStagingRowSynchronizer().processModelObject(
                            this.getDataSynchronizationService().getModelObjectByID(modelObjectID));
                } catch (RuntimeException ex)
                {
                    getStagingRowSynchronizer().incrementFailureCount(ex);
                }
            }
            this.getReportKeeper().submitSuccess(null, null);
        } catch (RuntimeException ex)
        {
            this.getReportKeeper().submitFailure("Table failed.", new HashMap<String, Object>(), ex);
            throw new AlarmPointRuntimeException(ex);
        } finally
        {
            // Always ends the table process, on success and failure alike, so report start and end
            // stay paired.
            this.getReportKeeper().endProcess(ProcessLevel.TABLE, this.getStagingTableName());
        }
    }

    /**
     * Gets the staging row sync to use.
     * 
     * @return the row synchronizer responsible for staging (export)
     */
    protected StagingRowSynchronizer getStagingRowSynchronizer()
    {
        RowSynchronizer rs = this.getRowSynchronizer();
        if (!(rs instanceof StagingRowSynchronizer))
        {
            // Thrown at each call, so a wrong configuration fails every row and is counted per row
            // by process.
            throw new AlarmPointBadModelObjectException(
                    "Row Synchronizer is not a StagingRowSynchronizer: " + rs.getClass().toString());
        }
        StagingRowSynchronizer srs = (StagingRowSynchronizer) rs;
        return srs;
    }

    /**
     * Check whether staging table exists, and if it has proper fields.
     */
    protected void checkStagingTable()
    {
        //This throws a bad_sql exception that we want to see, but its still an exceptions
        //the real intent here is to see if the db connects - just as a preliminary check
        try
        {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());
            // Rows are ignored; the query only confirms that the columns and table exist and that
            // a connection can be made.
            jdbcTemplate.query(
                    new PreparedStatementCreator()
                    {
                        @Override
                        public PreparedStatement createPreparedStatement(Connection conn)
                                throws SQLException
                        {
                            //goal is to get just the proper field for comparision
                            PreparedStatement preparedStatement = conn.prepareStatement(checkStagingSQL());
                            preparedStatement.setFetchSize(1);
                            return preparedStatement;
                        }
                    },
                    new RowCallbackHandler()
                    {
                        @Override
                        public void processRow(ResultSet rs) throws SQLException
                        {
                            return;
                            //we aren't using information at this stage just fields
                        }
                    });
        } catch (CannotGetJdbcConnectionException ex)
        {
            // Connection failures are turned into a specific error; other SQL errors, such as a
            // missing column, propagate unchanged.
            throw this.processDBConnectionError(ex);
        }
    }

    /**
     * Return a SQL script that checks the fields in the table.
     * 
     * @return a SQL script listing all field names.
     */
    protected String checkStagingSQL()
    {
        StringBuilder results = new StringBuilder(256);

        boolean appendComma = false;

        results.append("SELECT ");
        for (FieldSynchronizer fieldSynchronizer : getRowSynchronizer().getFieldSynchronizers().values())
        {
            // Ignore fields with no database column
            if (!fieldSynchronizer.hasDbColumn())
            {
                continue;
            }
            if (appendComma)
            {
                results.append(", ");
            } else
            {
                appendComma = true;
            }
            String fieldName = fieldSynchronizer.getStageFieldName();
            results.append(fieldName);
        }
        // Always adds the action column; if no field has a column this yields "SELECT ,
        // alarmpoint_action", which the database rejects.
        results.append(", ");
        results.append(ACTION_FIELD_NAME);
        results.append(" FROM ");
        results.append(this.getStagingTableName());
        return results.toString();
    }

    /**
     * @return the modelObjects
     */
    public Collection<Long> getModelObjectIDs()
    {
        return modelObjectIDs;
    }

    /**
     * @param modelObjects the modelObjects to set
     */
    public void setModelObjectIDs(Collection<Long> modelObjects)
    {
        this.modelObjectIDs = modelObjects;
    }
}
