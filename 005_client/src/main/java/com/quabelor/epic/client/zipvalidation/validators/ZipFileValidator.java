/*
 * Validates an upload ZIP file on disk and reports whether it produced no errors. validateZipFile
 * opens the ZIP, requires a manifest.xml entry, and reads the manifest to learn which CSV files
 * are expected. Each expected entry it finds is passed to one shared CsvFileValidator; missing
 * required files are recorded as errors and missing optional ones are only logged. All problems go
 * to the ErrorList singleton, which validate then reports and counts. The log points the user to
 * the file of the errorAppender.
 */
package com.quabelor.epic.client.zipvalidation.validators;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.serialization.CSVFileSchema;
import com.quabelor.epic.serialization.Manifest;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class ZipFileValidator {
    
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ZipFileValidator.class);
    /**
     * Resolved once when the class loads: the errorAppender registered on the parent of this
     * class's log4j logger, cast to FileAppender so its file path can be shown to the user.
     */
    private static final FileAppender APPENDER = (FileAppender) Logger.getLogger(ZipFileValidator.class).getParent().getAppender("errorAppender");

    /**
     * Returns true when ErrorList.errorCount is zero after reportErrors has run.
     */
    public boolean validate(final String zipFilePath) {
        validateZipFile(zipFilePath);
        
        ErrorList.INSTANCE.reportErrors();
        
        return  ErrorList.INSTANCE.errorCount() == 0;
    }

    private void validateZipFile(final String filename) {

        ZipFile zipFile = null;
        long startTime = new Date().getTime();
        
        try {
            zipFile = new ZipFile(filename);
            
            LOGGER.info(String.format("Validating %s", filename));
            
            CsvFileValidator csvFileValidator = new CsvFileValidator(zipFile);
            
            // Entry names are matched ignoring case, so MANIFEST.XML also counts.
            final ZipEntry manifestEntry = findZipEntryIgnoreCase(zipFile, "manifest.xml");
            
            // there should always be a manifest.xml file
            if (manifestEntry == null) {
                ErrorList.INSTANCE.addError(filename, null, 
                        ErrorList.Category.MISSING_FILE, 
                        String.format("The %s file does not contain the required entry %s.",
                        zipFile.getName(), "manifest.xml"));
                // Without a manifest the expected CSV files are unknown, so validation stops here
                // after pointing to the report file.
                LOGGER.info("The error report file is available at " + APPENDER.getFile());
                return;
            }
            
            final Manifest manifest = new Manifest(zipFile.getInputStream(manifestEntry));
            
            // validate each expected csv entry
            for (String schemaEntryName : CSVFileSchema.getValidCSVFiles(manifest)) {
                
                // The manifest decides which CSV names are expected. Each is looked up ignoring
                // case, and only entries that are found get read.
                ZipEntry zipEntry = findZipEntryIgnoreCase(zipFile, schemaEntryName);
                
                if (zipEntry != null) {
                    csvFileValidator.validate(zipEntry);
                } else {
                    if (CSVFileSchema.isCSVFileOptional(schemaEntryName)) {
                        LOGGER.info("Did not find " + schemaEntryName + ". Continuing validation.");
                    } else {
                        ErrorList.INSTANCE.addError(filename, null, 
                            ErrorList.Category.MISSING_FILE, 
                            String.format("The %s file does not contain the required entry %s.",
                            zipFile.getName(), schemaEntryName.toUpperCase()));
                    }
                }
            }
            
            // Milliseconds are divided as floats and shown with two decimals, so 1234 ms prints as
            // 1.23.
            final String elapsedTimeSeconds = 
                String.format("%.2f", (new Date().getTime() - startTime) / 1000.0f);
            
            LOGGER.info(String.format("Finished validating %s in %s seconds.",
               filename, elapsedTimeSeconds));

            // ensure error log message is displayed last
            LOGGER.info("The error report file is available at " + APPENDER.getFile());
            
        } catch (IOException ioe) {
            // An unreadable ZIP or entry is logged with its stack trace and recorded as one ZIP
            // error, so validate returns false. Errors already added for earlier entries stay in
            // the list.
            LOGGER.error("Exception while validating zip file: ", ioe);
            ErrorList.INSTANCE.addError(filename, null, ErrorList.Category.ZIP_FILE_ERROR,  "Could not read ZIP file.");
            LOGGER.info("The error report file is available at " + APPENDER.getFile());
        } finally {
            // Close failures are swallowed so they cannot replace the validation result.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }
    
    /**
     * Linear scan that returns the first entry whose name equals entryName ignoring case, or null
     * when none does. It runs once for the manifest and once per expected file.
     */
    private ZipEntry findZipEntryIgnoreCase(final ZipFile zipFile, final String entryName) {
        
        ZipEntry result = null;
        
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipEntries.nextElement();
            if (zipEntry.getName().equalsIgnoreCase(entryName)) {
                result = zipEntry;
                break;
            }
        }
        
        return result;
    }
}
