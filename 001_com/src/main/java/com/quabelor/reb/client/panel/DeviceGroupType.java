/*
 * Sorts device types into the MOBILE, VOICE and OTHER groups, plus ALL, which has no listed
 * members. Each constant returns its member list on demand, and getTypeByMember maps a device type
 * to a group.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DeviceGroupType {

    ALL("ALL"),
    MOBILE("MOBILE") {
        public List<DeviceType> getMemberDeviceTypes() {
            return Arrays.asList(DeviceType.ANDROID_PUSH, DeviceType.APPLE_PUSH, DeviceType.BLACKBERRY_PUSH, DeviceType.NUMERIC_PAGER, DeviceType.TEXT_PAGER, DeviceType.TEXT_PHONE);
        }
    },
    VOICE("VOICE") {
        public List<DeviceType> getMemberDeviceTypes() {
            return Arrays.asList(DeviceType.VOICE, DeviceType.VOICE_IVR);
        }
    },
    OTHER("OTHER") {
        public List<DeviceType> getMemberDeviceTypes() {
            return Arrays.asList(DeviceType.EMAIL, DeviceType.FAX, DeviceType.MS_TEAMS, DeviceType.SLACK);
        }
    };

    private String type;

    private DeviceGroupType(String type) {
        this.type = type;
    }

    /**
     * Default for ALL: a new empty list on each call; the other constants return fixed-size
     * Arrays.asList lists.
     */
    public List<DeviceType> getMemberDeviceTypes() {
        return new ArrayList<DeviceType>();
    }

    public String getType() {
        return type;
    }

    /**
     * Checks MOBILE and then VOICE, and falls back to OTHER for anything else, including null or
     * unlisted types; e.g. VOICE_IVR gives VOICE. ALL is never returned.
     */
    public static DeviceGroupType getTypeByMember(DeviceType member) {
        if (MOBILE.getMemberDeviceTypes().contains(member)) {
            return MOBILE;
        } else if (VOICE.getMemberDeviceTypes().contains(member)) {
            return VOICE;
        } else {
            return OTHER;
        }
    }
}
