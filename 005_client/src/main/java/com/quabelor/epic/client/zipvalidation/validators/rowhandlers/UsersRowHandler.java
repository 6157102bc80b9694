package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.validators.ErrorList;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the rows of users.csv: a unique target name, a known time zone and status.
 */
public class UsersRowHandler extends RowHandler {

    private final Set<String> targetNames = new HashSet<String>();

    public UsersRowHandler() {
        super("users.csv", "external_key");
    }

    @Override
    public void processHeaderRow(final String line) {
        super.processHeaderRow(line);
        targetNames.clear();
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        final String targetName = row.get("target_name");
        if (targetName != null && !targetName.isEmpty() && !targetNames.add(targetName.toLowerCase())) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT,
                    String.format("The TARGET_NAME '%s' is used by an earlier row.", targetName));
        }
        SitesRowHandler.checkTimeZone(this, row, lineNum);
        checkOneOf(row, "status", lineNum, "ACTIVE", "INACTIVE");
    }
}
