package com.mitebex.apex.datasynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitebex.apex.BeanCreationChain;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DataSynchronizerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandLineNeedsTheConfigFileAndKnownFlags() throws Exception {
        DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();

        Map<DataSynchronizerFlag, String> parameters = synchronizer.parseParameters(new String[] { "-f", "sync.xml", "-c", "Acme" });
        assertEquals("sync.xml", parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG));
        assertEquals("Acme", parameters.get(DataSynchronizerFlag.COMPANY_NAME_FLAG));
        synchronizer.checkValidParams(parameters);

        try {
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
     * The run as doWork makes it with -f, -P and -c: the staging area and company go into the configuration, then
     * the synchronizer, from the node's context (composed here without the licence interceptors), stops at its company's
     * organizationService, which cannot be created (README); the staging rows stay to be synchronized.
     */
    @Test
    public void runTakesItsArgumentsAndStopsAtTheOrganizationService() throws Exception {
        try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
            JdbcTemplate staging = new JdbcTemplate(new DriverManagerDataSource(NodeTestContext.JDBC_URL, NodeTestContext.JDBC_USER, NodeTestContext.JDBC_PASSWORD));
            staging.update("INSERT INTO DS_SITES (EXTERNAL_KEY, NAME, TIME_ZONE, ALARMPOINT_ACTION, IS_EXTERNALLY_OWNED) VALUES "
                    + "('S1', 'Head Office', 'America/Toronto', 'Y', 'Y'), ('S2', 'Branch', 'Europe/Paris', 'Y', 'Y')");
            staging.update("INSERT INTO DS_USERS (EXTERNAL_KEY, TARGET_NAME, FIRST_NAME, LAST_NAME, SITE_KEY, ALARMPOINT_ACTION, IS_EXTERNALLY_OWNED) VALUES "
                    + "('U1', 'ann', 'Ann', 'Doe', 'S1', 'Y', 'Y'), ('U2', 'bob', 'Bob', 'Doe', 'S2', 'Y', 'Y'), ('U3', 'carl', 'Carl', 'Doe', NULL, 'Y', 'Y')");
            File config = folder.newFile("sync.xml");
            Files.write(config.toPath(), "<alarmpoint-synchronizer><company name=\"Other\" one_db=\"true\"/></alarmpoint-synchronizer>"
                    .getBytes(StandardCharsets.UTF_8));
            File properties = folder.newFile("staging.properties");
            Files.write(properties.toPath(), ("JDBC_URL=" + NodeTestContext.JDBC_URL + "\n").getBytes(StandardCharsets.UTF_8));

            String propertiesUrl = "file://" + properties.getAbsolutePath();
            DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();
            Map<DataSynchronizerFlag, String> parameters = synchronizer.parseParameters(
                    new String[] { "-f", config.getPath(), "-P", propertiesUrl, "-c", "Acme" });
            synchronizer.checkValidParams(parameters);
            assertTrue(synchronizer.containAllStagingFlags(parameters.keySet()));
            String injected = ConfigurationUtil.bufferStream(new StagingAreaInjector(parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG),
                    parameters.get(DataSynchronizerFlag.PROPERTIES_FILE), parameters.get(DataSynchronizerFlag.COMPANY_NAME_FLAG)).inject());
            assertTrue(injected, injected.contains("<company name=\"Acme\" one_db=\"false\"><staging_area properties_file=\"" + propertiesUrl + "\" /></company>"));

            try {
                context.getBean("synchronizerImpl");
                fail("the synchronizer was created");
            } catch (BeanCreationException expected) {
                assertTrue(expected.toString(), BeanCreationChain.of(expected).contains("organizationService"));
            }
            assertEquals(Integer.valueOf(5), staging.queryForObject("SELECT (SELECT count(*) FROM DS_SITES WHERE ALARMPOINT_ACTION = 'Y')"
                    + " + (SELECT count(*) FROM DS_USERS WHERE ALARMPOINT_ACTION = 'Y')", Integer.class));
        }
    }
}
