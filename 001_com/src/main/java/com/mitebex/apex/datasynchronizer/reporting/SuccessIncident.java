/*
 * Incident recording an item that synced without error, holding only its key and details.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Map;

public class SuccessIncident extends AbstractIncident {
    
    public SuccessIncident(String externalKey, Map<String, Object> details) {
        super(externalKey, details);
    }
}
