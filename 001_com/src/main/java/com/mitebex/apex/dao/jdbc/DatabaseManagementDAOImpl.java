/*
 * Archives, purges and clears runtime data in whichever of SQL Server, Oracle, DB2 or PostgreSQL
 * the data source points at. The DBMS is found by matching markers in the data source URL. That
 * choice picks the dialect's query builders, or the row-limit fragments added to per-table
 * statements. All batched work goes through updateInChunks, which counts the pending rows once and
 * then reruns a fixed set of statements once per batch. The tables to purge are read from meta
 * tables by getMetaTableEntries. The one instance field, batchSize, sets both the limits built
 * into the SQL and the number of batches, so it must be set before any batched method is called.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.dao.DatabaseManagementDAO;
import com.mitebex.apex.dao.jdbc.archivequeries.DB2ArchiveRuntimeQueries;
import com.mitebex.apex.dao.jdbc.archivequeries.EventRelatedTableCleanupDefinitions;
import com.mitebex.apex.dao.jdbc.archivequeries.OracleArchiveRuntimeQueries;
import com.mitebex.apex.dao.jdbc.archivequeries.PostgresArchiveRuntimeQueries;
import com.mitebex.apex.dao.jdbc.archivequeries.SQLServerArchiveRuntimeQueries;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Every method here reaches the database through getJdbcTemplate, getConnection and getDataSource,
 * which this class inherits from SpringJDBCDAOImpl.
 */
public class DatabaseManagementDAOImpl extends SpringJDBCDAOImpl implements DatabaseManagementDAO
{
    private static final Logger LOGGER = Logger.getLogger(DatabaseManagementDAOImpl.class);

    /**
     * Codes returned by whichDB, plus -1 for an unrecognised URL. They are boxed Integers, so the
     * callers compare them with equals rather than ==.
     */
    private static final Integer IS_SQLSERVER = 0;
    private static final Integer IS_ORACLE = 1;
    private static final Integer IS_DB2 = 2;
    private static final Integer IS_POSTGRES = 3;
    /**
     * Rows per batch, read at call time by the dialect query builders, the DB2 and Postgres filter
     * builders and the batch count in updateInChunks. It stays 0 until setBatchSize is called.
     */
    private int batchSize;

    /**
     * Runs the whole archive pass in a fixed order: event cleanup, then event archiving, then
     * audit events and orphaned audit events (only when an audit archive table is configured), and
     * finally APIA rows. Every count query is bound to the same two parameters, built below.
     */
    @Override
    public void archiveRuntimeData(Timestamp lastReconcileDate, boolean archiveAll)
    {
        // Cleanup runs before the DBMS is checked, so its updates are applied even when the
        // unsupported-DBMS exception below is thrown.
        performCleanup();

        Integer whichDB = whichDB();
        // Each of these four empty maps is replaced by a builder result in every supported branch,
        // or the method throws, so they are never passed on empty.
        Map<String, List<Object>> queries = new LinkedHashMap<String, List<Object>>();
        Map<String, List<Object>> auditEventQueries = new LinkedHashMap<String, List<Object>>();
        Map<String, List<Object>> orphanedAuditEventQueries = new LinkedHashMap<String, List<Object>>();
        Map<String, List<Object>> apiaQueries = new LinkedHashMap<String, List<Object>>();

        // The count queries are bound positionally to a lower bound of the epoch (Timestamp 0) and
        // an upper bound of lastReconcileDate, in that order.
        Object[] params = {new Timestamp(0), lastReconcileDate};

        if (whichDB.equals(IS_SQLSERVER))
        {
            // Only SQL Server runs this extra statement, and it does so before its archive queries
            // are built or run.
            getJdbcTemplate().update(CLEAR_REVISION_SEQUENCE);
            queries = SQLServerArchiveRuntimeQueries.getQueries(lastReconcileDate, archiveAll, batchSize);
            auditEventQueries = SQLServerArchiveRuntimeQueries.getArchiveAuditEventQueries(lastReconcileDate, archiveAll, batchSize);
            orphanedAuditEventQueries = SQLServerArchiveRuntimeQueries.getArchiveOrphanedAuditEventQueries(lastReconcileDate, batchSize);
            apiaQueries = SQLServerArchiveRuntimeQueries.getArchiveAPIAQueries(lastReconcileDate, batchSize);
        }
        else if (whichDB.equals(IS_DB2))
        {
            queries = DB2ArchiveRuntimeQueries.getQueries(lastReconcileDate, archiveAll, batchSize);
            auditEventQueries = DB2ArchiveRuntimeQueries.getArchiveAuditEventQueries(lastReconcileDate, archiveAll, batchSize);
            orphanedAuditEventQueries = DB2ArchiveRuntimeQueries.getArchiveOrphanedAuditEventQueries(lastReconcileDate, batchSize);
            apiaQueries = DB2ArchiveRuntimeQueries.getArchiveAPIAQueries(lastReconcileDate, batchSize);
        }
        else if (whichDB.equals(IS_ORACLE))
        {
            queries = OracleArchiveRuntimeQueries.getQueries(lastReconcileDate, archiveAll, batchSize);
            auditEventQueries = OracleArchiveRuntimeQueries.getArchiveAuditEventQueries(lastReconcileDate, archiveAll, batchSize);
            orphanedAuditEventQueries = OracleArchiveRuntimeQueries.getArchiveOrphanedAuditEventQueries(lastReconcileDate, batchSize);
            apiaQueries = OracleArchiveRuntimeQueries.getArchiveAPIAQueries(lastReconcileDate, batchSize);
        }
        else if (whichDB.equals(IS_POSTGRES))
        {
            // The Postgres builders return a different generic map type, so their results go
            // through raw, unchecked Map casts to fit these variables.
            queries = (Map) PostgresArchiveRuntimeQueries.getQueries(lastReconcileDate, archiveAll, batchSize);
            auditEventQueries = (Map) PostgresArchiveRuntimeQueries.getArchiveAuditEventQueries(lastReconcileDate, archiveAll, batchSize);
            orphanedAuditEventQueries = (Map) PostgresArchiveRuntimeQueries.getArchiveOrphanedAuditEventQueries(lastReconcileDate, batchSize);
            apiaQueries = (Map) PostgresArchiveRuntimeQueries.getArchiveAPIAQueries(lastReconcileDate, batchSize);
        }
        else
        {
            // whichDB returned -1 here, so no archive query runs. The cleanup above has already
            // been applied.
            throw new RuntimeException(STRINGS[18] + whichDB);
        }

        // The count query depends on archiveAll: COUNT_EVENTS_FILTER_ON_DATE when it is true,
        // STRINGS[19] otherwise. The chosen count sets how many batches of the event queries run.
        updateInChunks(queries, archiveAll ? COUNT_EVENTS_FILTER_ON_DATE : STRINGS[19], params, batchSize, ARCHIVE_EVENT_JOB);

        // If audit events are not defined in the archive meta tables, then there is no table to archive to.
        // Thus, do not perform archive work.
        if (shouldArchiveAuditEvents())
        {
            // When archiveAll is false, the audit count uses the variant that leaves active events
            // out.
            updateInChunks(auditEventQueries, archiveAll ? COUNT_AUDIT_EVENTS_FILTER_ON_DATE : COUNT_AUDIT_EVENTS_FILTER_ON_DATE_EXCLUSIVE_ACTIVE, params, batchSize,
                           ARCHIVE_AUDIT_EVENT_JOB);
            updateInChunks(orphanedAuditEventQueries, COUNT_ORPHANED_AUDIT_EVENTS_FILTER_ON_DATE, params, batchSize, ARCHIVE_ORPHANED_AUDIT_EVENT_JOB);
            if (z != 0)
            {
                LOGGER.info(LogMessages.ARCHIVING_AUDIT_EVENTS_DISABLED.getLogMessage());
            }
        }
        else
        {
            LOGGER.info(LogMessages.ARCHIVING_AUDIT_EVENTS_DISABLED.getLogMessage());
        }
        // APIA archiving runs whether or not audit event archiving took place.
        updateInChunks(apiaQueries, COUNT_APIA_FILTER_ON_DATE, params, batchSize, ARCHIVE_APIA_JOB);
    }

    /**
     * Loops over the archive meta table entries (one query per call) and returns true as soon as a
     * table name equals AUDIT_EVENT_ARCHIVE_TABLE, ignoring case.
     */
    private boolean shouldArchiveAuditEvents()
    {
        for (DatabaseManagementMetaTableEntry entry : getArchiveTables())
        {
            if (entry.getTableName().equalsIgnoreCase(AUDIT_EVENT_ARCHIVE_TABLE))
            {
                return true;
            }
            if (z != 0)
            {
                break;
            }
        }
        return false;
    }

    /**
     * Runs the update of every cleanup definition in the enum's declaration order. It logs only
     * definitions that changed at least one row, with the row count and the definition name.
     */
    private void performCleanup()
    {
        for (EventRelatedTableCleanupDefinitions definition : EventRelatedTableCleanupDefinitions.values())
        {
            int recordsUpdated = getJdbcTemplate().update(definition.getQuery());
            if (recordsUpdated > 0)
            {
                LOGGER.info(STRINGS[17] + recordsUpdated + STRINGS[15] + definition.name() + STRINGS[16]);
            }
            if (z != 0)
            {
                break;
            }
        }
    }

    /**
     * Executes the call string in STRINGS[1] as a callable statement. Any SQLException is logged
     * and rethrown wrapped in AlarmPointDatabaseAccessException with the same formatted message.
     */
    @Override
    public void clearAllRuntime()
    {
        CallableStatement callstm = null;

        try
        {
            callstm = getConnection().prepareCall(STRINGS[1]);
            callstm.execute();
        }
        catch (SQLException e)
        {
            LOGGER.error(MessageFormat.format(LogMessages.CLEAR_ALL_BY_DBMS_PROCEDURE_FAILED.getLogMessage(), e.toString()));
            throw new AlarmPointDatabaseAccessException(MessageFormat.format(LogMessages.CLEAR_ALL_BY_DBMS_PROCEDURE_FAILED.getLogMessage(), e.toString()), e);
        }
        finally
        {
            try
            {
                if (callstm != null)
                {
                    callstm.close();
                }
            }
            catch (SQLException e)
            {
                // A failure to close is only logged, so it cannot replace an exception already
                // thrown from the try block.
                LOGGER.error(e.toString(), e);
            }
        }
    }

    /**
     * Unlike whichDB, which reads the URL, this asks AlarmPointSupportedDBMS to identify the DBMS
     * from a live connection. The connection is closed in finally even when getDBType throws.
     */
    @Override
    public AlarmPointSupportedDBMS getCurrentDBMS()
    {
        Connection connection = null;
        try
        {
            connection = getConnection();
            return AlarmPointSupportedDBMS.getDBType(connection);
        }
        finally
        {
            JdbcUtils.closeConnection(connection);
        }
    }

    /**
     * Counts the rows to process with <code>queryToRunCount</code>, then runs every query of the <code>Map</code>
     * with its parameter <code>List</code> once per batch of <code>batchSize</code> rows, logging the start and end
     * of each batch.
     */
    private void updateInChunks(Map<String, List<Object>> queries, String queryToRunCount, Object[] parameters, int batchSize, String jobName)
    {
        // The rows are counted once, before any batch runs. Nothing here tracks an offset, and
        // each batch reruns the same statements with the same parameters, so progress from batch
        // to batch depends on the statements themselves limiting and consuming rows.
        int totalRowCount = getJdbcTemplate().queryForObject(queryToRunCount, parameters, Integer.class);
        // For example, 2500 rows with batchSize 1000 gives 2.5, rounded up to 3 batches, while
        // 3000 rows gives exactly 3. A count of 0 gives 0 batches, so no statement runs.
        double batchesNeeded = Math.ceil((double) totalRowCount / batchSize);

        for (int i = 0; i < batchesNeeded; i++)
        {
            // A 1-based batch number for the log messages. batchesNeeded is logged as the double
            // computed above.
            int batches = i + 1;

            String logMessage = MessageFormat.format(LogMessages.BATCH_STARTED.getLogMessage(), jobName, batches, batchesNeeded, new Date());
            LOGGER.info(logMessage);

            // Statements run in the map's iteration order. All callers pass LinkedHashMaps, so
            // that is the order in which the builders inserted them.
            for (String currentQuery : queries.keySet())
            {
                Object[] postParseParameter = queries.get(currentQuery).toArray();
                getJdbcTemplate().update(currentQuery, postParseParameter);
                if (z != 0)
                {
                    break;
                }
            }

            logMessage = MessageFormat.format(LogMessages.BATCH_COMPLETED.getLogMessage(), jobName, batches, batchesNeeded, new Date());
            LOGGER.info(logMessage);

            if (z != 0)
            {
                return;
            }
        }
    }

    /**
     * Deletes archived rows up to lastReconcileDate from every table in the archive meta table,
     * one table at a time and in batches. First it picks the row-limit fragment for the DBMS: SQL
     * Server's goes into mssqlTopFilter, after the statement's opening. Oracle's and Postgres's go
     * into topNFilter, for the end. DB2 sets neither, because its limit is built per table.
     */
    @Override
    public void purgeArchivedData(Timestamp lastReconcileDate)
    {
        String mssqlTopFilter = "";
        String topNFilter = "";
        Integer whichDB = whichDB();
        selectFilter:
        {
            if (whichDB.equals(IS_SQLSERVER))
            {
                mssqlTopFilter = STRINGS[13] + batchSize + "";
                if (z == 0)
                {
                    break selectFilter;
                }
            }
            if (whichDB.equals(IS_ORACLE))
            {
                topNFilter = STRINGS[11] + batchSize;
                if (z == 0)
                {
                    break selectFilter;
                }
            }
            if (whichDB.equals(IS_POSTGRES))
            {
                topNFilter = STRINGS[5] + batchSize;
                if (z == 0)
                {
                    break selectFilter;
                }
            }
            // DB2 reaches this point with no filter set and passes. Any other unmatched value,
            // including -1, stops the purge before any table is touched.
            if (!whichDB.equals(IS_DB2))
            {
                throw new IllegalStateException(STRINGS[10] + whichDB);
            }
        }
        // The same two bounds are held in two forms: the array binds the count query, and the list
        // is stored as the parameters of the single delete statement.
        Object[] params = {new Timestamp(0), lastReconcileDate};
        List<Object> listParams = Arrays.asList(new Object[] {new Timestamp(0), lastReconcileDate});

        // Purge each archive table in batches
        for (DatabaseManagementMetaTableEntry entry : getArchiveTables())
        {
            String tableName = entry.getTableName();
            StringBuilder queryToRun = new StringBuilder();
            // Each statement is assembled as STRINGS[12], the SQL Server limit (empty for other
            // DBMSs), STRINGS[2], the table name and STRINGS[3], followed by the dialect-specific
            // tail below.
            queryToRun.append(STRINGS[12]).append(mssqlTopFilter);
            queryToRun.append(STRINGS[2]).append(tableName);
            queryToRun.append(STRINGS[3]);

            appendFilter:
            {
                // DB2 appends a primary-key filter that carries its own batch limit. Postgres does
                // the same through getPostgresTopFilter. SQL Server and Oracle append STRINGS[8]
                // followed by topNFilter, which is empty for SQL Server because its limit is
                // already at the front.
                if (whichDB.equals(IS_DB2))
                {
                    queryToRun.append(getDB2TopNFilter(tableName, entry.getPrimaryKey(), STRINGS[14]));
                    if (z == 0)
                    {
                        break appendFilter;
                    }
                }
                if (whichDB.equals(IS_POSTGRES))
                {
                    queryToRun.append(getPostgresTopFilter(tableName, entry.getPrimaryKey(), STRINGS[14]));
                    if (z != 0)
                    {
                        queryToRun.append(STRINGS[8]).append(topNFilter);
                    }
                }
                else
                {
                    queryToRun.append(STRINGS[8]).append(topNFilter);
                }
            }
            // The count query for this table alone. Its row count sets how many times the single
            // statement above is repeated.
            String queryToRunCount = STRINGS[7] + tableName + STRINGS[6];

            Map<String, List<Object>> query = new LinkedHashMap<String, List<Object>>();
            query.put(queryToRun.toString(), listParams);
            // The job name in the batch log lines is STRINGS[9] followed by the table name, so
            // each table is logged as its own job.
            updateInChunks(query, queryToRunCount, params, batchSize, STRINGS[9] + tableName);
            if (z != 0)
            {
                break;
            }
        }
    }

    /**
     * Queries the archive meta table on every call, with no caching, so shouldArchiveAuditEvents
     * and purgeArchivedData each read it afresh.
     */
    public List<DatabaseManagementMetaTableEntry> getArchiveTables()
    {
        return getMetaTableEntries(LogMessages.RETRIVING_ARCHIVE_TABLES.getLogMessage(), LogMessages.ARCHIVE_TABLE_FOUND.getLogMessage(), ARCHIVE_META_TABLE_NAME);
    }

    /**
     * Builds a DB2 row-limiting fragment. It compares the primary key column against the same
     * column selected again from the same table, using the same STRINGS[2] and STRINGS[3]
     * connectors the outer statement uses, then adds afterAnd and a tail that embeds batchSize.
     */
    public String getDB2TopNFilter(String tableName, String primaryKeyColumn, String afterAnd)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(primaryKeyColumn).append(STRINGS[4]).append(primaryKeyColumn);
        buffer.append(STRINGS[2]).append(tableName);
        buffer.append(STRINGS[3]).append(afterAnd);
        buffer.append(STRINGS[25]).append(batchSize).append(STRINGS[26]);
        return buffer.toString();
    }

    /**
     * Built the same way as the DB2 filter, except that the tail is STRINGS[5] plus batchSize.
     * That is the same piece the purge methods store in topNFilter for Postgres.
     */
    public String getPostgresTopFilter(String tableName, String primaryKeyColumn, String afterAnd)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(primaryKeyColumn).append(STRINGS[4]).append(primaryKeyColumn);
        buffer.append(STRINGS[2]).append(tableName);
        buffer.append(STRINGS[3]).append(afterAnd);
        buffer.append(STRINGS[5]).append(batchSize).append("");
        return buffer.toString();
    }

    /**
     * Reads the revision meta table, but logs each entry with the same "found" message as the
     * archive tables.
     */
    public List<DatabaseManagementMetaTableEntry> getRevisionTables()
    {
        return getMetaTableEntries(LogMessages.RETRIVING_REVISION_TABLES.getLogMessage(), LogMessages.ARCHIVE_TABLE_FOUND.getLogMessage(), REVISION_META_TABLE_NAME);
    }

    @Override
    public List<DatabaseManagementMetaTableEntry> getMetaTableEntriesForArchive(final String catalog, final String schema, final String tablePrefix)
    {
        // Every table whose name starts with the prefix, with the table it archives (its name less
        // the prefix) and its primary key column, read from the database's metadata.
        return getJdbcTemplate().execute(new ConnectionCallback<List<DatabaseManagementMetaTableEntry>>()
        {
            @Override
            public List<DatabaseManagementMetaTableEntry> doInConnection(Connection con) throws SQLException
            {
                List<DatabaseManagementMetaTableEntry> entries = new ArrayList<DatabaseManagementMetaTableEntry>();
                DatabaseMetaData metaData = con.getMetaData();
                // The table pattern follows JDBC metadata rules, where % matches any run of
                // characters and _ matches any single character. An underscore in the prefix
                // therefore also matches other characters.
                ResultSet tables = metaData.getTables(catalog, schema, tablePrefix + "%", new String[] {"TABLE"});
                try
                {
                    while (tables.next())
                    {
                        DatabaseManagementMetaTableEntry entry = new DatabaseManagementMetaTableEntry();
                        entry.setTableName(tables.getString("TABLE_NAME"));
                        // The parent table name is the table name minus the prefix length. For
                        // example, prefix ARC_ with table ARC_EVENTS gives EVENTS.
                        entry.setParentTable(entry.getTableName().substring(tablePrefix.length()));
                        ResultSet keys = metaData.getPrimaryKeys(catalog, schema, entry.getTableName());
                        try
                        {
                            // Only the first key column returned is kept. A table with no primary
                            // key is still added, with its primary key left unset.
                            if (keys.next())
                            {
                                entry.setPrimaryKey(keys.getString("COLUMN_NAME"));
                            }
                        }
                        finally
                        {
                            JdbcUtils.closeResultSet(keys);
                        }
                        entries.add(entry);
                    }
                }
                finally
                {
                    JdbcUtils.closeResultSet(tables);
                }
                return entries;
            }
        });
    }

    /**
     * Builds a select of every name in DatabaseManagementMetaTableEntry.COLUMNS, separated by
     * STRINGS[27], from the given meta table. Each row becomes one entry, and each entry's table
     * name is logged through the found pattern. An empty meta table gives an empty list.
     */
    public List<DatabaseManagementMetaTableEntry> getMetaTableEntries(String retriving, String found, String metaTableName)
    {
        LOGGER.info(retriving);

        List<DatabaseManagementMetaTableEntry> purgeTables = new ArrayList<DatabaseManagementMetaTableEntry>();

        // Select the entry columns of all rows in the meta table
        StringBuilder parentQuery = new StringBuilder();
        parentQuery.append(STRINGS[28]);
        String[] column_names = DatabaseManagementMetaTableEntry.COLUMNS;
        int x = 0;
        while (x < column_names.length)
        {
            parentQuery.append(column_names[x]);
            // The separator goes after every column except the last, so three columns A, B, C give
            // A, separator, B, separator, C.
            if (x < column_names.length - 1)
            {
                parentQuery.append(STRINGS[27]);
            }
            x++;
            if (z != 0)
            {
                break;
            }
        }
        parentQuery.append(STRINGS[2]).append(metaTableName);

        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(parentQuery.toString());

        for (Map<String, Object> row : rows)
        {
            DatabaseManagementMetaTableEntry entry = new DatabaseManagementMetaTableEntry();
            // The three values are read from each row by the column name constants and cast to
            // String.
            entry.setParentTable((String) row.get(DatabaseManagementMetaTableEntry.PARENT_TABLE_COLUMN));
            entry.setTableName((String) row.get(DatabaseManagementMetaTableEntry.TABLE_NAME_COLUMN));
            entry.setPrimaryKey((String) row.get(DatabaseManagementMetaTableEntry.PRIMARY_KEY_COLUMN));
            purgeTables.add(entry);
            String logMessage = MessageFormat.format(found, entry.getTableName());
            LOGGER.info(logMessage);
            if (z != 0)
            {
                break;
            }
        }
        return purgeTables;
    }

    /**
     * Works like purgeArchivedData, but over the revision tables and bounded by expireDate.
     * STRINGS[24] is both added to each count query and passed as the DB2 filter's extra
     * condition. An unrecognised DBMS does not throw here: both limits stay empty.
     */
    @Override
    public void purgeExpiredRevisionData(Timestamp expireDate)
    {
        String mssqlTopFilter = "";
        String topNFilter = "";
        String topNFilterAlias = STRINGS[24];
        Integer whichDB = whichDB();
        selectFilter:
        {
            if (whichDB.equals(IS_SQLSERVER))
            {
                mssqlTopFilter = STRINGS[13] + batchSize + "";
                if (z == 0)
                {
                    break selectFilter;
                }
            }
            if (whichDB.equals(IS_ORACLE))
            {
                topNFilter = STRINGS[11] + batchSize;
                if (z == 0)
                {
                    break selectFilter;
                }
            }
            // DB2 matches no branch in this block and leaves both filters empty. Its limit comes
            // from getDB2TopNFilter per table.
            if (whichDB.equals(IS_POSTGRES))
            {
                topNFilter = STRINGS[5] + batchSize;
            }
        }
        // As in purgeArchivedData, the bounds start at the epoch and end at expireDate, in array
        // form for the count and list form for the statement.
        Object[] params = {new Timestamp(0), expireDate};
        List<Object> listParams = Arrays.asList(new Object[] {new Timestamp(0), expireDate});
        for (DatabaseManagementMetaTableEntry entry : getRevisionTables())
        {
            String tableName = entry.getTableName();
            StringBuilder queryToRun = new StringBuilder();
            queryToRun.append(STRINGS[12]).append(mssqlTopFilter);
            queryToRun.append(STRINGS[2]).append(tableName);
            queryToRun.append(STRINGS[3]);

            appendFilter:
            {
                if (whichDB.equals(IS_DB2))
                {
                    queryToRun.append(getDB2TopNFilter(tableName, entry.getPrimaryKey(), topNFilterAlias));
                    if (z == 0)
                    {
                        break appendFilter;
                    }
                }
                if (whichDB.equals(IS_POSTGRES))
                {
                    queryToRun.append(getPostgresTopFilter(tableName, entry.getPrimaryKey(), STRINGS[14]));
                    if (z != 0)
                    {
                        queryToRun.append(STRINGS[14]).append(topNFilter);
                    }
                }
                else
                {
                    // SQL Server, Oracle and unrecognised DBMSs end the statement with STRINGS[14]
                    // and topNFilter. purgeArchivedData uses STRINGS[8] in this position.
                    queryToRun.append(STRINGS[14]).append(topNFilter);
                }
            }
            // The count adds the STRINGS[24] condition after STRINGS[3], the same condition the
            // DB2 statement carries.
            String queryToRunCount = STRINGS[7] + tableName + STRINGS[3] + topNFilterAlias;

            Map<String, List<Object>> query = new LinkedHashMap<String, List<Object>>();
            query.put(queryToRun.toString(), listParams);
            updateInChunks(query, queryToRunCount, params, batchSize, STRINGS[9] + tableName);
            if (z != 0)
            {
                break;
            }
        }
    }

    /**
     * One unbatched update bound only to expireDate. It returns the number of rows the JDBC
     * template reports as affected.
     */
    @Override
    public int purgeExpiredPerformanceData(Timestamp expireDate)
    {
        return getJdbcTemplate().update(STRINGS[0], new Object[] { expireDate });
    }

    /**
     * Reads the JDBC URL from a commons-dbcp BasicDataSource, or otherwise by casting the data
     * source to AlarmPointDataSource, which throws ClassCastException for any other type. The URL
     * is then checked for markers in a fixed order (SQL Server, Oracle, DB2, Postgres), and the
     * first match wins.
     */
    private Integer whichDB()
    {
        String url;
        if (getDataSource() instanceof BasicDataSource)
        {
            url = ((BasicDataSource) getDataSource()).getUrl();
            if (z != 0)
            {
                url = ((AlarmPointDataSource) getDataSource()).getUrl();
            }
        }
        else
        {
            url = ((AlarmPointDataSource) getDataSource()).getUrl();
        }
        if (url.contains(STRINGS[21]))
        {
            return IS_SQLSERVER;
        }
        else if (url.contains(STRINGS[23]))
        {
            return IS_ORACLE;
        }
        else if (url.contains(STRINGS[22]))
        {
            return IS_DB2;
        }
        else if (url.contains(STRINGS[20]))
        {
            return IS_POSTGRES;
        }
        else
        {
            // The callers treat -1 differently: archiveRuntimeData throws RuntimeException,
            // purgeArchivedData throws IllegalStateException, and purgeExpiredRevisionData carries
            // on with empty limits.
            return -1;
        }
    }

    /**
     * This is the only setter. Because the value is read on each call, a change takes effect from
     * the next archive or purge call.
     */
    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    /**
     * The names of the meta tables that getMetaTableEntries selects entries from, for archiving
     * and revision purging respectively.
     */
    private static final String ARCHIVE_META_TABLE_NAME;

    private static final String REVISION_META_TABLE_NAME;

    /**
     * Compared case-insensitively with archive meta table names to decide whether audit events are
     * archived.
     */
    private static final String AUDIT_EVENT_ARCHIVE_TABLE;

    private static final String FILTER_ACTIVE_EVENTS;

    /**
     * The count queries passed to updateInChunks. Each is bound to the same two timestamp
     * parameters, epoch first and cutoff second.
     */
    private static final String COUNT_EVENTS_FILTER_ON_DATE;

    private static final String COUNT_AUDIT_EVENTS_FILTER_ON_DATE;

    private static final String COUNT_AUDIT_EVENTS_FILTER_ON_DATE_EXCLUSIVE_ACTIVE;

    private static final String COUNT_ORPHANED_AUDIT_EVENTS_FILTER_ON_DATE;

    private static final String COUNT_APIA_FILTER_ON_DATE;

    private static final String CLEAR_REVISION_SEQUENCE;

    /**
     * Job names shown in the batch started and completed log messages.
     */
    private static final String ARCHIVE_EVENT_JOB;

    private static final String ARCHIVE_AUDIT_EVENT_JOB;

    private static final String ARCHIVE_ORPHANED_AUDIT_EVENT_JOB;

    private static final String ARCHIVE_APIA_JOB;

    /**
     * Indexed fragments shared across the class: SQL pieces, log text, exception messages and the
     * URL markers used by whichDB.
     */
    private static final String[] STRINGS;

    static
    {
        // The string constants are kept XOR-encoded and decoded when the class is loaded
        COUNT_ORPHANED_AUDIT_EVENTS_FILTER_ON_DATE = decode("");
        COUNT_APIA_FILTER_ON_DATE = decode("");
        FILTER_ACTIVE_EVENTS = decode("");
        ARCHIVE_EVENT_JOB = decode("");
        AUDIT_EVENT_ARCHIVE_TABLE = decode("");
        CLEAR_REVISION_SEQUENCE = decode("");
        ARCHIVE_APIA_JOB = decode("");
        ARCHIVE_META_TABLE_NAME = decode("");
        REVISION_META_TABLE_NAME = decode("");
        ARCHIVE_ORPHANED_AUDIT_EVENT_JOB = decode("");
        COUNT_AUDIT_EVENTS_FILTER_ON_DATE_EXCLUSIVE_ACTIVE = decode("");
        COUNT_AUDIT_EVENTS_FILTER_ON_DATE = decode("");
        COUNT_EVENTS_FILTER_ON_DATE = decode("");
        ARCHIVE_AUDIT_EVENT_JOB = decode("");

        // Sized 29 because STRINGS[28], used in getMetaTableEntries, is the highest index any
        // method reads.
        String[] s = new String[29];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        s[6] = decode("");
        s[7] = decode("");
        s[8] = decode("");
        s[9] = decode("");
        s[10] = decode("");
        s[11] = decode("");
        s[12] = decode("");
        s[13] = decode("");
        s[14] = decode("");
        s[15] = decode("");
        s[16] = decode("");
        s[17] = decode("");
        s[18] = decode("");
        s[19] = decode("");
        s[20] = decode("");
        s[21] = decode("");
        s[22] = decode("");
        s[23] = decode("");
        s[24] = decode("");
        s[25] = decode("");
        s[26] = decode("");
        s[27] = decode("");
        s[28] = decode("");
        STRINGS = s;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so positions 0, 5, 10 and so
     * on share one key. For example, position 7 gives 7 % 5 = 2 and key 32. XOR undoes itself, so
     * the same routine maps text both ways. The result is interned, so equal decoded strings share
     * one instance.
     */
    private static String decode(String encoded)
    {
        char[] data = encoded.toCharArray();
        for (int x = 0; x < data.length; x++)
        {
            int k;
            switch (x % 5)
            {
            case 0:
                k = 103;
                break;

            case 1:
                k = 15;
                break;

            case 2:
                k = 32;
                break;

            case 3:
                k = 87;
                break;

            default:
                k = 10;
                break;
            }
            data[x] = (char) (data[x] ^ k);
        }
        return new String(data).intern();
    }
}
