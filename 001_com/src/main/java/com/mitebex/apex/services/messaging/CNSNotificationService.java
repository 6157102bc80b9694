package com.mitebex.apex.services.messaging;

import com.mitebex.apex.component.b2c.CommunicationStatus;
import com.mitebex.apex.model.engines.providers.CNSServiceProvider;
import com.quabelor.rest.CNSCreateNotificationForm;

import java.io.IOException;

/**
 * Service for processing CNS Event messages sent out of the main APEX.
 */
public interface CNSNotificationService {

    /**
     * This method will process the CNS event form sent to the provider specified in the notification service.
     *
     * @param notificationMessage the CNSCreateNotificationForm form to send
     * @param clientId the client id to use in this transport
     * @param apiKey the api key to use in this transport
     * @param cnsServiceProvider the CNS provider supplying the url and optional proxy url.
     *
     * @return communicationStatus Response.
     */
    CommunicationStatus processCNSEvent(CNSCreateNotificationForm notificationMessage, String clientId,
        String apiKey, CNSServiceProvider cnsServiceProvider) throws IOException;

}
