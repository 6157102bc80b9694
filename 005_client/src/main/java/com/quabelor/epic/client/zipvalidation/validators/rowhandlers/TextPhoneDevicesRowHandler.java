package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import java.util.Map;

/**
 * Checks the rows of text_phone_devices.csv: the phone number.
 */
public class TextPhoneDevicesRowHandler extends DeviceRowHandler {

    public TextPhoneDevicesRowHandler() {
        super("text_phone_devices.csv");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        super.checkRow(row, lineNum);
        checkPhoneNumber(row, lineNum);
    }
}
