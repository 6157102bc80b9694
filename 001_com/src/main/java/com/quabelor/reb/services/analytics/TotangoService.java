package com.quabelor.reb.services.analytics;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.location.Organization;

import org.apache.http.NameValuePair;

/**
 * Tracks specific events in Totango.
 */
public interface TotangoService {

    /**
     * Performs a tracking call for a user login event. Requires that a Totango
     * service ID is set for the company.
     */
    void trackLoginEvent(Organization organization, Person user, SecurityAuditType type);

    /**
     * Performs a tracking call for a user response action. Requires that a
     * Totango service ID is set for the company.
     */
    void trackResponseEvent(Organization organization, Person user, String deviceType);

    /**
     * Posts to the Totango service with the given values. Logs any errors.
     */
    void sendHttpRequest(NameValuePair[] params, String action);
}
