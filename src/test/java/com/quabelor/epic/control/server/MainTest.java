package com.quabelor.epic.control.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitebex.apex.BeanCreationChain;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.component.NodeSchemaStep;
import com.quabelor.epic.EpicUploadDataType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanCreationException;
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
	 * import as ProcessEpicDatasyncJob starts it, on the node's context composed here without the licence
	 * interceptors: the EPIC job service takes organizationService, which cannot be created (README), so the import
	 * stops before the job's upload is read.
	 */
	@Test
	public void importStopsAtTheOrganizationService() throws Exception {
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			File install = folder.newFolder("epic");
			File uploads = new File(install, "1/epic-upload");
			uploads.mkdirs();
			try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(uploads, "Acme-cloud_sync-1.gz")))) {
				out.write((MANIFEST + SITES).getBytes(StandardCharsets.UTF_8));
			}
			try {
				Main.importJob(context, install, 1);
				fail("the import ran");
			} catch (BeanCreationException expected) {
				assertTrue(expected.toString(), BeanCreationChain.of(expected).contains("organizationService"));
			}
			assertEquals(Integer.valueOf(0), new JdbcTemplate(context.getBean("dataSource", javax.sql.DataSource.class))
					.queryForObject("SELECT count(*) FROM DS_SITES", Integer.class));
		}
	}

	/**
	 * A second upload stages only its delta: the changed user to update, the users and devices it no longer has to
	 * remove; rows already synchronized and unchanged keep their mark.
	 */
	@Test
	public void uploadIsStagedAsItsDelta() throws Exception {
		NodeSchemaStep.main(new String[] { NodeTestContext.freshDatabase(folder.getRoot()).getPath() });
		DriverManagerDataSource dataSource = new DriverManagerDataSource(NodeTestContext.JDBC_URL, NodeTestContext.JDBC_USER, NodeTestContext.JDBC_PASSWORD);
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);

		Properties manifest = Main.load(dataSource, upload(MANIFEST + SITES + GROUP + users("Bob") + user("U3", "Carl")), EpicUploadDataType.CLOUD_SYNC);
		assertEquals("1.3", manifest.getProperty("autoDataSyncVersion"));
		assertEquals(Integer.valueOf(11), jdbc.queryForObject("SELECT (SELECT count(*) FROM DS_SITES WHERE alarmpoint_action = 'Y') + "
				+ "(SELECT count(*) FROM DS_USERS WHERE alarmpoint_action = 'Y') + (SELECT count(*) FROM DS_EMAIL_DEVICES WHERE alarmpoint_action = 'Y') "
				+ "+ (SELECT count(*) FROM DS_GROUPS) + (SELECT count(*) FROM DS_TEAMS) + (SELECT count(*) FROM DS_TEAM_MEMBERSHIPS)", Integer.class));
		for (String table : new String[] { "DS_SITES", "DS_USERS", "DS_EMAIL_DEVICES", "DS_GROUPS", "DS_TEAMS", "DS_TEAM_MEMBERSHIPS" }) {
			jdbc.update("UPDATE " + table + " SET alarmpoint_action = 'S', last_sync_date = now()");
		}

		Main.load(dataSource, upload(MANIFEST + SITES + GROUP + users("Robert")), EpicUploadDataType.CLOUD_SYNC);

		assertEquals("U1=S, U2=Y, U3=R", String.join(", ", jdbc.queryForList(
				"SELECT external_key || '=' || alarmpoint_action FROM DS_USERS ORDER BY external_key", String.class)));
		assertEquals("Robert", jdbc.queryForObject("SELECT first_name FROM DS_USERS WHERE external_key = 'U2' AND last_sync_date IS NULL", String.class));
		assertEquals("E1=S, E2=S, E3=R", String.join(", ", jdbc.queryForList(
				"SELECT external_key || '=' || alarmpoint_action FROM DS_EMAIL_DEVICES ORDER BY external_key", String.class)));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*) FROM DS_SITES WHERE alarmpoint_action <> 'S'", Integer.class));
	}

	private static String users(String secondFirstName) {
		return user("U1", "Ann") + user("U2", secondFirstName);
	}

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
