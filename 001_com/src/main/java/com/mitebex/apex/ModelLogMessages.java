/*
 * Holds a fixed set of log message templates for model-layer events: connection pool check-outs
 * and returns, script package and version validation failures, and configuration range checks.
 * Each constant carries one template string, set at construction and returned unchanged through
 * getLogMessage. Code written against the LogMessages interface can therefore read any of these
 * texts. Some templates contain numbered placeholders such as {0} and {1}, which stay in the
 * returned text.
 */
package com.mitebex.apex;

import com.mitebex.foundation.log.LogMessages;

public enum ModelLogMessages implements LogMessages
{   
    INVALID_ORG_ID("Attempt to get a orginaztion with a invalid id."),
    /**
     * {0} stands where the thread is named in this and the following connection messages.
     */
    OPENED_CONNECTION("Thread {0} got a connection from the pool."),
    CLOSED_CONNECTION("Thread {0} returned a connection to the pool."),
    /**
     * Takes two values in order: {0} for the thread and {1} for the elapsed milliseconds.
     */
    CLOSED_LONG_CONNECTION("Thread {0} returned a connection to the pool after {1} ms."),
    CLOSED_CONNECTION_LARGE_POOL("Thread {0} returned a connection to a strained pool.  " 
       + "There are {1} connections still checked out."),
    CLOSED_CONNECTION_NOT_CHECKEDOUT("Thread {0} returned a connection to the pool, but" 
       + " there is no record of it being checked out."),    
    NAME_TOO_LONG("Name cannot be longer than 100"),
    INVALID_SPACK_NAME("Attempt to get script package with null name."),
    INVALID_COMP_TYPE("Cannot compare to NULL component types."),
    DUPLICATE_SPACK_NAME("Found more than one script package with the name: {0}"),
    INVALID_SPACK("Cannot save a null package."),
    INVALID_UPDATE_SPACK("Cannot update a package with a null name."),
    INVALID_UPDATE_SPACK_1("Cannot update from a null package."),
    INVALID_UPDATE_SPACK_2("Attempt to update non-existant package: {0}"),
    INVALID_SAVE_SVER("Cannot save a null version."),
    INVALID_SAVE_SVER_1("Cannot save a version with a null package."),
    INVALID_SAVE_S("Cannot save a null script."),
    INVALID_SAVE_S_1("Cannot save a script with a null version."),
    INVALID_SPACK_V1("No Script Package found for version id: {0}"),
    TOO_MANY_SPACK("More than one script package associated to script package version id: {0}"),
    INVALID_DEF_VALUE("Default value expected but not configured for {0}"),
    INVALID_BAUD("Baud Rate cannot be less than 300"),
    INVALID_INTERVAL("Polling Interval cannot be less than 10"),
    INVALID_SIM("Sim PIN cannot be longer then 25"),
    INVALID_PPORT("Proxy Port cannot be smaller than 1 or larger than 65535"),
    INVALID_PLOGIN("Proxy Login cannot be longer then 25"),
    INVALID_PPASS("Proxy Password cannot be longer then 25"),
    INVALID_CH_NULL_VER("Attempt to check in null version."),
    INVALID_CH_PACK_VER("Attempt to check in version without a package."),
    INVALID_CH_NULL_SC("Attempt to check in version with null scripts."),
    INVALID_ADD_NULL_SPACK("Attempt to add or update null script package.");
   
    /* Instance */
    private String logMessage;

    /**
     * Runs once per constant when the enum is initialised, receiving that constant's literal.
     */
    ModelLogMessages(String logMessage)
    {
        setLogMessage(logMessage);
    }
    
    /**
     * Placeholders like {0} are still present in the string returned here.
     */
    @Override
    public String getLogMessage()
    {
        return logMessage;
    }
    
    private void setLogMessage(String logMessage)
    {
        this.logMessage = logMessage;
    }
}
