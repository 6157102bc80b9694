package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import java.util.Map;

/**
 * Checks the rows of voice_devices.csv: the phone number.
 */
public class VoiceDevicesRowHandler extends DeviceRowHandler {

    public VoiceDevicesRowHandler() {
        super("voice_devices.csv");
    }

    @Override
    protected void checkRow(final Map<String, String> row, final int lineNum) {
        super.checkRow(row, lineNum);
        checkPhoneNumber(row, lineNum);
    }
}
