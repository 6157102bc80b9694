package com.mitebex.apex.services;

import java.io.Serializable;

/**
 * The count of one operation on one kind of item in an import job, e.g. 12 "person" items
 * added.
 */
public class ImportResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String operation;
    private final String itemType;
    private final long count;

    public ImportResult(String operation, String itemType, long count) {
        this.operation = operation;
        this.itemType = itemType;
        this.count = count;
    }

    public String getOperation() {
        return operation;
    }

    public String getItemType() {
        return itemType;
    }

    public long getCount() {
        return count;
    }
}
