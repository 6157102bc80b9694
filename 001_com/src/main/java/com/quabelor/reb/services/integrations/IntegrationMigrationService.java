/*
 * Declares a service that loads a message panel by id and converts one of its legacy callbacks
 * into a list of outbound integrations not yet saved, and may throw ValidationException. Each
 * nested class wraps one kind of unsaved integration with the extra data it carries: the callback
 * type that triggers a run-script integration, or the endpoint for a webhook integration.
 */
package com.quabelor.reb.services.integrations;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.OutboundIntegration;
import com.quabelor.model.integrations.SendToIaIntegration;
import com.quabelor.model.integrations.SendWebhookIntegration;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelCallback;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;

public interface IntegrationMigrationService {
    MessagePanel getMessagePanel(long id);

    List<UnsavedIntegration> convertLegacyCallback(MessagePanel message, MessagePanelCallback callback) throws ValidationException;

    /**
     * Common view, so callers can take the integration from any variant without knowing which one
     * it is.
     */
    interface UnsavedIntegration {
        OutboundIntegration getIntegration();
    }

    /**
     * The only variant whose integration can be replaced after construction; its trigger type
     * stays fixed.
     */
    class UnsavedRunScriptIntegration implements UnsavedIntegration {
        private OutboundIntegration integration;
        private final CallbackType triggeredBy;

        /**
         * Package-private, as in the other variants, so only code in this package creates these
         * wrappers.
         */
        UnsavedRunScriptIntegration(OutboundIntegration integration, CallbackType triggeredBy) {
            this.integration = integration;
            this.triggeredBy = triggeredBy;
        }

        @Override
        public OutboundIntegration getIntegration() {
            return integration;
        }

        public void setIntegration(OutboundIntegration integration) {
            this.integration = integration;
        }

        public CallbackType getTriggeredBy() {
            return triggeredBy;
        }

    }

    class UnsavedSendToIaIntegration implements UnsavedIntegration {
        private final SendToIaIntegration integration;

        UnsavedSendToIaIntegration(SendToIaIntegration integration) {
            this.integration = integration;
        }

        @Override
        public OutboundIntegration getIntegration() {
            return integration;
        }
    }

    /**
     * Holds the endpoint apart from the integration; getIntegration returns only the integration,
     * and getEndpoint gives the endpoint.
     */
    class UnsavedSendWebhookIntegration implements UnsavedIntegration {
        private final SendWebhookIntegration integration;
        private final IntegrationEndpoint endpoint;

        UnsavedSendWebhookIntegration(SendWebhookIntegration integration, IntegrationEndpoint endpoint) {
            this.integration = integration;
            this.endpoint = endpoint;
        }

        @Override
        public OutboundIntegration getIntegration() {
            return integration;
        }

        public IntegrationEndpoint getEndpoint() {
            return endpoint;
        }
    }
}
