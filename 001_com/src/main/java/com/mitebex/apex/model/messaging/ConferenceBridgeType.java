package com.mitebex.apex.model.messaging;

import java.io.Serializable;

/*
 * Constants for the type of conference to create.
 *
 */
public enum ConferenceBridgeType implements Serializable {
    // A conference bridge is not used
    NONE,

    // A conference bridge provided by quabeLor is used
    QUABELOR_BRIDGE,

    // A conference bridge not provided by quabeLor is used
    EXTERNAL_BRIDGE
}
