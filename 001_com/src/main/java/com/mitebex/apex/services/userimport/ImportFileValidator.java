package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.services.LogMessages;

/**
 * File-level checks that run before any row or header is looked at.
 */
class ImportFileValidator {
	
    /**
     * The maximum number of lines allowed in an Import Job.
     */
    private static final long MAX_LINES_PER_IMPORT = 10000L;

    private ImportFileReader file;
    private ImportErrorCollection errors;
    
    public ImportFileValidator(ImportFileReader file, ImportErrorCollection errors) {
        this.file = file;
        this.errors = errors;
    }

    /**
     * Ensure that the file doesn't have too many lines. Up to 3 lines beyond MAX_LINES_PER_IMPORT are allowed.
     * 
     * @return true if the line count does not exceed the max allowed
     */
    public boolean validateLineCount() {
    		// Allows three lines beyond the limit, e.g. a 10003-line file passes and a 10004-line
    		// file fails.
    		if (file.getLineCount() > MAX_LINES_PER_IMPORT + 3) {
                    String message = errors.formatMessage(LogMessages.JOB_EXCEEDS_MAX_LINES,MAX_LINES_PER_IMPORT);
                    // Row -1 marks an error that belongs to the whole file rather than one line.
                    errors.add(-1L, message, null, ErrorClassification.ERROR);
                    return false;
            }
            return true;
    }
    
    public boolean validateFileFormatVersion() {
        // Formatted up front so both failure paths record the same message.
        String error = errors.formatMessage(LogMessages.INVALID_IMPORT_JOB_VERSION);
        ImportFileReader.VersionNumber versionNumber = file.getVersionNumber();
        long row = file.getVersionHeaderLineNumber();
        if (versionNumber == null) {
            errors.add(row, error, null, ErrorClassification.ERROR);
            return false;
        } else {
            switch (versionNumber) {
                case VERSION_1_1:
                case VERSION_1_2:
                case VERSION_1_3:
                case VERSION_1_4:
                case VERSION_1_5:
                case VERSION_1_6:
                    return true;             
                // Any version not listed above, including newly added enum values, is rejected
                // until it is added here.
                default:
                    errors.add(row, error, null, ErrorClassification.ERROR);
                    return false;
                }
            }
        }
    
}
