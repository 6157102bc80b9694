/*
 * Stores an uploaded import as a single-entry ZIP, either on the local file system or in remote
 * storage. write accepts either a ZIP or raw bytes. It marks the buffered input so that, when no
 * ZIP entry is found, it can rewind and zip the raw bytes instead. In both cases the content is
 * rebuilt in memory as one entry named zipContentFilename and then written to outputFilename. The
 * return value is the written size for local files, or whatever the remote upload returns.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Saves import files as ZIP archives, either to the local file system or to remote storage.
 */
public class ImportFileWriter {
    /**
     * Used both as the input buffer size and as the mark limit, so the ZIP probe must consume no
     * more than this many bytes for reset to work.
     */
    private static final int BUFFER_SIZE = 4096;
    private final CompanyConstantService companyConstantService;
    private final GcsService gcsService;
    private final Organization organization;
    private final String outputFilename;
    private final String zipContentFilename;
    private final boolean toGcs;

    public ImportFileWriter(String outputFilename, String zipContentFilename, GcsService gcsService, CompanyConstantService companyConstantService,
                            Organization organization, boolean toGcs) {
        this.companyConstantService = companyConstantService;
        this.gcsService = gcsService;
        this.organization = organization;
        this.outputFilename = outputFilename;
        this.zipContentFilename = zipContentFilename;
        this.toGcs = toGcs;
    }

    public long write(InputStream content) throws IOException {
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(content, BUFFER_SIZE);) {
            // Marks the start so the input can be rewound if it turns out not to be a ZIP.
            bufferedInputStream.mark(BUFFER_SIZE);
            ByteArrayOutputStream baos = null;
            try (ZipInputStream zippedInput = new ZipInputStream(bufferedInputStream)) {
                ZipEntry zipEntry = zippedInput.getNextEntry();

                if (zipEntry == null) {
                    // If zippedInput isn't a valid ZIP file, reset and create a ZIP file
                    bufferedInputStream.reset();
                    baos = compressData(bufferedInputStream);

                } else {
                    // The entry is repacked under zipContentFilename whatever name it had in the
                    // uploaded archive.
                    baos = compressData(zippedInput);

                    zippedInput.closeEntry();
                    // A second entry is detected only after the first has been fully copied; the
                    // exception discards that work.
                    if (zippedInput.getNextEntry() != null) {
                        // ZIP files with multiple entries are not supported
                        throw new AlarmPointRuntimeException("INVALID_ZIP_MULTIPLE_FILES");
                    }
                }

                return saveZippedContent(baos);
            } finally {
                // Runs on success and on failure, including the multiple-entry exception.
                ExceptionUtility.close(baos);
            }
        }
    }

    private long saveZippedContent(ByteArrayOutputStream baos) throws IOException {
        if (toGcs) {
            return doSaveZippedContentGcs(baos);
        } else {
            return doSaveZippedContentLocal(baos);
        }
    }

    /**
     * Holds the whole compressed archive in memory. Because the finally block closes the ZIP
     * stream before the caller sees baos, the archive is complete when it is saved.
     */
    private ByteArrayOutputStream compressData(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream outStream = new ZipOutputStream(baos);
        try {
            outStream.putNextEntry(new ZipEntry(zipContentFilename));

            IOUtils.copyLarge(inputStream, outStream);

            return baos;
        } finally {
            IOUtils.closeQuietly(outStream);
        }
    }

    private long doSaveZippedContentLocal(ByteArrayOutputStream baos) throws IOException {
        File file = new File(outputFilename);
        File parentFile = file.getParentFile();

        // A bare file name with no parent directory, or a parent that can't be created, raises
        // FailedToCreateFolderException; its path is null in the first case.
        if ((parentFile == null) ||
                (!(parentFile.exists()) && !(parentFile.mkdirs()))) {
            String path = (parentFile == null) ? null : parentFile.getAbsolutePath();
            throw new ImportFileWriter.FailedToCreateFolderException(
                    "Failed to create upload folder " + path, path);
        }

        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFilename))) {
            bufferedOutputStream.write(baos.toByteArray());

            // The returned count is the size of the compressed archive.
            return baos.size();
        }
    }

    private long doSaveZippedContentGcs(ByteArrayOutputStream baos) throws IOException {
        // The storage target is chosen from the company constants and the organization passed to
        // the constructor.
        RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new UploadsStorageConfigResolver(companyConstantService, organization));

        try (InputStream is = new ByteArrayInputStream(baos.toByteArray())) {
            return remoteStorageServiceFactory.upload(Paths.get(outputFilename), is);
        }
    }

    /**
     * Exception thrown when the attempt to create a folder to hold imported data files fails.
     */
    public static class FailedToCreateFolderException extends IOException implements ImportFileException {
        private static final long serialVersionUID = 1L;
        private String folderPath;

        public FailedToCreateFolderException(String message, String folder) {
            super(message);
            this.folderPath = folder;
        }

        public String getFolderPath() {
            return folderPath;
        }
    }
}
