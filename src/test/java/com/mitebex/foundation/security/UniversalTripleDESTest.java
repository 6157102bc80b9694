/*
 * Runs UniversalTripleDES as a separate program to encrypt a properties file and decrypt it again,
 * with the keystore folder at the front of the class path. The test checks that the key is hidden
 * in the encrypted file and that its value comes back.
 */
package com.mitebex.foundation.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UniversalTripleDESTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void encryptedPropertiesDecryptToTheInput() throws Exception {
        SecurityProgramRun run = new SecurityProgramRun(temp.getRoot());
        run.write("in.properties", "node.id=42\n");

        // With true, the folder that holds the keystore leads the class path.
        run.run(UniversalTripleDES.class, true, "encrypt", "in.properties", "enc.properties");
        assertEquals(run.output, 0, run.exitCode);
        // Not even the property's key may appear in plain text.
        assertTrue(!run.read("enc.properties").contains("node.id"));
        run.run(UniversalTripleDES.class, true, "decrypt", "enc.properties", "out.properties");
        assertEquals(run.output, 0, run.exitCode);

        // Loading the result as properties checks that the decrypted file parses back to the
        // value.
        Properties out = new Properties();
        try (InputStream in = new FileInputStream(new File(run.folder, "out.properties"))) {
            out.load(in);
        }
        assertEquals("42", out.getProperty("node.id"));
    }
}
