/*
 * Reads the node id and database connection through the node's own bootstrap and connection
 * classes. An AES cipher is set when the property file is encrypted. One populator runs the SQL
 * scripts, then a JdbcTemplate inserts the missing rows. Every insert first counts the existing
 * rows, so a second run adds none, though the schema scripts run each time.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.DatabaseConnection;
import com.mitebex.apex.dao.NodeBootstrapConfigurationImpl;
import com.mitebex.apex.dao.datasource.DatabaseConnectionResolverFromConfigFile;
import com.mitebex.apex.dao.hibernate.ConfigurationCipherImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.AES;
import com.mitebex.foundation.security.SymmetricCipherException;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Schema step of a node: creates the node, model, data synchronizer staging and Quartz tables in the database named by the node
 * property file and puts the node record of its NODE_ID there, as an application server that is
 * stopped, and the one row of each id counter table. Usage: NodeSchemaStep node-property-file [node-name]
 */
public class NodeSchemaStep {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NodeSchemaStep.class);

	public static final String NODE_SCHEMA = "resources/sql/node-schema.sql";
	public static final String MODEL_SCHEMA = "resources/sql/model-schema.sql";
	public static final String QUARTZ_SCHEMA = "org/quartz/impl/jdbcjobstore/tables_postgres.sql";
	public static final String STAGING_SCHEMA = "resources/sql/staging-schema.sql";

	private static final String COUNT_NODE = "select count(1) from NODES where NODE_ID = ?";
	private static final String INSERT_NODE = "insert into NODES (NODE_ID, TYPE, NAME, STATUS, ACTIVITY_STATUS, DELETED_ID) values (?, ?, ?, ?, ?, -1)";
	private static final String QUARTZ_TABLE_EXISTS = "select count(1) from information_schema.tables where table_name = 'qrtz_locks'";
	/** The id counters' tables, each with the one row its SEQ_COUNT is read from and incremented in. */
	private static final String[] ID_COUNTERS = { "HIBERNATE_SEQUENCES", "SCR_IDS" };
	/**
	 * The SEQ_COUNT value written into a counter table that has no row.
	 */
	private static final long FIRST_ID = 1;

	public static void main(String[] args) {
		// The property file argument is required; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		String nodePropertyFile = args[0];
		ConfigurationCipherImpl cipher = new ConfigurationCipherImpl();
		// A key is needed only for an encrypted file. A SymmetricCipherException becomes an
		// IllegalStateException that names the file.
		if (cipher.isEncrypted(nodePropertyFile)) {
			try {
				cipher.setCipher(new AES());
			} catch (SymmetricCipherException e) {
				throw new IllegalStateException("No key for the encrypted node property file " + nodePropertyFile, e);
			}
		}
		NodeBootstrapConfigurationImpl bootstrap = new NodeBootstrapConfigurationImpl();
		bootstrap.setNodeConfigurationCipher(cipher);
		bootstrap.setNodePropertyFile(nodePropertyFile);
		// Runs after the cipher and the file are set, because reading the file may need the
		// cipher.
		bootstrap.initialize();
		long nodeId = bootstrap.getNodeId(NodeBootstrapConfigurationImpl.PRIMARY_CONNECTION);
		// Without a second argument the name comes from the id; node id 7 gives "node-7".
		String nodeName = args.length > 1 ? args[1] : "node-" + nodeId;

		DatabaseConnection connection = new DatabaseConnectionResolverFromConfigFile(cipher, nodePropertyFile).getDatabaseConnection(null);
		DriverManagerDataSource dataSource = new DriverManagerDataSource(connection.getJdbcUrl(), connection.getUser(), connection.getPassword());
		dataSource.setDriverClassName(connection.getDriverClass());
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);

		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource(NODE_SCHEMA), new ClassPathResource(MODEL_SCHEMA));
		// The Quartz script is added only when qrtz_locks is absent. setIgnoreFailedDrops lets the
		// script's drop statements fail on tables that do not exist yet.
		if (jdbc.queryForObject(QUARTZ_TABLE_EXISTS, Integer.class) == 0) {
			populator.addScript(new ClassPathResource(QUARTZ_SCHEMA));
			populator.setIgnoreFailedDrops(true);
		}
		// The staging script is added last, so the scripts run in order: node, model, Quartz if
		// added, then staging.
		populator.addScript(new ClassPathResource(STAGING_SCHEMA));
		populator.execute(dataSource);

		for (String counter : ID_COUNTERS) {
			// The table names come only from ID_COUNTERS, and a table gets a row only when it has
			// none.
			if (jdbc.queryForObject("select count(1) from " + counter, Integer.class) == 0) {
				jdbc.update("insert into " + counter + " (SEQ_COUNT) values (?)", FIRST_ID);
			}
		}

		// The node row is inserted only when its NODE_ID is absent, so an existing record and its
		// name stay unchanged.
		if (jdbc.queryForObject(COUNT_NODE, Integer.class, nodeId) == 0) {
			jdbc.update(INSERT_NODE, nodeId, NodeType.APPLICATION_SERVER.name(), nodeName, Status.ACTIVE.name(), ActivityStatus.STOPPED.name());
			LOGGER.info("Node {0} ({1}) recorded", nodeId, nodeName);
		} else {
			LOGGER.info("Node {0} is already recorded", nodeId);
		}
	}
}
