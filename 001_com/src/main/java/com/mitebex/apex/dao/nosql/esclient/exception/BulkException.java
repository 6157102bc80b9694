package com.mitebex.apex.dao.nosql.esclient.exception;

import com.mitebex.apex.exceptions.AlarmPointException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception indicating that something failed in a bulk operation.
 */
public class BulkException extends AlarmPointException {

    private static final long serialVersionUID = -6156993307951289479L;

    private List<String> failedIds;

    public BulkException() {
    }

    public BulkException(String message) {
        super(message);
    }

    public BulkException(Throwable cause) {
        super(cause);
    }

    public BulkException(String message, Throwable cause) {
        super(message, cause);
    }

    public BulkException(String message, List<String> failedIds) {
        super(message);

        List<String> ids = new ArrayList<String>(failedIds.size());
        // copy so our internal list isn't mutated
        ids.addAll(failedIds);
        this.failedIds = ids;
    }

    /**
     * Ids of failed actions.
     */
    public List<String> getFailedIds() {
        return failedIds;
    }

}
