package com.quabelor.reb.services.reportstatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitebex.apex.component.hub.ape2.foundation.APMessage;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.apia.OutboundMessage;
import com.mitebex.apex.model.apia.OutboundMessageImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.apia.MessageService;
import com.mitebex.apex.services.apia.ServiceUtil;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.reportstatus.CallbackData;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.foundation.FoundationObject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A responsible class for putting a report back to IA without knowledge of the content of payload
 * except to flatten it into a map.
 *
 */
public class IaReportStatusSender extends FoundationObject {
    /**
     * Shared across instances; it serializes the flattened event properties map into one XML
     * token.
     */
    private static transient XStream xStream = new XStream(new PureJavaReflectionProvider());
    private static final String APPLICATIONS_DOMAIN_NAME = "applications";
    private static final String EVENT_PROPERTIES_TOKEN_KEY = "eventProperties";
    private static final String ADDITIONAL_TOKENS_TOKEN_KEY = "additionalTokens";
    private static final String PRIORITY_NORMAL = "normal";
    private final CallbackData model;
    private MessageService apiaMessageService;
    private IntegrationManagementService integrationManagementService;
    private EventService eventService;
    private final EventStatusCallbackErrorHandler errorHandler;

    public IaReportStatusSender(CallbackData model, EventStatusCallbackErrorHandler errorHandler) {
        this.model = model;
        this.errorHandler = errorHandler;
    }

    /**
     * Each failure is reported to the error handler once, then the method returns; success is
     * reported from sendBackToIAIndirectly.
     */
    public void doSend() {
        String reportDetail = model.getDetailInfo();

        String service = getServiceName();
        // getServiceName has already called handleError when it returns null, so this branch
        // reports a second error.
        if (service == null) {
            String error = "Service name could not be identified in "
                    + model.getCallback().getUrl();
            logInfo(LogMessages.ENQUEUE_TO_IA_FAILED, reportDetail, error);
            errorHandler.handleError(error);
            return;
        }
        String integrationAgentId = determineIntegrationAgentId(service, model.getIaId());
        // determineIntegrationAgentId may also have called handleError already before returning
        // null.
        if (integrationAgentId == null) {
            String error = "Integration agent could not be identified in "
                    + model.getCallback().getUrl();
            logInfo(LogMessages.ENQUEUE_TO_IA_FAILED, reportDetail, error);
            errorHandler.handleError(error);
            return;
        }
        try {
            sendBackToIAIndirectly(integrationAgentId, getFullServiceName(service),
                    getContent(model.getCallbackType()), apiaMessageService, eventService);
            logInfo(LogMessages.ENQUEUE_TO_IA_SUCCESSFUL, reportDetail);
        } catch (Exception ex) {
            logError(LogMessages.ENQUEUE_TO_IA_EXCEPTION, reportDetail, ex);
            errorHandler.handleException(ex);
        }
    }

    @SuppressWarnings("deprecation")
    private Map<String, String> getContent(CallbackType callbackType) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        JsonObject root = gson.toJsonTree(getModel()).getAsJsonObject();
        Map<String, String> tokens = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            String value;
            // The eventProperties array is merged into one map and sent as XML under
            // additionalTokens; a key repeated across entries keeps its last value.
            if (key.equals(EVENT_PROPERTIES_TOKEN_KEY) && entry.getValue().isJsonArray()) {
                Map<String, String> serializedMap = new HashMap<String, String>();
                for (JsonElement evprop : entry.getValue().getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> objentry : evprop.getAsJsonObject()
                            .entrySet()) {
                        if (objentry.getValue().isJsonPrimitive()) {
                            serializedMap.put(objentry.getKey(),
                                    objentry.getValue().getAsString());
                        } else {
                            serializedMap.put(objentry.getKey(), objentry.getValue().toString());
                        }
                    }
                }
                value = xStream.toXML(serializedMap);
                key = ADDITIONAL_TOKENS_TOKEN_KEY;
            } else if (entry.getValue().isJsonPrimitive()) {
                value = entry.getValue().getAsString();
            } else {
                // Objects and arrays become JSON text, and JsonNull becomes the string "null", so
                // no token value is ever null.
                value = entry.getValue().toString();
            }
            tokens.put(key, value);
        }

        // Added last, so it overrides any model field of the same name.
        tokens.put("quabelor_callback_type", callbackType.toString());
        return tokens;
    }

    /**
     * Although integration agent id is into the database, we should not be limited to communicate
     * with only integration agent that is established into the database.
     *
     * @param integrationAgentId the integration agent id that we are sending the report back to
     * @param serviceName the service name
     * @param tokens the collection of tokens to send
     * @param apiaMessageService the service to encode the message and send outbound
     * @param eventService the service to get event information from the event id
     */
    private void sendBackToIAIndirectly(String integrationAgentId, String serviceName,
            Map<String, String> tokens, MessageService apiaMessageService,
            EventService eventService) {
        // Reports success only after the message is queued; the queue gets the agent, service and
        // tokens, not a direct connection.
        if (integrationAgentId == null) {
            throw new AlarmPointNullArgumentException("integrationAgentId");
        }
        if (serviceName == null) {
            throw new AlarmPointNullArgumentException("serviceName");
        }
        Long eventId = model.getEventId();
        if (eventId == null) {
            throw new AlarmPointNullArgumentException("eventId");
        }

        OutboundMessage outMsg = new OutboundMessageImpl();
        outMsg.setAgentExternalId(integrationAgentId);
        outMsg.setDomain(ServiceUtil.getDomainFromServiceID(serviceName));
        outMsg.setName(ServiceUtil.getNameFromServiceID(serviceName));
        outMsg.setDomainService(serviceName);
        outMsg.setCompanyId(model.getOrgId());
        outMsg.setPriority(PRIORITY_NORMAL);
        APMessage apMessage = new APMessage();
        apMessage.setMethod("Send");

        // fill in the payload properties from the non-null tokens
        for (Map.Entry<String, String> reportStatusEntry: tokens.entrySet()) {
            if(reportStatusEntry.getKey() != null && reportStatusEntry.getValue() != null){
                apMessage.setDataTag(reportStatusEntry.getKey(), reportStatusEntry.getValue());
            }
        }

        apMessage.setDataTag("agent_application_id", integrationAgentId);
        apMessage.setDataTag("agent_client_id", serviceName);

        // find the event for the incident id. if it was not found, use a default incident id.
        String incidentId = "INCIDENT_ID-" + eventId;
        Event event = eventService.getEvent(eventId);
        if (event != null) {
            incidentId = event.getIncidentId();
        } else {
            logWarn(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.UNKNOWN_EVENT_EXCEPTION,
                    eventId);
        }
        apMessage.setDataTag("incident_id", incidentId);

        // rebuild must run after all data tags are set and before toString, so the XML includes
        // them.
        apMessage.rebuild();
        outMsg.setAPXML(apMessage.toString());
        apiaMessageService.enqueue(outMsg);
        errorHandler.handleSuccess(null);
    }

    /**
     * Guess the integration agent id by service name and integration agent id tied to the callback
     * generated
     * 
     * @param serviceName the name of the integration service
     * @param integrationAgentId the integration agent id from the callback; may be null or blank
     * @return the guessed integration agent id, or null if none could be determined.
     */
    private String determineIntegrationAgentId(String serviceName, String integrationAgentId) {
        // We try to guess the target agent based on service name and the integration agent id
        IntegrationService integService = integrationManagementService
                .getIntegrationService(serviceName, APPLICATIONS_DOMAIN_NAME, model.getOrgId());
        // A blank id is treated as absent, so "  " acts like null.
        if ((integrationAgentId != null) && (integrationAgentId.trim().isEmpty())) {
            integrationAgentId = null;
        }

        if (integService == null) {
            // If agent service not found, return the agent id we have
            // or error ahead
            if (integrationAgentId == null) {
                String error = "Unknown service name '" + serviceName
                        + "' in callback URI " + model.getCallback().getUrl();
                errorHandler.handleError(error);
                return null;
            }
            return integrationAgentId;
        }

        // otherwise, we have an integration service, let's check agent id
        List<IntegrationAgent> agents = integrationManagementService
                .getIntegrationAgentsForService(integService);
        IntegrationAgent targetAgent = null;
        // check if we can find the specific agent with specific id and active status
        for (IntegrationAgent agent : agents) {
            // The last active agent seen is kept as a fallback when none matches the requested id.
            if (agent.getStatus().equals(IntegrationAgentStatus.ACTIVE)) {
                targetAgent = agent;
                // if no specific id provided, return the first agent with active status
                if (integrationAgentId == null) {
                    return agent.getExternalIdentifier();
                }
                // Otherwise, we need to match the agent id
                else {
                    if (integrationAgentId.equals(agent.getExternalIdentifier())) {
                        return agent.getExternalIdentifier();
                    }
                    // no else. if match fails, we continue the loop looking at other agents
                }
            }
            // no else. agents that are not active are not our target
        } // end of for loop

        // Before error ahead, return any agent id we found by service
        // or otherwise, return the given agent id
        if (targetAgent != null) {
            // An active agent for the service takes priority over an unmatched requested id.
            return targetAgent.getExternalIdentifier();
        }
        // With no active agents, the requested id is still used so agents not registered in the
        // database can be reached.
        if (integrationAgentId != null) {
            return integrationAgentId;
        }

        // nothing to send to anybody, error ahead
        String error = "No active integration agents are registered for service '"
                + getFullServiceName(serviceName) + "'";
        errorHandler.handleError(error);
        return null;
    }

    private String getServiceName() {
        try {
            // The host part of the callback URI names the service; any parse failure is reported
            // and gives null.
            return model.getCallback().getURI().getHost();
        } catch (Exception e) {
            String error = "Service name could not be identified in "
                    + model.getCallback().getUrl();
            errorHandler.handleError(error);
            return null;
        }
    }

    private String getFullServiceName(String serviceName) {
        // For example "ops" becomes "applications|ops", the domain|name service id.
        return APPLICATIONS_DOMAIN_NAME + "|" + serviceName;
    }

    private CallbackData getModel() {
        return this.model;
    }

    public void setApiaMessageService(MessageService apiaMessageService) {
        this.apiaMessageService = apiaMessageService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public IntegrationManagementService getIntegrationManagementService() {
        return integrationManagementService;
    }

    public void setIntegrationManagementService(
            IntegrationManagementService integrationManagementService) {
        this.integrationManagementService = integrationManagementService;
    }
}
