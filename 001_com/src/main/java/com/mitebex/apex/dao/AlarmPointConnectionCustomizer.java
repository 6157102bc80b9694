/*
 * c3p0 connection hook that applies per-pool settings when the pool acquires a physical connection
 * and reports each check-out and check-in to the owning AlarmPointDataSource. The owner is looked
 * up by the pool's identity token in AlarmPointDataSource.REGISTRY, which setComboPooledDataSource
 * fills when it installs this class as the pool's customizer.
 */
package com.mitebex.apex.dao;

import com.mchange.v2.c3p0.AbstractConnectionCustomizer;

import java.sql.Connection;
import java.sql.Statement;

public class AlarmPointConnectionCustomizer extends AbstractConnectionCustomizer
{
    public AlarmPointConnectionCustomizer() {
    }

    private AlarmPointDataSource getDataSource(String idToken) {
        return AlarmPointDataSource.REGISTRY.get(idToken);
    }

    @Override
    public void onAcquire(Connection conn, String pdsIdt) throws Exception {
        AlarmPointDataSource datasource = getDataSource(pdsIdt);
        if (datasource == null) {
            // The pool is not in the registry, so the connection keeps the driver's default
            // autocommit, isolation and timeout.
            return; // pdsIdt is not registered
        }

        boolean autocommit = datasource.isAutocommit();
        // setAutoCommit is only called when the current value differs from the configured one.
        if (conn.getAutoCommit() != autocommit) {
            conn.setAutoCommit(autocommit);
        }

        Integer isolation = datasource.getIsolation();
        // A null isolation means the driver default is left in place.
        if (isolation != null) {
            conn.setTransactionIsolation(isolation);
        }

        // set timeout for this session
        int unreturnedConnectionTimeout = datasource.getComboPooledDataSource().getUnreturnedConnectionTimeout();
        // The value is in seconds and the statement takes milliseconds. For example, 30 gives "set
        // statement_timeout to 30000". A value of 0 or less skips the statement.
        if (unreturnedConnectionTimeout > 0) {
            try (Statement st = conn.createStatement()) {
                st.execute("set statement_timeout to " + unreturnedConnectionTimeout * 1000); // in ms
            }
        }
    }

    @Override
    public void onCheckOut(Connection connection, String parentDataSourceIdentityToken) throws Exception {
        AlarmPointDataSource dataSource = getDataSource(parentDataSourceIdentityToken);
        // The usage map is only written when tracking is switched on for this data source.
        if (dataSource.isTrackConnectionUsage()) {
            dataSource.trackCheckOut(connection);
        }
    }

    @Override
    public void onCheckIn(Connection connection, String parentDataSourceIdentityToken) throws Exception {
        AlarmPointDataSource dataSource = getDataSource(parentDataSourceIdentityToken);
        if (dataSource.isTrackConnectionUsage()) {
            dataSource.trackCheckIn(connection);
        }
    }
}
