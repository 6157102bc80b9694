/*
 * Encrypts a gzipped zip upload with UniversalTripleDES, then has ZipTripleDES decrypt it and
 * unpack its entries into the working folder.
 */
package com.mitebex.foundation.security;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTripleDESTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void encryptedZipUploadUnpacksIntoTheWorkingFolder() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        // Writes a gzip of a zip that holds two entries, in the layout the program expects once
        // the upload is decrypted.
        run.writeZipUpload("upload.gz", "users.csv", "U1,jdoe\n", "groups.csv", "G1,Ops\n");
        run.run(UniversalTripleDES.class, true, "encrypt", "file", "upload.gz", "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        // Each entry of the zip must appear as a file of the same name in the working folder.
        run.run(ZipTripleDES.class, true, "decrypt", "zipsync", "upload.enc");
        assertEquals(run.output, 0, run.exitCode);

        assertEquals("U1,jdoe\n", run.read("users.csv"));
        assertEquals("G1,Ops\n", run.read("groups.csv"));
    }
}
