/*
 * Command-line tool that decrypts a file and unpacks it into the working directory. The
 * constructor checks that the file exists, then decrypts and gunzips it once to see whether a zip
 * archive is inside. An archive with at least one entry is typed ZIP_SYNC; anything else is
 * CLOUD_SYNC. decrypt uses AES when UniversalAES.hasValidHash accepts the path and triple DES
 * otherwise. unzip decrypts the file again and writes each entry only for ZIP_SYNC.
 */
package com.quabelor.epic;

import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.security.UniversalAES;
import com.mitebex.foundation.security.UniversalTripleDES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EpicFileUtil {

    private String infile;
    private EpicUploadDataType fileType;

    /**
     * Fails with IllegalArgumentException for a missing path. A file that cannot be decrypted or
     * gunzipped fails here, during classification.
     */
    public EpicFileUtil(String file) throws IllegalArgumentException, IOException, SymmetricCipherException {
        File inputFile = new File(file);
        if ( !inputFile.exists() ) {
        	throw new IllegalArgumentException("["+file+"] does not exist.");
		}

        this.infile = file;
        determineFileType();
    }

    /**
     * For CLOUD_SYNC, the only other type this class assigns, unzip just prints a message and
     * writes nothing.
     */
    public void unzip() throws IOException, SymmetricCipherException {
        switch (fileType) {
        case ZIP_SYNC:
            extractZipSync();
            break;
        default:
            System.out.println("Could not unzip file " + infile + " as type " + fileType);
            break;
        }
    }

    public EpicUploadDataType fileType() {
        return fileType;
    }

    /**
     * Layers unzip over gunzip. Closing the returned stream is left to the caller.
     */
    public final ZipInputStream zipSyncInputStream(InputStream inputStream) throws IOException, SymmetricCipherException {
        return new ZipInputStream(new GZIPInputStream(inputStream));
    }

    public final GZIPInputStream cloudSyncInputStream(InputStream inputStream) throws IOException, SymmetricCipherException {
        return new GZIPInputStream(inputStream);
    }

    /**
     * Opens a new decrypted stream on each call, so every reader starts at the beginning of the
     * file.
     */
    private InputStream decrypt() throws SymmetricCipherException {
 

        InputStream decryptedInputStream;
        if ( UniversalAES.hasValidHash(infile) ) {

            decryptedInputStream = UniversalAES.getDecryptedInputStream(infile);
        } else {

            decryptedInputStream = UniversalTripleDES.getDecryptedInputStream(infile);
        }
        return (decryptedInputStream);
    }

    private void determineFileType() throws IOException, SymmetricCipherException {
        boolean hasZipEntry = false;

        try(GZIPInputStream gzipInputStream = new GZIPInputStream(decrypt());
            ZipInputStream zipInputStream = new ZipInputStream(gzipInputStream)) {

            // Only the first entry is looked at. ZipInputStream returns null when the data does
            // not start with a local entry header, so non-zip content becomes CLOUD_SYNC.
            hasZipEntry = (zipInputStream.getNextEntry() != null);
            if ( hasZipEntry ) {
                fileType = EpicUploadDataType.ZIP_SYNC;
            } else {
                fileType = EpicUploadDataType.CLOUD_SYNC;
            }
        }
    }

    private void extractZipSync() throws IOException, SymmetricCipherException {
        // Needs a fresh decrypted stream, because the one used for classification was closed by
        // its try-with-resources.
        try(ZipInputStream zipInputStream = zipSyncInputStream(decrypt())) {
            ZipEntry ze = null;

            while ( (ze = zipInputStream.getNextEntry()) != null ) {
                System.out.println("Unzipping " + ze.getName());

                // refuse entries that would be written outside the working directory
                File target = new File(ze.getName());
                // With working directory /work, "a.txt" resolves to /work/a.txt and passes, while
                // "../a.txt" resolves to /a.txt and is rejected.
                if ( !target.getCanonicalPath().startsWith(new File(".").getCanonicalPath() + File.separator) ) {
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                }

                try(FileOutputStream fout = new FileOutputStream(target)) {

                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this copies one entry byte by byte.
                    int c = 0;
                    // unzip file
                    while ( (c = zipInputStream.read()) != -1 )
                        fout.write(c);

                    zipInputStream.closeEntry();
                }
            }
        }
    }

    public static void usage(Exception e) {
        System.out.println("\nUSAGE: <infile>");
        System.out.println("WHERE:");
        System.out.println("   <infile> is the input file to decrypt");
        e.printStackTrace();
    }

    public static void main(String[] args){
        try {
            // Needs exactly one argument. Any exception prints usage with a stack trace and exits
            // with -1; success exits with 0.
            if ( args.length != 1 ) {
                throw new Exception("Provide the file to unzip.");
            }
            EpicFileUtil efu = new EpicFileUtil(args[0]);
            efu.unzip();
        } catch (Exception e) {
            usage(e);
            System.exit(-1);
        }
        System.exit(0);
    }
}
