package com.mitebex.apex.dao.jdbc;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;

/**
 * Provides common functionality for all JDBC DAO implementations. This class
 * also allows Spring to own and manage the database connection.
 */
public class SpringJDBCDAOImpl extends NamedParameterJdbcDaoSupport {


    /** Increments the sequence counter in the hibernate_sequences table */
    private static final String UPDATE_HIBERNATE_SEQUENCES =
            "update hibernate_sequences set seq_count = (seq_count + 1)";
    /**
     * The trailing space is needed so the lock clause from getUpdateLockStmt can be appended
     * directly.
     */
    private static final String SELECT_FROM_HIBERNATE_SEQUENCES =
            "select seq_count from hibernate_sequences ";
    
    private String updateLockStmt;

    /** Control flag read by the JDBC DAOs; zero unless set. */
    public static int z;
    

    /**
     * Returns a new primary key value based on the current time.
     * 
     * @return the current time in milliseconds
     */
    public long newPrimaryKey() {
        // Two calls within the same millisecond return the same value.
        return System.currentTimeMillis();

    }

    /**
     * Returns a new primary key value, based on Hibernate's sequence
     * table. The current value is read with a lock and then incremented.
     * 
     * @return the new value from the sequence
     */
    public long generateUniqueId() {
        long newPK = (Long) getJdbcTemplate().queryForObject(
                SELECT_FROM_HIBERNATE_SEQUENCES + getUpdateLockStmt(), Long.class);
        getJdbcTemplate().update(UPDATE_HIBERNATE_SEQUENCES);
        return newPK;
        
    }

    /**
     * Defaults to "for update" when no value has been set. A configured value replaces the lock
     * clause, for example for databases with different locking syntax.
     */
    public String getUpdateLockStmt() {
        if (updateLockStmt == null) {
            updateLockStmt = "for update";
        }
        return updateLockStmt;
    }

    public void setUpdateLockStmt(String updateLockStmt) {
        this.updateLockStmt = updateLockStmt;
    }


}
