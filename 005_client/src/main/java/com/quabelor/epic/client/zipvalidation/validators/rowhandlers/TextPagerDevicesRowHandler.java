package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of text_pager_devices.csv.
 */
public class TextPagerDevicesRowHandler extends DeviceRowHandler {

    public TextPagerDevicesRowHandler() {
        super("text_pager_devices.csv");
    }
}
