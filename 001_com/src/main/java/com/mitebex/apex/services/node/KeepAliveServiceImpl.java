/*
 * Records node liveness by setting the node's row in the nodes table to the current time and
 * STARTED status, using the same statement for initial and regular calls. Consecutive failures
 * count down from 13 in a shared atomic counter, and any success resets it. The thirteenth failure
 * in a row exits the JVM with status 2. The data source must be set before the first call.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.model.location.Node;
import com.mitebex.foundation.log.FormattedLogging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

public class KeepAliveServiceImpl implements KeepAliveService {

    private static final FormattedLogging LOGGER = FormattedLogging
            .getLogger(KeepAliveServiceImpl.class);

    private static final String KEEP_ALIVE = "update nodes set last_alive = now(), activity_status = 'STARTED' where node_id = ? ";
    private static final int DEATH_THRESHOLD = 13;
    private DataSource dataSource;

    private final AtomicInteger deathCountdown = new AtomicInteger(DEATH_THRESHOLD);

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void keepAlive(Node node){
        execute(node, KEEP_ALIVE);
    }

    @Override
    public void initialKeepAlive(Node node){
        execute(node, KEEP_ALIVE);
    }

    private void execute(Node node, final String sql){
        try(Connection connection = this.dataSource.getConnection()) {
            PreparedStatement st = connection.prepareStatement(sql);
            st.setLong(1, node.getId());
            st.execute();

            // Commits only when auto-commit is off; without this the update would stay uncommitted
            // on such connections.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }

            deathCountdown.set(DEATH_THRESHOLD);

        } catch (SQLException e) {
            LOGGER.error("Triggering DIE sequence due to failure to save node keep-alive record", e);
            // Example: after twelve straight failures hpLeft is 1 and only logs; the next failure
            // brings it to 0 and calls System.exit(2).
            int hpLeft = deathCountdown.decrementAndGet();
            if (hpLeft <= 0) {
                LOGGER.error("Dying...");
                System.exit(2);
            } else {
                LOGGER.error(String.format("Dying in %d...", hpLeft));
            }
        }
    }
}
