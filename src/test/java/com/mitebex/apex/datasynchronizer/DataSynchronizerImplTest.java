/*
 * Tests DataSynchronizerImpl's command-line checks and a run on the node's test context. Arguments
 * are parsed into a flag map by parseParameters and validated by checkValidParams. The run test
 * seeds staging tables and an EPIC job, and writes a configuration file and a properties file. It
 * then installs the node context for the thread through DatasyncTestContext and checks the exit
 * value, the failed bean creation, the audit rows, and that the job status and staging rows are
 * unchanged. storeJob and auditsOf are static helpers for storing a job and reading its audit
 * trail.
 */
package com.mitebex.apex.datasynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitebex.apex.BeanCreationChain;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.TransactionTemplate;

public class DataSynchronizerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandLineNeedsTheConfigFileAndKnownFlags() throws Exception {
        DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();

        // Each flag's following argument becomes its value in the map.
        Map<DataSynchronizerFlag, String> parameters = synchronizer.parseParameters(new String[] { "-f", "sync.xml", "-c", "Acme" });
        assertEquals("sync.xml", parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG));
        assertEquals("Acme", parameters.get(DataSynchronizerFlag.COMPANY_NAME_FLAG));
        // Passes without throwing, since -f is present and both flags are known.
        synchronizer.checkValidParams(parameters);

        try {
            // Parsing accepts these arguments; only checkValidParams rejects the missing -f.
            synchronizer.checkValidParams(synchronizer.parseParameters(new String[] { "-c", "Acme" }));
            fail("a run without -f was accepted");
        } catch (AlarmPointInvalidArgumentException expected) {
        }
        try {
            synchronizer.checkValidParams(synchronizer.parseParameters(new String[] { "-f", "sync.xml", "-x", "y" }));
            fail("an unknown flag was accepted");
        } catch (AlarmPointInvalidArgumentException expected) {
        }
    }

    /**
     * A run with -f, -P and -c, as main starts it but under the name of the EPIC job stored for it: the staging area
     * and company go into its copy of the configuration; on the node's context (composed here without the licence
     * interceptors) it records its start and configuration file, then stops creating its company's synchronizer,
     * whose organization lookup makes OrganizationDAOImpl (blanked strings, README): no staging row is read.
     */
    @Test
    public void runStopsAtTheCompanysOrganizationLookup() throws Exception {
        // try-with-resources closes the context at the end of the test, even when an assertion
        // fails.
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            // A separate JdbcTemplate on the context's database, used to seed staging rows and to
            // read back audits, job status and row counts.
            JdbcTemplate staging = new JdbcTemplate(new DriverManagerDataSource(NodeTestContext.JDBC_URL, NodeTestContext.JDBC_USER, NodeTestContext.JDBC_PASSWORD));
            // Two sites and three users, all with action 'Y'. These five rows are counted again at
            // the end to show that the run processed none of them.
            staging.update("INSERT INTO DS_SITES (EXTERNAL_KEY, NAME, TIME_ZONE, ALARMPOINT_ACTION, IS_EXTERNALLY_OWNED) VALUES "
                    + "('S1', 'Head Office', 'America/Toronto', 'Y', 'Y'), ('S2', 'Branch', 'Europe/Paris', 'Y', 'Y')");
            staging.update("INSERT INTO DS_USERS (EXTERNAL_KEY, TARGET_NAME, FIRST_NAME, LAST_NAME, SITE_KEY, ALARMPOINT_ACTION, IS_EXTERNALLY_OWNED) VALUES "
                    + "('U1', 'ann', 'Ann', 'Doe', 'S1', 'Y', 'Y'), ('U2', 'bob', 'Bob', 'Doe', 'S2', 'Y', 'Y'), ('U3', 'carl', 'Carl', 'Doe', NULL, 'Y', 'Y')");
            EpicJob job = storeJob(context, "Acme", "run-1", SynchronizationJobStatus.DATA_SYNC_PROCESSING);
            File config = folder.newFile("sync.xml");
            // The file names another company with one_db true. The injector check below shows that
            // the run's copy is rewritten for the -c company, with one_db false and a staging
            // area.
            Files.write(config.toPath(), "<alarmpoint-synchronizer><company name=\"Other\" one_db=\"true\"/></alarmpoint-synchronizer>"
                    .getBytes(StandardCharsets.UTF_8));
            File properties = folder.newFile("staging.properties");
            Files.write(properties.toPath(), ("JDBC_URL=" + NodeTestContext.JDBC_URL + "\n").getBytes(StandardCharsets.UTF_8));
            String propertiesUrl = "file://" + properties.getAbsolutePath();
            String[] arguments = { "-f", config.getPath(), "-P", propertiesUrl, "-c", "Acme" };
            // The injector gets the same path, properties URL and company as the run's arguments,
            // so the asserted XML is the configuration the run works from.
            String injected = ConfigurationUtil.bufferStream(new StagingAreaInjector(config.getPath(), propertiesUrl, "Acme").inject());
            assertTrue(injected, injected.contains("<company name=\"Acme\" one_db=\"false\"><staging_area properties_file=\"" + propertiesUrl + "\" /></company>"));

            // These properties are cleared in the finally block so that later tests do not see
            // them.
            System.setProperty("datasync.company", "Acme");
            System.setProperty("datasync.sync.user", "admin");
            // Must come before doWork, which runs on the thread whose configuration and log
            // contexts this sets; release in finally drops both.
            DatasyncTestContext.use(context);
            try {
                // The stored job's synchronizer name makes the run record its audits under
                // "run-1".
                DataSynchronizerImpl.SyncReturnValue result = new DataSynchronizerImpl().doWork(arguments, true, job.getSynchronizerName());
                // An exit value of -1 and a null report mean the run ended without a result.
                assertEquals(-1, result.getExitValue());
                assertEquals(null, result.getReport());
                try {
                    // Asking for the bean again rethrows the creation failure, whose cause chain
                    // must pass through datasyncCompanySynchronizer and organizationDAOTarget.
                    context.getBean("synchronizerImpl");
                    fail("the synchronizer was created");
                } catch (BeanCreationException expected) {
                    assertTrue(expected.toString(), BeanCreationChain.of(expected).containsAll(Arrays.asList("datasyncCompanySynchronizer", "organizationDAOTarget")));
                }
            } finally {
                DatasyncTestContext.release();
                System.clearProperty("datasync.company");
                System.clearProperty("datasync.sync.user");
            }
            // Three audits in insertion order: the synchronizer start, the job details start with
            // the job's status, and the configuration file with its path.
            assertEquals("SYNCHRONIZER SYSTEM_START, JOB_DETAILS SYSTEM_START DATA_SYNC_PROCESSING, SYNCHRONIZER FILE " + config.getPath(),
                    auditsOf(staging, "run-1"));
            // The job keeps the status it was stored with, so the run never moved it on.
            assertEquals("DATA_SYNC_PROCESSING", staging.queryForObject("SELECT STATUS FROM EPIC_UPLOADS WHERE ID = ?", String.class, job.getId()));
            // 2 sites plus 3 users gives 5 rows still marked 'Y'.
            assertEquals(Integer.valueOf(5), staging.queryForObject("SELECT (SELECT count(*) FROM DS_SITES WHERE ALARMPOINT_ACTION = 'Y')"
                    + " + (SELECT count(*) FROM DS_USERS WHERE ALARMPOINT_ACTION = 'Y')", Integer.class));
        }
    }

    /**
     * An EPIC job of a new company stored as the EPIC job service stores it.
     */
    public static EpicJob storeJob(ApplicationContext context, String company, String synchronizerName, SynchronizationJobStatus status) {
        // getCurrentSession needs an open transaction, which the transaction template below
        // provides.
        SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
        EpicJob job = new EpicJob();
        // The organization is saved in its own transaction, so it is stored before the job refers
        // to it.
        job.setOrganization(context.getBean("transactionTemplate", TransactionTemplate.class).execute(transaction -> {
            Organization organization = new Organization();
            organization.setName(company);
            sessionFactory.getCurrentSession().save(organization);
            return organization;
        }));
        job.setSynchronizerName(synchronizerName);
        job.setTotalRowFailures(0);
        job.setStatus(status);
        // The job is stored through the transactional service; the run test later reads its status
        // by the job's id.
        context.getBean("transactionalEpicJobService", EpicJobService.class).updateJob(job);
        return job;
    }

    /**
     * The audit events of a synchronization, in their order: level, type, job status and configuration file.
     */
    public static String auditsOf(JdbcTemplate jdbc, String synchronizerName) {
        // concat_ws joins the four columns with spaces and skips nulls, so an event without a job
        // status or config file gives a shorter entry such as "SYNCHRONIZER SYSTEM_START".
        return String.join(", ", jdbc.queryForList("SELECT concat_ws(' ', SYNC_LEVEL, SYNC_AUDIT_EVENT_TYPE, JOB_DETAILS_STATUS, CONFIG_FILE)"
                + " FROM AUDIT_EVS_ALL WHERE SYNC_NAME = ? ORDER BY AUDIT_EV_ID", String.class, synchronizerName));
    }
}
