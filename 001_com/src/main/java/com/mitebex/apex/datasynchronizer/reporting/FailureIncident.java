/*
 * Incident that also carries the exception behind a failed sync item, set at construction and
 * replaceable afterwards.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Map;

public class FailureIncident extends AbstractIncident {
    private Exception exception;
    
    public FailureIncident(String externalKey, Map<String, Object> details, Exception e) {
        super(externalKey, details);
        setException(e);
    }

    public Exception getException() {
        return exception;
    }
    public void setException(Exception failureException) {
        this.exception = failureException;
    }

}
