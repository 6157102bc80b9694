/*
 * Holds the outbound-integration settings for delivering a message to a webhook endpoint: a
 * numeric endpoint id plus a path string. The constructor sets the operation to SEND_WEBHOOK, and
 * the overridden setter rejects any other value, so every instance keeps that operation from
 * construction on.
 */
package com.quabelor.model.integrations;

/**
 * This class provides integration-specific attributes required in order to
 * deliver a message to a webhook endpoint, identified by an endpoint id and
 * an optional path.
 */
public class SendWebhookIntegration extends OutboundIntegration {
    public static final String WEBHOOK_ENDPOINT = "webhookEndpoint";
    public static final String WEBHOOK_ENDPOINT_PATH = "webhookEndpointPath";
    public static final int PATH_MAX_CHARS = 2000;
    
    private static final long serialVersionUID = 1L;
    
    private Long endpointId;
    private String endpointPath;

	public Long getEndpointId() {
		return endpointId;
	}

	public void setEndpointId(Long endpointId) {
		this.endpointId = endpointId;
	}

	public String getEndpointPath() {
		return endpointPath;
	}

	public void setEndpointPath(String endpointPath) {
		this.endpointPath = endpointPath;
	}

	public SendWebhookIntegration() {
        this.operation = IntegrationOperation.SEND_WEBHOOK;
    }
    
    @Override
    public void setOperation(IntegrationOperation operation) {
        // A null operation also fails this check, and the message then reports "null" instead of
        // throwing on operation.name().
        if (operation != IntegrationOperation.SEND_WEBHOOK) {
            throw new IllegalArgumentException(String.format(
                    "Instances of SendWebhookIntegration may only have operation of "
                            + "SEND_WEBHOOK, %s given",
                    operation == null ? "null" : operation.name()));
        }
        this.operation = operation;
    }
    
}
