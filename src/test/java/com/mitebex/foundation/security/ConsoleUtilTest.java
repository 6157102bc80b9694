/*
 * Runs ConsoleUtil as a separate program in a temporary folder that holds a new keystore. One test
 * encrypts and decrypts a properties file and checks the values. The other writes a file with
 * UniversalTripleDES, checks that ConsoleUtil still decrypts it, migrates it, and has UniversalAES
 * decrypt the migrated copy.
 */
package com.mitebex.foundation.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void encryptedPropertiesDecryptToTheInput() throws Exception {
        // Writes a new keystore with generated AES and DESede keys into the folder; each run is a
        // new JVM working in that folder.
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        run.write("in.properties", "db.user=apex\ndb.password=s3cret\n");

        // With false, the keystore is found only as a file in the working folder, not on the class
        // path.
        run.run(ConsoleUtil.class, false, "encrypt", "in.properties", "enc.properties");
        // The program's combined output is the assertion message, so a failing exit code shows
        // why.
        assertEquals(run.output, 0, run.exitCode);
        // The encrypted file must not hold the secret in plain text.
        assertTrue(!run.read("enc.properties").contains("s3cret"));
        run.run(ConsoleUtil.class, false, "decrypt", "enc.properties", "out.properties");
        assertEquals(run.output, 0, run.exitCode);

        Properties out = load(run, "out.properties");
        assertEquals("apex", out.getProperty("db.user"));
        assertEquals("s3cret", out.getProperty("db.password"));
    }

    @Test
    public void decryptFileFallsBackToTripleDesAndMigrateMovesItToAes() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        StringBuilder text = new StringBuilder();
        // 500 numbered lines give a text long enough that a partly decrypted file would fail the
        // comparison.
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i).append('\n');
        }
        run.write("in.txt", text.toString());
        // UniversalTripleDES writes the older-format file that the fallback and the migration
        // start from.
        run.run(UniversalTripleDES.class, true, "encrypt", "file", "in.txt", "old.enc");
        assertEquals(run.output, 0, run.exitCode);

        run.run(ConsoleUtil.class, true, "decrypt", "file", "old.enc", "out.txt");
        assertEquals(run.output, 0, run.exitCode);
        assertEquals(text.toString(), run.read("out.txt"));

        // The migration re-encrypts with AES, which UniversalAES then proves by decrypting the
        // result back to the text.
        run.run(ConsoleUtil.class, true, "migrate", "file", "old.enc", "new.enc");
        assertEquals(run.output, 0, run.exitCode);
        run.run(UniversalAES.class, false, "decrypt", "file", "new.enc", "migrated.txt");
        assertEquals(run.output, 0, run.exitCode);
        assertEquals(text.toString(), run.read("migrated.txt"));
        // The encrypted bytes must differ once migrated.
        assertNotEquals(run.read("old.enc"), run.read("new.enc"));
    }

    /**
     * Reads a properties file from the run's folder.
     */
    private static Properties load(SecurityProgramRun run, String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new java.io.File(run.folder, name))) {
            properties.load(in);
        }
        return properties;
    }
}
