/*
 * Adds an address format check to the shared device checks for rows of email_devices.csv.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.validators.ErrorList;

import java.util.Map;

/**
 * Checks the rows of email_devices.csv: the address has a local part, an '@' and a domain.
 */
public class EmailDevicesRowHandler extends DeviceRowHandler {

    public EmailDevicesRowHandler() {
        super("email_devices.csv");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        // Runs the shared sequence number and delay checks first.
        super.checkRow(row, lineNum);
        final String value = row.get("email_address");
        // Missing or empty addresses are left to the required-column check; the pattern wants
        // exactly one '@' and no whitespace, so 'a@b' passes while 'a@b@c' and 'a b@c' fail.
        if (value != null && !value.isEmpty() && !value.matches("[^@\\s]+@[^@\\s]+")) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT,
                    String.format("The value '%s' of column EMAIL_ADDRESS is not an email address.", value));
        }
    }
}
