/*
 * Records a partial failure described either by a text or by an exception; each constructor sets
 * only one of the two and leaves the other null.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Map;

public class PartialFailureIncident extends AbstractIncident {
    private Exception exception;
    private String description;

    public PartialFailureIncident(final String externalKey,
            final Map<String, Object> details, final String description) {
        super(externalKey, details);
        this.setDescription(description);
    }

    public PartialFailureIncident(final String externalKey,
            final Map<String, Object> details, final Exception e) {
        super(externalKey, details);
        this.setException(e);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String getDescription() {
        // An unset description is replaced by an empty string and kept, so callers never get null,
        // even from the exception constructor.
        if (null == description) {
            description = new String();
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
