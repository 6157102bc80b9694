/*
 * Checks validation-only runs of the file command. A ZIP with a valid email device row must exit 0
 * and leave an empty error log. A ZIP with an invalid address must exit 2, with the row's error
 * and the error count written to the log.
 */
package com.quabelor.epic.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * epic file x.zip -v: validates a ZIP upload and reports what it found, without uploading.
 */
public class MainFileValidateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void goodZipPasses() throws Exception {
        // No transport settings are written, since validation alone reaches no server.
        EpicClientRun client = new EpicClientRun(folder.getRoot());
        File zip = client.zip("good.zip", "E1,U1,Work Email,jane@example.com,1\n");

        client.run("file", zip.getPath(), "-v");

        assertEquals(client.output, 0, client.exitCode);
        assertTrue(client.output, client.output.contains("Validation found no errors."));
        // An empty string means the log file exists but holds nothing; a missing file would throw
        // instead.
        assertEquals("", client.errorReport());
    }

    @Test
    public void badRowIsReportedInTheErrorFile() throws Exception {
        EpicClientRun client = new EpicClientRun(folder.getRoot());
        File zip = client.zip("bad.zip", "E1,U1,Work Email,not-an-address,1\n");

        client.run("file", zip.getPath(), "--validate");

        // The run uses the long option --validate; exit code 2 marks a ZIP that failed validation.
        assertEquals(client.output, 2, client.exitCode);
        String report = client.errorReport();
        assertTrue(report, report.contains("INVALID_CONTENT: email_devices.csv, line 2: "
                + "The value 'not-an-address' of column EMAIL_ADDRESS is not an email address."));
        assertTrue(report, report.contains("Validation found 1 error(s)."));
    }
}
