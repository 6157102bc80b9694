/*
 * Checks the client's export command end to end. The test creates and fills the DS_ staging tables
 * from the staging-tables.sql resource, then starts an EpicUploadServer on a free port. It writes
 * transport and JDBC settings into a client install, runs export with a default supervisor, and
 * stops the server whether or not the run succeeded. It then reads the gzipped upload the server
 * stored and checks the JSON lines for the manifest, a site, an email device, and which
 * supervisors and parents were set.
 */
package com.quabelor.epic.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quabelor.epic.server.EpicUploadServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * epic export --default-supervisor=boss: reads the DS_* staging tables of a PostgreSQL database
 * and uploads them as JSON lines. The database is named by the system properties (or environment
 * variables) EPIC_TEST_JDBC_URL, EPIC_TEST_JDBC_USERNAME and EPIC_TEST_JDBC_PASSWORD; by default
 * epic_test on localhost:5432, user and password epic.
 */
public class MainExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stagingRowsReachTheServer() throws Exception {
        // Each setting is read from a system property, then the environment variable of the same
        // name, then the default.
        String url = setting("EPIC_TEST_JDBC_URL", "jdbc:postgresql://localhost:5432/epic_test");
        String user = setting("EPIC_TEST_JDBC_USERNAME", "epic");
        String password = setting("EPIC_TEST_JDBC_PASSWORD", "epic");
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement();
             InputStream ddl = getClass().getResourceAsStream("staging-tables.sql")) {
            statement.execute(IOUtils.toString(ddl, StandardCharsets.UTF_8));
        }

        File store = folder.newFolder("store");
        // Port 0 lets the server pick a free port, read back with getPort(); the credentials and
        // company must match those transportProperties writes, or the upload is refused.
        EpicUploadServer server = new EpicUploadServer(0, store, "admin", "secret", "Acme");
        server.start();
        try {
            EpicClientRun client = new EpicClientRun(folder.newFolder("client"));
            client.transportProperties(server.getPort());
            // common.properties goes into bin, the client's working directory, and carries the
            // same database settings the test used.
            EpicClientRun.write(new File(client.bin, "common.properties"), "JDBC_DRIVER_CLASS_NAME=org.postgresql.Driver\n"
                    + "JDBC_URL=" + url + "\nJDBC_USERNAME=" + user + "\nJDBC_PASSWORD=" + password + "\n");

            client.run("export", "--default-supervisor=boss");

            assertEquals(client.output, 0, client.exitCode);
        } finally {
            // Stopped in finally so the server is shut down even when the client fails.
            server.stop();
        }

        String upload;
        // The stored name is built from the company, the data type cloud_sync and the upload
        // number 1.
        try (InputStream in = new GZIPInputStream(new FileInputStream(new File(store, "Acme-cloud_sync-1.gz")))) {
            upload = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        String[] lines = upload.split("\n");
        // Nine lines in all, the manifest first; the whole upload is the failure message so a
        // mismatch shows what arrived.
        assertEquals(upload, 9, lines.length);
        assertTrue(lines[0], lines[0].contains("\"tableName\":\"MANIFEST\"") && lines[0].contains("\"defaultsupervisor\":\"boss\""));
        // The lines are matched as exact text, so the key order and the timestamp's trailing .0
        // are part of the expected output.
        assertTrue(upload, upload.contains("{\"external_key\":\"S1\",\"name\":\"Head Office\",\"time_zone\":\"America/Toronto\","
                + "\"is_externally_owned\":\"Y\",\"last_sync_date\":\"2026-01-02 03:04:05.0\",\"tableName\":\"DS_SITES\"}"));
        assertTrue(upload, upload.contains("{\"external_key\":\"E1\",\"owner_key\":\"U1\",\"email_address\":\"jane@example.com\","
                + "\"is_externally_owned\":\"Y\",\"tableName\":\"DS_EMAIL_DEVICES\"}"));
        // the group and the user supervised only by a Company Administrator get the default supervisor
        assertTrue(upload, upload.contains("\"external_key\":\"G1\",\"target_name\":\"Ops\",\"description\":\"Operations\","
                + "\"site_key\":\"S1\",\"supervisor_key\":\"U3\""));
        assertTrue(upload, upload.contains("{\"user_external_key\":\"U1\",\"parent_key\":\"U3\""));
        // U2 must not appear as anyone's parent in the upload.
        assertTrue(upload, !upload.contains("\"parent_key\":\"U2\""));
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null ? defaultValue : value;
    }
}
