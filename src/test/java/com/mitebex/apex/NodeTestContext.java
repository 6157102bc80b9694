package com.mitebex.apex;

import com.mitebex.apex.component.NodeApplication;
import com.mitebex.apex.component.NodeSchemaStep;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The node's context as a test composes it: every file that applicationContext.xml imports but the licence
 * interceptors' file, on a fresh database (PostgreSQL database apex_test, role apex; system properties
 * apex.test.jdbc.url, .user, .password name another) that the node's schema step has set up for node NODE_ID.
 */
public final class NodeTestContext {

	public static final String JDBC_URL = System.getProperty("apex.test.jdbc.url", "jdbc:postgresql://localhost:5432/apex_test");
	public static final String JDBC_USER = System.getProperty("apex.test.jdbc.user", "apex");
	public static final String JDBC_PASSWORD = System.getProperty("apex.test.jdbc.password", "apex");
	public static final long NODE_ID = 7;
	public static final String LICENCE_INTERCEPTORS = "licence-interceptors.xml";

	private NodeTestContext() {
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(JDBC_URL, JDBC_USER, JDBC_PASSWORD);
	}

	/**
	 * Empties the database and writes a node property file for it into the folder.
	 */
	public static File freshDatabase(File folder) throws IOException, SQLException {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			statement.execute("DROP SCHEMA public CASCADE");
			statement.execute("CREATE SCHEMA public");
		}
		File properties = new File(folder, "node.properties");
		Files.write(properties.toPath(), ("NODE_ID=" + NODE_ID + "\nJDBC_URL=" + JDBC_URL + "\nJDBC_DRIVER_CLASS_NAME=org.postgresql.Driver\n"
				+ "JDBC_USERNAME=" + JDBC_USER + "\nJDBC_PASSWORD=" + JDBC_PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
		return properties;
	}

	/**
	 * A fresh database with the node's schema and record, and the node's context without the licence interceptors.
	 */
	public static ClassPathXmlApplicationContext start(File folder) throws IOException, SQLException {
		File properties = freshDatabase(folder);
		NodeSchemaStep.main(new String[] { properties.getPath(), "test-node" });
		System.setProperty(NodeApplication.NODE_PROPERTIES, properties.getPath());
		return new ClassPathXmlApplicationContext(locationsWithoutLicences());
	}

	/**
	 * The files that applicationContext.xml imports, in its order, but the licence interceptors' file.
	 */
	public static String[] locationsWithoutLicences() throws IOException {
		String context;
		try (InputStream in = NodeTestContext.class.getClassLoader().getResourceAsStream(NodeApplication.CONTEXT)) {
			context = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String folder = NodeApplication.CONTEXT.substring(0, NodeApplication.CONTEXT.lastIndexOf('/') + 1);
		List<String> locations = new ArrayList<>();
		Matcher imports = Pattern.compile("<import resource=\"([^\"]+)\"").matcher(context);
		while (imports.find()) {
			if (!imports.group(1).equals(LICENCE_INTERCEPTORS)) {
				locations.add(folder + imports.group(1));
			}
		}
		return locations.toArray(new String[0]);
	}
}
