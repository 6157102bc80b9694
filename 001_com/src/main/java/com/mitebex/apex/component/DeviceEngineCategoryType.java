package com.mitebex.apex.component;

/**
 * This enumeration describes the various categories of device engine type this device engine serves.
 */
public enum DeviceEngineCategoryType {
    /**
     * Categories of device engine served.
     */
    TEXT,
    SIP,
    BES,
    HTTP_CLIENT,
    APPLE_PUSH,
    VOICE;
}
