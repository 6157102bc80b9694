package com.quabelor.reb.services.analytics;

/**
 * Holds values shared by the Totango classes.
 */
public final class TotangoConstants {
    /**
     * The service ID was disabled. Treat any value of this as null.
     */
    public static final String SERVICE_ID_DISABLED = "NA";

    private TotangoConstants() {
        // no instances
    }
}
