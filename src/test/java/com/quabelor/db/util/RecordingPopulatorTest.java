/*
 * Runs the recording populator's sync against a prepared database and a folder tree holding one
 * recording file. The test loads the resource schema script, empties four resource tables, and
 * adds one ENGLISH resource set. It then writes a five-byte .vox file under
 * alerts/recordings/english/phrases and starts the populator in a child JVM with the folder root
 * and "sync". After an exit code of 0, it joins items to their detail and value rows and expects
 * exactly one recording with the file's bytes.
 */
package com.quabelor.db.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Runs RecordingPopulator's main in its own JVM (it ends with System.exit) against the PostgreSQL
 * database populators_test and checks the recording it stored.
 */
public class RecordingPopulatorTest {

	/**
	 * The JDBC URL can be overridden with the system property populators.test.jdbc.url.
	 */
	private static final String JDBC_URL = System.getProperty("populators.test.jdbc.url", "jdbc:postgresql://localhost:5432/populators_test");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void syncStoresTheRecordingOfAVoxFile() throws Exception {
		try (Connection connection = DriverManager.getConnection(JDBC_URL, "apex", "apex")) {
			ScriptUtils.executeSqlScript(connection, new ClassPathResource("resources/sql/resource-schema.sql"));
			try (Statement st = connection.createStatement()) {
				// All four tables are emptied so the single row expected after the sync can only
				// come from this run.
				st.execute("delete from RESRC_ITEMS");
				st.execute("delete from RESRC_VALUES");
				st.execute("delete from RESRC_ITEM_DETAIL");
				st.execute("delete from RESRC_SETS");
			}
			// The resource URL names the path under the alerts folder where the recording is
			// written below.
			try (PreparedStatement ps = connection.prepareStatement("insert into RESRC_SETS (TYPE, RESOURCE_URL) values (?, ?)")) {
				ps.setString(1, "ENGLISH");
				ps.setString(2, "recordings/english/");
				ps.executeUpdate();
			}

			// The assertions expect the folder name alerts as EVENT_DOMAIN and the file name
			// without its extension, hello, as RECORDING_PHRASE.
			File phrases = folder.newFolder("alerts", "recordings", "english", "phrases");
			byte[] content = {1, 2, 3, 4, 5};
			Files.write(new File(phrases, "hello.vox").toPath(), content);

			// The child JVM gets the test's class path and the same database URL through db.url;
			// inheritIO shows its output in the test log.
			Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), "-Ddb.url=" + JDBC_URL,
					RecordingPopulator.class.getName(), folder.getRoot().getPath(), "sync")
					.inheritIO().start();
			// waitFor has no timeout, so a populator that never exits blocks the test.
			assertEquals(0, process.waitFor());

			try (PreparedStatement ps = connection.prepareStatement(
					"select d.RECORDING_PHRASE, d.EVENT_DOMAIN, d.RESOURCE_ITEM_TYPE, lo_get(v.VALUE) from RESRC_ITEMS i"
							+ " join RESRC_ITEM_DETAIL d on d.RESRC_ITEM_DETAIL_ID = i.RESRC_ITEM_DETAIL_ID"
							+ " join RESRC_VALUES v on v.RESRC_VALUE_ID = i.RESRC_VALUE_ID");
				 ResultSet rs = ps.executeQuery()) {
				// The result of next() is not checked; with no row, the getString call that
				// follows throws an SQLException.
				rs.next();
				assertEquals("hello", rs.getString(1));
				assertEquals("alerts", rs.getString(2));
				assertEquals("PHRASE", rs.getString(3));
				// lo_get returns the bytes of the PostgreSQL large object that VALUE refers to;
				// the arrays are compared as strings so a mismatch prints both contents.
				assertEquals(java.util.Arrays.toString(content), java.util.Arrays.toString(rs.getBytes(4)));
				assertEquals(false, rs.next());
			}
		}
	}
}
