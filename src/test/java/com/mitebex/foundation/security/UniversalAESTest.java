/*
 * Runs UniversalAES as a separate program to encrypt a text file and decrypt it again. The
 * keystore is only in the working folder, and the test checks that the plain text is hidden and
 * then restored exactly.
 */
package com.mitebex.foundation.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UniversalAESTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void encryptedFileDecryptsToTheInputWithTheKeyStoreInTheWorkingFolder() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        run.write("in.txt", "first line\nsecond line\n");

        // With false, the keystore is not on the class path, so the program must find it in the
        // working folder.
        run.run(UniversalAES.class, false, "encrypt", "file", "in.txt", "enc.bin");
        assertEquals(run.output, 0, run.exitCode);
        // The encrypted file must not contain the plain text.
        assertTrue(!run.read("enc.bin").contains("first line"));
        run.run(UniversalAES.class, false, "decrypt", "file", "enc.bin", "out.txt");
        assertEquals(run.output, 0, run.exitCode);

        assertEquals("first line\nsecond line\n", run.read("out.txt"));
    }
}
