/*
 * Tests the EPIC job import and the staging of JSON-line uploads into the DS_ tables. The
 * constants are the lines of an upload: a manifest of version 1.3, two sites, and a group with one
 * team and one membership. The first test runs Main.importJob on a started node context for a
 * queued job whose gzipped upload sits under the install folder, and checks the job row, its
 * audits and the staged sites. The second test calls Main.load twice on a fresh database with no
 * context and checks which rows each upload marks as updated, removed or kept. users() and user()
 * build the user and email device lines, and upload() wraps lines as a stream.
 */
package com.quabelor.epic.control.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.NodeSchemaStep;
import com.mitebex.apex.datasynchronizer.DataSynchronizerImplTest;
import com.mitebex.apex.datasynchronizer.DatasyncTestContext;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.epic.EpicUploadDataType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class MainTest {

	private static final String MANIFEST = "{\"tableName\":\"MANIFEST\",\"autoDataSyncVersion\":\"1.3\"}\n";
	private static final String SITES = "{\"external_key\":\"S1\",\"name\":\"Head Office\",\"time_zone\":\"America/Toronto\",\"is_externally_owned\":\"Y\",\"tableName\":\"DS_SITES\"}\n"
			+ "{\"external_key\":\"S2\",\"name\":\"Branch\",\"time_zone\":\"Europe/Paris\",\"is_externally_owned\":\"Y\",\"tableName\":\"DS_SITES\"}\n";
	private static final String GROUP = "{\"external_key\":\"G1\",\"target_name\":\"Ops\",\"site_key\":\"S1\",\"supervisor_key\":\"U1\",\"is_externally_owned\":\"Y\",\"tableName\":\"DS_GROUPS\"}\n"
			+ "{\"external_key\":\"T1\",\"group_key\":\"G1\",\"name\":\"First\",\"is_externally_owned\":\"Y\",\"tableName\":\"DS_TEAMS\"}\n"
			+ "{\"team_key\":\"T1\",\"member_key\":\"U1\",\"member_sequence_number\":1,\"is_externally_owned\":\"Y\",\"tableName\":\"DS_TEAM_MEMBERSHIPS\"}\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * import as ProcessEpicDatasyncJob starts it, for a queued EPIC job, on the node's context composed here without
	 * the licence interceptors: the job's upload is staged, then its synchronizer stops creating the company's
	 * synchronizer (OrganizationDAOImpl, README) and the job ends failed, its staged rows not synchronized.
	 */
	@Test
	public void importStagesTheUploadAndFailsAtTheCompanysOrganizationLookup() throws Exception {
		// The context is closed by try-with-resources when the test ends.
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			EpicJob job = DataSynchronizerImplTest.storeJob(context, "Acme", null, SynchronizationJobStatus.QUEUED);
			// The file name and type are saved on the job through updateJob so importJob reads
			// them back from the database.
			job.setFileName("Acme-cloud_sync-1.gz");
			job.setType(EpicUploadDataType.CLOUD_SYNC);
			context.getBean("transactionalEpicJobService", EpicJobService.class).updateJob(job);
			File install = folder.newFolder("epic");
			// The upload is placed under the install folder, in a folder named by the organization
			// id, with the job's file name.
			File uploads = new File(install, job.getOrganization().getId() + "/epic-upload");
			uploads.mkdirs();
			// Only the manifest and the sites are uploaded, gzipped.
			try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(uploads, job.getFileName())))) {
				out.write((MANIFEST + SITES).getBytes(StandardCharsets.UTF_8));
			}
			new File(install, "conf").mkdir();
			// A minimal configuration file is written at Main.CONFIG_FILE; its path reappears in
			// the expected audit text.
			Files.write(new File(install, Main.CONFIG_FILE).toPath(), "<alarmpoint-synchronizer/>".getBytes(StandardCharsets.UTF_8));

			// The context is released in finally, and the datasync.company property is cleared
			// whatever the import's outcome.
			DatasyncTestContext.use(context);
			try {
				// The assertion expects -1 from importJob for this failed job.
				assertEquals(-1, Main.importJob(context, install, job.getId()));
			} finally {
				DatasyncTestContext.release();
				System.clearProperty("datasync.company");
			}
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
			// The job's row in EPIC_UPLOADS records the failed status and both the load start and
			// conclusion times.
			Map<String, Object> done = jdbc.queryForMap("SELECT * FROM EPIC_UPLOADS WHERE ID = ?", job.getId());
			assertEquals("DATA_SYNC_FAILED", done.get("STATUS"));
			assertNotNull(done.get("LOAD_STARTED"));
			assertNotNull(done.get("JOB_CONCLUDED"));
			assertEquals("SYNCHRONIZER SYSTEM_START, JOB_DETAILS SYSTEM_START DATA_SYNC_PROCESSING, SYNCHRONIZER FILE "
					+ new File(install, Main.CONFIG_FILE).getPath(), DataSynchronizerImplTest.auditsOf(jdbc, (String) done.get("SYNCHRONIZER_NAME")));
			// Both sites were staged with action Y and remain so, since the synchronization did
			// not run.
			assertEquals("S1=Y, S2=Y", String.join(", ", jdbc.queryForList(
					"SELECT external_key || '=' || alarmpoint_action FROM DS_SITES ORDER BY external_key", String.class)));
		}
	}

	/**
	 * A second upload stages only its delta: the changed user to update, the users and devices it no longer has to
	 * remove; rows already synchronized and unchanged keep their mark.
	 */
	@Test
	public void uploadIsStagedAsItsDelta() throws Exception {
		// Builds a fresh database with the node schema; no Spring context is involved in this
		// test.
		NodeSchemaStep.main(new String[] { NodeTestContext.freshDatabase(folder.getRoot()).getPath() });
		DriverManagerDataSource dataSource = new DriverManagerDataSource(NodeTestContext.JDBC_URL, NodeTestContext.JDBC_USER, NodeTestContext.JDBC_PASSWORD);
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);

		// The first upload has two sites, one group, team and membership, and users U1, U2 and U3
		// with devices E1, E2 and E3.
		Properties manifest = Main.load(dataSource, upload(MANIFEST + SITES + GROUP + users("Bob") + user("U3", "Carl")), EpicUploadDataType.CLOUD_SYNC);
		assertEquals("1.3", manifest.getProperty("autoDataSyncVersion"));
		// The count is 2 sites + 3 users + 3 devices + 1 group + 1 team + 1 membership = 11, with
		// sites, users and devices counted only when their action is Y.
		assertEquals(Integer.valueOf(11), jdbc.queryForObject("SELECT (SELECT count(*) FROM DS_SITES WHERE alarmpoint_action = 'Y') + "
				+ "(SELECT count(*) FROM DS_USERS WHERE alarmpoint_action = 'Y') + (SELECT count(*) FROM DS_EMAIL_DEVICES WHERE alarmpoint_action = 'Y') "
				+ "+ (SELECT count(*) FROM DS_GROUPS) + (SELECT count(*) FROM DS_TEAMS) + (SELECT count(*) FROM DS_TEAM_MEMBERSHIPS)", Integer.class));
		for (String table : new String[] { "DS_SITES", "DS_USERS", "DS_EMAIL_DEVICES", "DS_GROUPS", "DS_TEAMS", "DS_TEAM_MEMBERSHIPS" }) {
			// Every row is marked S with a sync date, as a completed synchronization would leave
			// it, so the second load has a synchronized baseline to compare with.
			jdbc.update("UPDATE " + table + " SET alarmpoint_action = 'S', last_sync_date = now()");
		}

		// The second upload renames U2 from Bob to Robert and leaves out U3 and its device E3.
		Main.load(dataSource, upload(MANIFEST + SITES + GROUP + users("Robert")), EpicUploadDataType.CLOUD_SYNC);

		// U1 is unchanged and stays S, the changed U2 becomes Y, and the missing U3 becomes R.
		assertEquals("U1=S, U2=Y, U3=R", String.join(", ", jdbc.queryForList(
				"SELECT external_key || '=' || alarmpoint_action FROM DS_USERS ORDER BY external_key", String.class)));
		// The updated U2 row has no sync date, although the uploaded line carries one.
		assertEquals("Robert", jdbc.queryForObject("SELECT first_name FROM DS_USERS WHERE external_key = 'U2' AND last_sync_date IS NULL", String.class));
		// E2 stays S although its owner changed, because the device line itself is the same; E3,
		// gone with U3, becomes R.
		assertEquals("E1=S, E2=S, E3=R", String.join(", ", jdbc.queryForList(
				"SELECT external_key || '=' || alarmpoint_action FROM DS_EMAIL_DEVICES ORDER BY external_key", String.class)));
		// Both sites are unchanged, so none of them may have left S.
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*) FROM DS_SITES WHERE alarmpoint_action <> 'S'", Integer.class));
	}

	private static String users(String secondFirstName) {
		return user("U1", "Ann") + user("U2", secondFirstName);
	}

	/**
	 * Gives one user line and one email device line; the device key is E plus the user key without
	 * its first letter, so U3 gives E3, and the target name and address come from the lower-cased
	 * first name and key.
	 */
	private static String user(String key, String firstName) {
		return "{\"external_key\":\"" + key + "\",\"target_name\":\"" + firstName.toLowerCase() + "\",\"first_name\":\"" + firstName
				+ "\",\"last_name\":\"Doe\",\"site_key\":\"S1\",\"is_externally_owned\":\"Y\",\"last_sync_date\":\"2026-01-02 03:04:05.0\",\"tableName\":\"DS_USERS\"}\n"
				+ "{\"external_key\":\"E" + key.substring(1) + "\",\"owner_key\":\"" + key + "\",\"name\":\"Work Email\",\"email_address\":\""
				+ key.toLowerCase() + "@example.com\",\"is_externally_owned\":\"Y\",\"tableName\":\"DS_EMAIL_DEVICES\"}\n";
	}

	private static ByteArrayInputStream upload(String lines) {
		return new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8));
	}
}
