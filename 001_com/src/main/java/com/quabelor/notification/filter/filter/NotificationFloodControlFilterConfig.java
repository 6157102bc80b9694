/*
 * Holds the flood-control settings read from one filter row's JSON config: window size in
 * milliseconds, allowed notification count, device types and filter conditions. A single shared
 * Jackson mapper fills the private fields through the getters it finds.
 */
package com.quabelor.notification.filter.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabelor.notification.filter.domain.DeviceType;

import java.io.IOException;
import java.util.List;

public class NotificationFloodControlFilterConfig {
    /**
     * Shared across all calls; a Jackson ObjectMapper can be reused by many threads once it is
     * configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private Long windowSizeMs;
    private Long numberOfNotifications;
    private List<DeviceType> deviceTypes;
    private List<String> filterConditions;

    /**
     * Keys that are missing leave their fields null, and unknown keys make readValue throw,
     * because of the mapper's default settings.
     */
    public static NotificationFloodControlFilterConfig fromJson(String json) throws IOException {
        return OBJECT_MAPPER.readValue(json, NotificationFloodControlFilterConfig.class);
    }

    public Long getWindowSizeMs() {
        return windowSizeMs;
    }

    public Long getNumberOfNotifications() {
        return numberOfNotifications;
    }

    public List<DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    public List<String> getFilterConditions() {
        return filterConditions;
    }
}
