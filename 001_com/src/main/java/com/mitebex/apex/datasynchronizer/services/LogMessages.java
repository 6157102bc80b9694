/*
 * Log message templates for the synchronizer services; each constant stores its text, which is
 * read back through getLogMessage.
 */
package com.mitebex.apex.datasynchronizer.services;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
        BAD_MODEL_OBJECT("Invalid model object created."), 

        /**
         * Takes three positional arguments: the kind of object, the shared external key and the
         * one selected.
         */
        FOUND_MULTIPLE_DEVICES_FOR_EXTERNAL_KEY(
                "Found multiple {0} having EXTERNAL_KEY({1}). Selecting {2}.");

        private String logMessage;

        private LogMessages(String logMessage)
        {
                setLogMessage(logMessage);
        }

        public String getLogMessage()
        {
                return logMessage;
        }

        private void setLogMessage(String logMessage)
        {
                this.logMessage = logMessage;
        }
}
