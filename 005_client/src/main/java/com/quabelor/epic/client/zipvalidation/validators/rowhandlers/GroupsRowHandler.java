/*
 * Validates rows of groups.csv, keyed on external_key, and adds a status check.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import java.util.Map;

/**
 * Checks the rows of groups.csv: a known status.
 */
public class GroupsRowHandler extends RowHandler {

    public GroupsRowHandler() {
        super("groups.csv", "external_key");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        // Case is ignored, so 'active' passes; an empty or absent status is not reported.
        checkOneOf(row, "status", lineNum, "ACTIVE", "INACTIVE");
    }
}
