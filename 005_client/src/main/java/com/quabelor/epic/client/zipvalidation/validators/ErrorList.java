package com.quabelor.epic.client.zipvalidation.validators;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Collects the problems that validation finds in a ZIP file, and reports them through log4j 1,
 * whose "errorAppender" on this package's logger writes them to the error report file.
 */
public enum ErrorList {
    INSTANCE;

    public enum Category {
        MISSING_FILE,
        ZIP_FILE_ERROR,
        MISSING_CONTENT,
        INVALID_CONTENT
    }

    private static final Logger LOGGER = Logger.getLogger(ErrorList.class);

    private final List<String> errors = new ArrayList<String>();

    /**
     * @param fileName the file the error is in
     * @param lineNum its line in that file, or null when the error is about the file as a whole
     */
    public synchronized void addError(final String fileName, final Integer lineNum, final Category category,
                                      final String message) {
        final StringBuilder error = new StringBuilder();
        error.append(category).append(": ").append(fileName);
        if (lineNum != null) {
            error.append(", line ").append(lineNum);
        }
        error.append(": ").append(message);
        errors.add(error.toString());
    }

    public synchronized int errorCount() {
        return errors.size();
    }

    /**
     * Reports every error found so far, then how many there are.
     */
    public synchronized void reportErrors() {
        for (String error : errors) {
            LOGGER.error(error);
        }
        if (errors.isEmpty()) {
            LOGGER.info("Validation found no errors.");
        } else {
            LOGGER.error(String.format("Validation found %d error(s).", errors.size()));
        }
    }
}
