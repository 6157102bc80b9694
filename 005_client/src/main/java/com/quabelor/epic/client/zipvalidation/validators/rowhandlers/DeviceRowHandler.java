package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.validators.ErrorList;

import java.util.Map;

/**
 * The checks every device file shares: its order (sequence number) and delay are whole numbers.
 */
abstract class DeviceRowHandler extends RowHandler {

    DeviceRowHandler(final String csvFileName) {
        super(csvFileName, "external_key");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        checkNonNegativeInteger(row, "sequence_number", lineNum);
        checkNonNegativeInteger(row, "delay", lineNum);
    }

    /**
     * Reports a non-empty phone number with other characters than digits, spaces, dashes, dots,
     * brackets and a leading '+', or without a digit.
     */
    protected void checkPhoneNumber(final Map<String, String> row, final int lineNum) {
        final String value = row.get("phone_number");
        if (value != null && !value.isEmpty() && !value.matches("\\+?[0-9 ().-]*[0-9][0-9 ().-]*")) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT,
                    String.format("The value '%s' of column PHONE_NUMBER is not a phone number.", value));
        }
    }
}
