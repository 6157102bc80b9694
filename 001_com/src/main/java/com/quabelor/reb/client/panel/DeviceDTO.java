package com.quabelor.reb.client.panel;

import java.io.Serializable;

/**
 * A device offered for playing or recording voice content, by its id.
 */
public class DeviceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public DeviceDTO() {
    }

    public long getId() {
        return id;
    }
}
