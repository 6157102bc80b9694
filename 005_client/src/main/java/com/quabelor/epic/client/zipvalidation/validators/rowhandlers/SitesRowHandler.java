package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.validators.ErrorList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Checks the rows of sites.csv: a known time zone and status.
 */
public class SitesRowHandler extends RowHandler {

    static final Set<String> TIME_ZONES = new HashSet<String>(Arrays.asList(TimeZone.getAvailableIDs()));

    public SitesRowHandler() {
        super("sites.csv", "external_key");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        checkTimeZone(this, row, lineNum);
        checkOneOf(row, "status", lineNum, "ACTIVE", "INACTIVE");
    }

    /**
     * Reports a non-empty TIME_ZONE that is not a time zone id, such as "America/Toronto".
     */
    static void checkTimeZone(final RowHandler handler, final Map<String, String> row, final int lineNum) {
        final String value = row.get("time_zone");
        if (value != null && !value.isEmpty() && !TIME_ZONES.contains(value)) {
            handler.addError(lineNum, ErrorList.Category.INVALID_CONTENT,
                    String.format("The value '%s' of column TIME_ZONE is not a known time zone.", value));
        }
    }
}
