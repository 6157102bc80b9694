package com.quabelor.notification.filter.domain;

/**
 * Types of device that a notification filter may be configured to track (named in the filter
 * configurations stored as JSON).
 */
public enum DeviceType {
    ANDROID_PUSH,
    APPLE_PUSH,
    BLACKBERRY_PUSH,
    TEXT_PHONE,
    VOICE
}
