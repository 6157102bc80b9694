/*
 * Lists the bridge types that can be selected for a setting.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;

public enum BridgeTypeSetting implements Serializable {
    QUABELOR_BRIDGES_ONLY,
    EXTERNAL_BRIDGES_ONLY,
    QUABELOR_AND_EXTERNAL_BRIDGES
}
