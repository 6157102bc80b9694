/*
 * An Integration subclass for the inbound types; its constructor starts the type at
 * INBOUND_WEBHOOK.
 */
package com.quabelor.model.integrations;

public class InboundIntegration extends Integration {

    private static final long serialVersionUID = 1L;


    public InboundIntegration() {
        this.type = IntegrationType.INBOUND_WEBHOOK;
    }

}
