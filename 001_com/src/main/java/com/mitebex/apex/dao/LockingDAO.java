/*
 * Serializes a job across database sessions with a PostgreSQL session-level advisory lock on the
 * key pair (1001, 1). lock() tries the lock without blocking and hands back the connection holding
 * it, and unlock() must receive that same connection, since session-level advisory locks belong to
 * the session that took them.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.foundation.log.FormattedLogging;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

public class LockingDAO extends SpringJDBCDAOImpl {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(LockingDAO.class);

    /**
     * synchronized only serializes callers within this object; contention between processes is
     * settled by PostgreSQL. pg_try_advisory_lock returns at once with true or false instead of
     * waiting.
     */
    public synchronized Optional<Connection> lock() throws SQLException {
        boolean hasLock = false;
        Connection connection = getConnection();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT pg_try_advisory_lock(1001, 1)")) {
            if (rs.next()) {
                hasLock = rs.getBoolean(1);
            }
        } finally {
            // Runs on success, failure and exception alike; if the query throws, hasLock is still
            // false, the connection is closed and the exception propagates.
            if (!hasLock) {
                // if we didn't get the lock, immediately close the temporary connection
                connection.close();
            }
        }

        // On success the connection stays open because closing it would end the session and
        // release the lock.
        return (hasLock) ? Optional.of(connection) : Optional.empty();
    }

    /**
     * Errors are logged, not thrown, and the boolean from pg_advisory_unlock is discarded; closing
     * the connection stays with the caller.
     */
    public synchronized void unlock(Connection connection) {
        try {
            Statement st = connection.createStatement();

            st.executeQuery("SELECT pg_advisory_unlock(1001, 1)");
        } catch (SQLException e) {
            LOGGER.error("Unable to unlock pg_try_advisory(1001, 1)", e);
        }
    }
}
