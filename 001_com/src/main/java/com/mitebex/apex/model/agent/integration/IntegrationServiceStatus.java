/*
 * Lists the states an integration service can be in and ranks them so that agent reports can be
 * combined, from ACTIVE as the best down to SHUTDOWN.
 */
package com.mitebex.apex.model.agent.integration;

import java.util.ArrayList;
import java.util.List;

public enum IntegrationServiceStatus {

    ACTIVE,
    SUSPENDED,
    INACTIVE,
    ERROR_ACTIVE,
    ERROR_INACTIVE,
    ERROR,
    SHUTDOWN,     // No agents reporting the service
    FAILED;       // Agent reports service as active but heartbeat is overdue

    /**
     * Ranking used by supercedes; ERROR_ACTIVE and ERROR_INACTIVE are not in it.
     */
    private static List<IntegrationServiceStatus> precedence;

    static {
        precedence = new ArrayList<IntegrationServiceStatus>();
        precedence.add(ACTIVE);
        precedence.add(SUSPENDED);
        precedence.add(ERROR);
        precedence.add(INACTIVE);
        precedence.add(FAILED);
        precedence.add(SHUTDOWN);
    }

    public boolean supercedes(IntegrationServiceStatus otherStatus) {
        // The lower index wins, e.g. SUSPENDED (1) supercedes ERROR (2).
        return precedence.indexOf(this) < precedence.indexOf(otherStatus);
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public boolean isActive() {
        return this.equals(ACTIVE);
    }

    public static IntegrationServiceStatus valueFromString(String enumString) {
        // Hyphens become underscores, so "ERROR-ACTIVE" yields ERROR_ACTIVE; unknown names throw
        // IllegalArgumentException.
        return valueOf(enumString.replaceAll("-", "_"));
    }

    public String getI18nName() {
        // E.g. FAILED gives the key INT_SVC_STATUS_FAILED.
        return "INT_SVC_STATUS_" + name();
    }

}
