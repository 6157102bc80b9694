/*
 * Checks that the file command validates a ZIP upload and sends it to a local EpicUploadServer.
 * The test builds a ZIP with one valid email device row and runs the client without -v, expecting
 * exit code 0 and the upload messages. Once the server has stopped, it reads the stored gzip file,
 * pulls users.csv and manifest.xml out of the ZIP inside, and reads the job file stored beside it.
 */
package com.quabelor.epic.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quabelor.epic.server.EpicUploadServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * epic file x.zip: validates a ZIP upload, then sends it to the server's upload resource.
 */
public class MainFileUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipReachesTheServer() throws Exception {
        File store = folder.newFolder("store");
        EpicUploadServer server = new EpicUploadServer(0, store, "admin", "secret", "Acme");
        server.start();
        try {
            EpicClientRun client = new EpicClientRun(folder.newFolder("client"));
            client.transportProperties(server.getPort());
            // One valid email device row, so validation passes and the upload goes ahead.
            File zip = client.zip("good.zip", "E1,U1,Work Email,jane@example.com,1\n");

            client.run("file", zip.getPath());

            assertEquals(client.output, 0, client.exitCode);
            assertTrue(client.output, client.output.contains("Uploading data") && client.output.contains("Your upload will be processed."));
        } finally {
            server.stop();
        }

        // The server stores the ZIP gzipped, named from the company, the type zip_sync and the
        // upload number 1.
        File upload = new File(store, "Acme-zip_sync-1.gz");
        String users = null;
        String manifest = null;
        try (ZipInputStream in = new ZipInputStream(new GZIPInputStream(new FileInputStream(upload)))) {
            // Each entry is copied out in full before the next one is read; entries other than the
            // two names are read and ignored.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                IOUtils.copy(in, content);
                if (e.getName().equals("users.csv")) {
                    users = content.toString("UTF-8");
                } else if (e.getName().equals("manifest.xml")) {
                    manifest = content.toString("UTF-8");
                }
            }
        }
        // users.csv arrives exactly as zip() built it.
        assertEquals("EXTERNAL_KEY,TARGET_NAME,FIRST_NAME,LAST_NAME,SITE_KEY\nU1,jdoe,Jane,Doe,S1\nU2,bsmith,Bob,Smith,S1\n", users);
        // The manifest zip() writes has no clientipaddress key, so it was added on the way to the
        // server; a missing manifest.xml leaves null here and fails with a NullPointerException.
        assertTrue(manifest, manifest.contains("clientipaddress"));
        // The server writes a .job file next to the upload that names the data type.
        String job = new String(java.nio.file.Files.readAllBytes(new File(store, "Acme-zip_sync-1.gz.job").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(job, job.contains("dataType=ZIP_SYNC"));
    }
}
