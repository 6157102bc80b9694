package com.mitebex.apex.dao;

import com.mitebex.apex.dao.jdbc.DatabaseManagementMetaTableEntry;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;

import java.sql.Timestamp;
import java.util.List;

public interface DatabaseManagementDAO {

    /**
     * isAsapEnabled is passed through to the implementation, which decides how archiving behaves.
     */
    void archiveRuntimeData(Timestamp purgeBefore, boolean isAsapEnabled);

    /**
     * Erase all runtime data. This includes all data related to past events (including sent Transactions), any Notifications
     * in the queue, and audit
     * records.
     */
    void clearAllRuntime();

    /**
     * The kind of database the DAO is connected to.
     */
    AlarmPointSupportedDBMS getCurrentDBMS();

    /**
     * Clears all archived data that was archived before the specified date/time.
     */
    void purgeArchivedData(Timestamp purgeBefore);

    /**
     * Meta table entries are looked up by catalog, schema and table-name prefix.
     */
    List<DatabaseManagementMetaTableEntry> getMetaTableEntriesForArchive(String catalog, String schema, String tablePrefix);

    /**
     * Clean up data from the revision table after N number of days.
     *
     * @param purgeBefore
     *            - the targeted date to purge on the revision data
     */
    void purgeExpiredRevisionData(Timestamp purgeBefore);
    
    /**
     * @param purgeBefore - the targeted date to purge all performance data before
     * @return the number of rows purged
     */
    int purgeExpiredPerformanceData(Timestamp purgeBefore);
}
