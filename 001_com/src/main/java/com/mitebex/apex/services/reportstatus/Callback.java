package com.mitebex.apex.services.reportstatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.model.integrations.OutboundIntegration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * One callback target of an event: where a status, delivery, response, annotation, escalation or
 * targeting-failure report is sent, and how. Stored as JSON in the event's callbacks, one array
 * per {@link CallbackType}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Callback {

    /**
     * Shared mapper for the stored JSON; unknown members written by other builds are skipped.
     */
    static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Integration agent callbacks use this scheme; the host part names the agent service.
     */
    private static final String IA_SCHEME = "ia";

    /**
     * How the sender authenticates against the callback URL.
     */
    public enum AuthType {
        NONE,
        BASIC
    }

    private String url;

    private String authType;

    private String authUserName;

    private String authPassword;

    private String apiKey;

    private String senderId;

    private String flowTrace;

    private String iaId;

    private CallbackType triggerType;

    private String integrationName;

    private String integrationAgentServiceName;

    private IntegrationOperation operation;

    private UUID responseChoiceId;

    public Callback() {
    }

    /**
     * Builds the callback that starts an outbound integration: the report is posted to the given
     * URL, without basic authentication, carrying the given API key.
     *
     * @param integration the outbound integration the callback starts
     * @param apiKey the encrypted and encoded API key, may be null
     * @param url the URL that starts the integration
     * @return the callback
     */
    public static Callback from(OutboundIntegration integration, String apiKey, String url) {
        Callback callback = new Callback();
        callback.setUrl(url);
        callback.setAuthType(AuthType.NONE.toString());
        callback.setApiKey(apiKey);
        callback.setTriggerType(integration.getTriggeredBy());
        callback.setIntegrationName(integration.getName());
        if (integration.getResponseChoiceId() != null) {
            callback.setResponseChoiceId(UUID.fromString(integration.getResponseChoiceId().getUuid()));
        }
        return callback;
    }

    /**
     * Reads a JSON array of callbacks.
     *
     * @param json the JSON text of the array
     * @return the callbacks
     */
    public static Callback[] fromJsonList(String json) {
        try {
            return OBJECT_MAPPER.readValue(json, Callback[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the URL parsed as a URI
     * @throws URISyntaxException if the URL is not a valid URI
     */
    @JsonIgnore
    public URI getURI() throws URISyntaxException {
        return new URI(url);
    }

    /**
     * @return true when the URL's scheme is http or https
     * @throws URISyntaxException if the URL is not a valid URI
     */
    @JsonIgnore
    public boolean isHttpScheme() throws URISyntaxException {
        String scheme = getURI().getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * @return true when the URL addresses an integration agent service (ia://service)
     * @throws URISyntaxException if the URL is not a valid URI
     */
    @JsonIgnore
    public boolean isIaScheme() throws URISyntaxException {
        return IA_SCHEME.equalsIgnoreCase(getURI().getScheme());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFlowTrace() {
        return flowTrace;
    }

    public void setFlowTrace(String flowTrace) {
        this.flowTrace = flowTrace;
    }

    public String getIaId() {
        return iaId;
    }

    public void setIaId(String iaId) {
        this.iaId = iaId;
    }

    public CallbackType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(CallbackType triggerType) {
        this.triggerType = triggerType;
    }

    public String getIntegrationName() {
        return integrationName;
    }

    public void setIntegrationName(String integrationName) {
        this.integrationName = integrationName;
    }

    public String getIntegrationAgentServiceName() {
        return integrationAgentServiceName;
    }

    public void setIntegrationAgentServiceName(String integrationAgentServiceName) {
        this.integrationAgentServiceName = integrationAgentServiceName;
    }

    public IntegrationOperation getOperation() {
        return operation;
    }

    public void setOperation(IntegrationOperation operation) {
        this.operation = operation;
    }

    public UUID getResponseChoiceId() {
        return responseChoiceId;
    }

    public void setResponseChoiceId(UUID responseChoiceId) {
        this.responseChoiceId = responseChoiceId;
    }
}
