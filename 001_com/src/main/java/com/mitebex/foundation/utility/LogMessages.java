package com.mitebex.foundation.utility;

/**
 * Log messages for this package.
 * @see com.mitebex.foundation.log
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages  {

    /**
     * {0} the string to be normalized
     * {1} the result of normalization
     */
    STRING_NORMALIZED("The string {0} was normalized to {1}."),
    /**
     * {0} the number of keys
     * {1} the number of values
     */
    CONSTANT_MAP_SIZE_MISMATCH("The number of keys {0} does not match the number of values {1}. There must be a one-one correspondence between keys and values."),
    /**
     * {0} the unrecognized constant
     * {1} the valid constants
     */
    UNRECOGNIZED_CONSTANT("The constant {0} is unrecognized. Valid values are {1}."),
    /**
     * {0} the first time zone
     * {1} the second time zone
     */
    DIFFERENT_TIMEZONES("Unable to compare times because the time zones are different: {0} and {1}."),
    /**
     * {0} the name of the directory
     */
    CANNOTLISTFILES("Unable to list files in directory: {0}"),
    /**
     * {0} the name of the file
     */
    CANNOTDELETEFILE("Unable to delete file: {0}"),
    /**
     * {0} the name of the directory
     */
    CANNOTDELETEDIR("Unable to delete directory: {0}"),
    /**
     * These two messages take no arguments.
     */
    KEY_NULLOBJECT("A null object was specified when a non-null object was expected."),
    KEY_EMPTYSTRING("An empty string was specified when a non-empty string was expected."),
    /**
     * {0} the name of the file or directory
     */
    KEY_PATHDOESNOTEXIST("<html>The following path was specified to a non-existant file or directory:<p>{0}</html>"),
    /**
     * {0} the name of the file
     */
    KEY_NOTFILEPATH("<html>The following path does not refer to an existing file:<p>{0}</html>"),
    /**
     * {0} the name of the directory
     */
    KEY_NOTDIRPATH("<html>The following path does not refer to an existing directory:<p>{0}</html>"),
    /**
     * {0} the name of the directory
     */
    KEY_DIRPATH("<html>The following path incorrectly refers to an existing directory:<p>{0}</html>"),
    /**
     * {0} the string that cannot be stored as an XML CDATA
     */
    KEY_INVALIDCDATA("<html>The value {0} cannot be stored as an XML CDATA<p>because it contains the substring \"]]\".</html>"),
    /**
     * {0} the offending int
     * {1} the minimum (inclusive) valid int
     * {2} the maximum (inclusive) valid int
     */
    KEY_OUTOFRANGE("<html>An invalid integer, {0,number,integer}, was specified.<p>The integer was expected to be in the closed range [{1,number,integer},{2,number,integer}].</html>"),
    /**
     * {0} the offending int
     */
    KEY_NOTPOSITIVE("<html>An invalid integer, {0,number,integer}, was specified.<p>The integer was expected to be positive.</html>"),
    /**
     * {0} the specified object
     */
    KEY_DOESNOTCONTAIN("<html>An object, {0}, was specified which cannot be found.</html>"),
    /**
     * {0} the specified object
     */
    KEY_ALREADYCONTAINS("<html>An object, {0}, was specified which already exists.</html>");

    /**
     * Each constant holds a pattern in MessageFormat style; {0}, {1} and {2} are filled by whoever
     * formats it, in the order given in that constant's comment.
     */
    private String logMessage;

    /**
     * Each constant's text is fixed at construction, and the setter is private, so the text never
     * changes afterwards.
     */
    private LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
