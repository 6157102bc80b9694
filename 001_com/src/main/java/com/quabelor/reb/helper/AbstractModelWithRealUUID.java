package com.quabelor.reb.helper;

import java.io.Serializable;
import java.util.UUID;

/**
 * A generic Object that can be used for entities keyed by a {@link java.util.UUID} and {@link java.io.Serializable}
 */
public abstract class AbstractModelWithRealUUID implements Serializable {

    private static final long serialVersionUID = 4417353604718396615L;

    private UUID uuid;

    protected AbstractModelWithRealUUID() {
        // Default constructor
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(final UUID uuid) {
        this.uuid = uuid;
    }

}
