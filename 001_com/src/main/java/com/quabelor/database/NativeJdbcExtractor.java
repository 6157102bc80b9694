package com.quabelor.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gets the driver's own connection out of the wrappers that connection pools put around it, for
 * calls that only the driver's connection answers (client info, createArrayOf).
 */
public final class NativeJdbcExtractor {

    private NativeJdbcExtractor() {
    }

    /**
     * Unwraps until a connection wraps nothing further; a connection that is no wrapper is
     * returned as it is.
     */
    public static Connection getNativeConnection(Connection connection) throws SQLException {
        Connection current = connection;
        while (current.isWrapperFor(Connection.class)) {
            Connection inner = current.unwrap(Connection.class);
            if (inner == null || inner == current) {
                break;
            }
            current = inner;
        }
        return current;
    }
}
