/*
 * Runs a caller's JDBC work inside one transaction. doInTransaction borrows a connection from the
 * injected DataSource, turns auto-commit off, hands the connection to the ConnectionCreatedEvent
 * callback and then commits. Whatever happens, it restores the original auto-commit mode and
 * closes the connection. setDataSource must be called before the first doInTransaction. Elapsed
 * time is added up across calls and logged after each successful run.
 */
package com.quabelor.database;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.jdbc.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DatabaseConnectionManager extends AlarmPointObject {
    private DataSource dataSource;
    /**
     * Sum of elapsed milliseconds over every successful doInTransaction call on this instance; it
     * is never reset.
     */
    private long total = 0;

    public void doInTransaction(ConnectionCreatedEvent event) {

        Connection connection = null;
        // Stays null if getConnection or getAutoCommit fails, so the finally block does not
        // restore a mode that was never read.
        Boolean autoCommit = null;
        long start = System.currentTimeMillis();

        try {
            connection = dataSource.getConnection();
            autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            event.onConnectionReady(connection);
            connection.commit();
        } catch (SQLException ex) {
            logError(LogMessages.FAST_RESOLUTION_BATCH_SAVE_ERROR, ex.getErrorCode(), ex.getMessage());
            rollback(connection);
            throw new AlarmPointDatabaseException(ex);
        } finally {
            if (connection != null) {
                try {
                    if (autoCommit != null) {
                        connection.setAutoCommit(autoCommit);
                    }
                } catch (SQLException ex) {
                    logError(LogMessages.FAST_RESOLUTION_BATCH_SET_AUTO_ERROR, ex.getErrorCode(), ex.getMessage());
                }
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logError(LogMessages.FAST_RESOLUTION_BATCH_SAVE_CLOSE_CONNECTION_ERROR, ex.getErrorCode(),
                            ex.getMessage());
                }
            }
        }
        // Reached only on success, because the catch block always rethrows.
        total = total + (System.currentTimeMillis() - start);

        logInfo(LogMessages.FAST_RESOLUTION_BATCH_SAVE_DATABASE, total);
    }

    private void rollback(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.rollback();
        } catch (SQLException ex) {
            logError(LogMessages.FAST_RESOLUTION_BATCH_ROLLBACK_ERROR, ex.getErrorCode(), ex.getMessage());
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
