package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.time.DateUtil;
import com.quabelor.epic.EpicJobMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Provides AlarmPoint related fields for any table synchronizer
 * 
 */
public class EnterpriseTableSynchronizerImpl extends AbstractTableSynchronizer {
    private static final String ACTION_FIELD_NAME = "alarmpoint_action";
    private static final String LAST_CHANGE_FIELD = "last_sync_date";
    private static final String EXTERNALLY_OWNED_FIELD = "is_externally_owned";
    private RowAction rowActionFilter;

    /**
     * Required before processing. Specifies the action used to limit
     * which rows will be processed by the row synchronizer.
     * 
     * @param rowActionFilter
     */
    public void setRowActionFilter(RowAction rowActionFilter) {
        this.rowActionFilter = rowActionFilter;
    }
    
    protected RowAction getRowActionFilter() {
        return this.rowActionFilter;
    }

    /** {@inheritDoc} */
    public void process() {
        // The filter is bound into both queries, so processing without one is refused up front.
        if (null == rowActionFilter) {
            throw new IllegalStateException("No row action was set as a filter");
        }

        SynchronizerAuditEventFactory.setDirection(SynchronizerAuditEventFactory.SynchronizerDirection.IMPORT);
        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());

            // An AtomicInteger is used because the anonymous handler can only capture a final
            // variable and still needs to set the count.
            final AtomicInteger count = new AtomicInteger();
            jdbcTemplate.query(
                new PreparedStatementCreator () {
                    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
                        PreparedStatement preparedStatement = conn.prepareStatement(makeCountSQL());
                        preparedStatement.setString(1, rowActionFilter.getKey());
                        preparedStatement.setTimestamp(2, getProcessTimestamp(), DateUtil.getGMTCalendar());
                        return preparedStatement;
                    }
                }, new RowCallbackHandler() {
                    public void processRow(ResultSet rs) throws SQLException {
                        count.set(rs.getInt(1));
                    }
                });
            getReportKeeper().startProcess(ProcessLevel.TABLE, rowActionFilter, getStagingTableName(), count.get());

            // Set the abort check interval from the total number of rows.
            EpicJobMonitor.calculateAbortCheckInterval(count.get());
            jdbcTemplate.setFetchSize(1000);
            
            jdbcTemplate.query(
                new PreparedStatementCreator () {
                    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
                        // A scroll-insensitive cursor is needed because processRow calls
                        // afterLast() when a job is aborted.
                        PreparedStatement preparedStatement = conn.prepareStatement(makeStagingSQL(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, 1000);
                        preparedStatement.setString(1, rowActionFilter.getKey());
                        // Both queries bind the same parameters in the same order, so the count
                        // matches the rows processed, for example action "U" with rows synced
                        // before the process timestamp or never synced.
                        preparedStatement.setTimestamp(2, getProcessTimestamp(), DateUtil.getGMTCalendar());
                        return preparedStatement;
                    }
                }, getRowCallbackHandler());
            
            getReportKeeper().submitSuccess(null, null);
        } catch (CannotGetJdbcConnectionException ex) {
            // Connection failures bypass the failure report and are converted by
            // processDBConnectionError.
            throw processDBConnectionError(ex);
        } catch (Exception ex) {
            getReportKeeper().submitFailure("Table failed.", new HashMap<String, Object>(), ex);
            if (! (ex instanceof AlarmPointRuntimeException)) {
                // Checked or foreign exceptions are wrapped; AlarmPointRuntimeException instances
                // are rethrown as is, so they are not wrapped twice.
                throw new AlarmPointRuntimeException(ex);
            }
            throw ex;
        } finally {
            // Runs on success and on failure, so every started TABLE process is always ended.
            getReportKeeper().endProcess(ProcessLevel.TABLE, getStagingTableName());
        }
    }
    
    private RowCallbackHandler getRowCallbackHandler() {
        RowSynchronizer rowSynchronizer = getRowSynchronizer();
        if (! (rowSynchronizer instanceof RowCallbackHandler) ) {
            throw new AlarmPointBadModelObjectException("RowSynchronizer is not a RowCallbackHandler: " + rowSynchronizer.getClass().toString());
        }
        
        return (RowCallbackHandler) rowSynchronizer;
    }

    /**
     * Builds a SQL statement to select the rows to be processed
     * including all staging fields, alarmpoint_action, and is_externally_owned fields.
     */
    protected String makeStagingSQL() {
        StringBuilder results = new StringBuilder(256);
        boolean appendComma = false;

        results.append("SELECT ");

        for (FieldSynchronizer fieldSynchronizer : getRowSynchronizer().getFieldSynchronizers().values()) {
            // Only synchronizers that are backed by a column are selected; if none are, the SQL
            // begins "SELECT , alarmpoint_action".
            if (fieldSynchronizer.hasDbColumn()) {

                if (appendComma) {
                    results.append(", ");
                } else
                    appendComma = true;

                String fieldName = fieldSynchronizer.getStageFieldName();

                results.append(fieldName);
            }
        }

        // The action and ownership columns are always added, because processRow reads both by
        // name.
        results.append(", ")
               .append(ACTION_FIELD_NAME)
               .append(", ")
               .append(EXTERNALLY_OWNED_FIELD)
               .append(" FROM ")
               .append(getStagingTableName())
               .append(" WHERE ")
               .append(ACTION_FIELD_NAME)
               .append(" = ?")
               .append("   AND (").append(LAST_CHANGE_FIELD).append(" < ?")
               .append(" OR ")
               .append(LAST_CHANGE_FIELD)
               .append(" IS NULL)");

        return results.toString();
    }
    
    /**
     * Builds a SQL statement that counts the rows to be processed.
     */
    protected String makeCountSQL() {
        StringBuilder results = new StringBuilder(256);

        results.append("SELECT count(*)").append(" FROM ").append(getStagingTableName())
        .append(" WHERE ").append(ACTION_FIELD_NAME).append(" = ?").append("   AND (").append(LAST_CHANGE_FIELD)
        .append(" < ?").append(" OR ").append(LAST_CHANGE_FIELD).append(" IS NULL)");

        return results.toString();
    }
}
