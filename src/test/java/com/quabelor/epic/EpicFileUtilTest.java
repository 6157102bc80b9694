/*
 * Both tests write a ZIP upload holding one CSV and encrypt it in a separate program run, once
 * with AES and once with Triple DES. They then run EpicFileUtil on the encrypted file and expect
 * the CSV, with the same content, in the run's folder. The boolean passed to run is false for both
 * AES steps and true for both Triple DES steps. Each run's output serves as the failure message
 * when its exit code is not 0.
 */
package com.quabelor.epic;

import static org.junit.Assert.assertEquals;

import com.mitebex.foundation.security.SecurityProgramRun;
import com.mitebex.foundation.security.UniversalAES;
import com.mitebex.foundation.security.UniversalTripleDES;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpicFileUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aesZipUploadUnpacksIntoTheWorkingFolder() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        run.writeZipUpload("upload.gz", "users.csv", "U1,jdoe\n");
        run.run(UniversalAES.class, false, "encrypt", "file", "upload.gz", "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        run.run(EpicFileUtil.class, false, "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        assertEquals("U1,jdoe\n", run.read("users.csv"));
    }

    @Test
    public void tripleDesZipUploadFallsBackToTheOlderCipher() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        run.writeZipUpload("upload.gz", "groups.csv", "G1,Ops\n");
        run.run(UniversalTripleDES.class, true, "encrypt", "file", "upload.gz", "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        run.run(EpicFileUtil.class, true, "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        assertEquals("G1,Ops\n", run.read("groups.csv"));
    }
}
