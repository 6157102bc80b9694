/*
 * Copies the bytes of an existing export file unchanged to the given stream in 4096-byte chunks
 * and closes the output stream when the copy succeeds. A missing file or a read or write failure
 * is logged and ends the process.
 */
package com.quabelor.epic.client.serialization;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Serializes the data in an input file to an outputstream.
 */
public class FromDiskSerializer implements Serializer {
    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(FromDiskSerializer.class);

    private final String fileName;

    public FromDiskSerializer(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void serialize(OutputStream outputStream) {
        try {
            BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(this.fileName));
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // read returns -1 at end of file, which ends the loop. Each chunk is written using
            // only the bytesRead count, so a short final read writes no stale buffer bytes.
            while ((bytesRead = fileInput.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            String msg = String.format("Could not find the input file %s", this.fileName);
            LOGGER.error(msg, e);
            // A missing file exits with status 1, while the other failures exit with -1.
            System.exit(1);
        } catch (Exception e) {
            LOGGER.error("Could not read the input file. The error was " + e.getMessage(), e);
            System.exit(-1);
        } finally {
            // On the error paths System.exit does not return, so this close is reached only after
            // a successful copy.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.toString());
            }
        }
    }
}
