/*
 * Runs the uuid populator for recipients in a child JVM against a prepared database and checks
 * which rows got a uuid. The test loads the uuid schema script, empties RECIPIENTS, and inserts
 * five rows. It then starts the populator with "recipient", "2" and "10" and expects exit code 0.
 * Finally it prints each row's name and masked uuid in insertion order and compares the result
 * with one expected string.
 */
package com.quabelor.db.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Runs UuidPopulator's main in its own JVM (it ends with System.exit) against the PostgreSQL
 * database populators_test and checks which recipients got a uuid.
 */
public class UuidPopulatorTest {

	/**
	 * The JDBC URL can be overridden with the system property populators.test.jdbc.url.
	 */
	private static final String JDBC_URL = System.getProperty("populators.test.jdbc.url", "jdbc:postgresql://localhost:5432/populators_test");

	@Test
	public void recipientBackfillGivesEveryLiveRecipientAUuid() throws Exception {
		try (Connection connection = DriverManager.getConnection(JDBC_URL, "apex", "apex")) {
			ScriptUtils.executeSqlScript(connection, new ClassPathResource("resources/sql/uuid-schema.sql"));
			try (Statement st = connection.createStatement()) {
				st.execute("delete from RECIPIENTS");
			}
			try (PreparedStatement ps = connection.prepareStatement("insert into RECIPIENTS (RECIPIENT_CAT, TARGET_NAME, UUID, DELETED_ID) values (?, ?, ?, ?)")) {
				// Three live rows of different categories with no uuid, one live row with a preset
				// uuid, and one row with a DELETED_ID other than -1; the expected result gives
				// uuids only to the first three.
				Object[][] rows = {{"PERSON", "anna", null, -1L}, {"DEVICE", "anna|Email", null, -1L}, {"TEAM", "ops", null, -1L},
						{"PERSON", "kept", "11111111-1111-1111-1111-111111111111", -1L}, {"PERSON", "gone", null, 5L}};
				for (Object[] row : rows) {
					for (int i = 0; i < row.length; i++) {
						ps.setObject(i + 1, row[i]);
					}
					ps.executeUpdate();
				}
			}

			// The child JVM gets the test's class path and the database URL through db.url;
			// waitFor has no timeout.
			Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), "-Ddb.url=" + JDBC_URL,
					UuidPopulator.class.getName(), "recipient", "2", "10")
					.inheritIO().start();
			assertEquals(0, process.waitFor());

			try (Statement st = connection.createStatement();
				 ResultSet rs = st.executeQuery("select TARGET_NAME, UUID from RECIPIENTS order by RECIPIENT_ID")) {
				StringBuilder rows = new StringBuilder();
				while (rs.next()) {
					String uuid = rs.getString(2);
					// Masks each uuid so the result does not depend on generated values: null
					// prints as null, the preset value starting with 1111 prints as is, and any
					// other 36-character value, the length of a textual uuid, prints as new.
					rows.append(rs.getString(1)).append('=')
							.append(uuid == null ? "null" : uuid.startsWith("1111") ? uuid : uuid.length() == 36 ? "new" : uuid).append(' ');
				}
				// Ends with a space because each row appends one after its uuid.
				assertEquals("anna=new anna|Email=new ops=new kept=11111111-1111-1111-1111-111111111111 gone=null ", rows.toString());
			}
		}
	}
}
