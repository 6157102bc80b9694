package com.quabelor.model.integrations;

/**
 * This class provides integration-specific attributes required in order to
 * deliver a message to an Integration Agent endpoint.  This allows a script
 * to send its message via IA without having to know specifics of the endpoint,
 * such as hostname or connectivity constraints.
 *
 */
public class SendToIaIntegration extends OutboundIntegration {
    /**
     * Property key names for the agent and the service; the service key ends in "ServiceName"
     * while the field is integrationService.
     */
    public static final String INTEGRATION_AGENT_ID = "integrationAgentId";
    public static final String INTEGRATION_SERVICE_NAME = "integrationServiceName";
    
    private static final long serialVersionUID = 1L;
    
    private String integrationAgentId;
    private String integrationService;
    
    /**
     * The operation is fixed at construction and setOperation only accepts this same value, so
     * every instance stays SEND_TO_IA.
     */
    public SendToIaIntegration() {
        this.operation = IntegrationOperation.SEND_TO_IA;
    }
    
    @Override
    public void setOperation(IntegrationOperation operation) {
        // Any other operation, including null, is rejected so a subclass-typed instance cannot
        // describe a different kind of delivery.
        if (operation != IntegrationOperation.SEND_TO_IA) {
            throw new IllegalArgumentException(String.format(
                    "Instances of SendToIaIntegration may only have operation of "
                            + "SEND_TO_IA, %s given",
                    operation == null ? "null" : operation.name()));
        }
        this.operation = operation;
    }
    
    public String getIntegrationAgentId() {
        return integrationAgentId;
    }

    public void setIntegrationAgentId(String integrationAgentId) {
        this.integrationAgentId = integrationAgentId;
    }

    public String getIntegrationService() {
        return integrationService;
    }

    public void setIntegrationService(String integrationService) {
        this.integrationService = integrationService;
    }

}
