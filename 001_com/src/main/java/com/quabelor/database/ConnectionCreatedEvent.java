/*
 * Callback that is handed an open connection to do its work inside doInTransaction's transaction.
 */
package com.quabelor.database;

import java.sql.Connection;

public interface ConnectionCreatedEvent {
    void onConnectionReady(Connection connection);
}
