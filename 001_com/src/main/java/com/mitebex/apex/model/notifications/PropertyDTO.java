package com.mitebex.apex.model.notifications;

import java.io.Serializable;

/**
 * A property of an event as the inbox reads it: its name, its value and the uuid it is stored under.
 */
public class PropertyDTO implements Serializable {

    private static final long serialVersionUID = -5172836490913772101L;

    private final String name;
    private final String value;
    private final String uuid;

    public PropertyDTO(String name, String value, String uuid) {
        this.name = name;
        this.value = value;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUuid() {
        return uuid;
    }
}
