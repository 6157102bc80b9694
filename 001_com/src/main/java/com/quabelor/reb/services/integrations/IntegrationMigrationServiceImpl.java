package com.quabelor.reb.services.integrations;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.quabelor.model.integrations.AuthenticationType;
import com.quabelor.model.integrations.Integration;
import com.quabelor.model.integrations.IntegrationCreatedBy;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationEndpointType;
import com.quabelor.model.integrations.IntegrationEnvironment;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.model.integrations.OutboundIntegration;
import com.quabelor.model.integrations.SendToIaIntegration;
import com.quabelor.model.integrations.SendWebhookIntegration;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelCallback;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.panel.MessagePanelService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Default implementation of {@link IntegrationMigrationService}.
 */
class IntegrationMigrationServiceImpl implements IntegrationMigrationService {
    private MessagePanelService messagePanelService;
    private IntegrationService integrationService;
    private IntegrationServerSideValidator validator;

    /**
     * Sets the {@linkplain MessagePanelService} that this instance will use for all data retrieval.
     *
     * @param messagePanelService A non-null {@linkplain MessagePanelService}. Set this property to make use of
     *                            {@linkplain #getMessagePanel(long)}.
     */
    public void setMessagePanelService(MessagePanelService messagePanelService) {
        this.messagePanelService = messagePanelService;
    }

    /**
     * Gets the {@linkplain MessagePanelService} backing this instance.
     *
     * @return A {@linkplain MessagePanelService} instance, or {@code null} if none has been set yet.
     */
    public MessagePanelService getMessagePanelService() {
        return this.messagePanelService;
    }

    /**
     * Sets the {@linkplain IntegrationService} that this instance will use for all data retrieval.
     *
     * @param integrationService A non-null {@linkplain IntegrationService}.
     */
    public void setIntegrationService(IntegrationService integrationService) {
        this.integrationService = integrationService;
    }

    /**
     * Gets the active {@linkplain IntegrationService} instance.
     *
     * @return A {@linkplain IntegrationService} instance, or {@code null} if none has been set yet.
     */
    public IntegrationService getIntegrationService() {
        return this.integrationService;
    }


    /**
     * Gets (and lazy-loads, if necessary) the active {@linkplain IntegrationServerSideValidator}.
     *
     * @return A non-null {@linkplain IntegrationServerSideValidator}.
     * @throws IllegalStateException If {@linkplain #getIntegrationService()} hasn't been initialized yet.
     */
    private IntegrationServerSideValidator getValidator() {
        if (this.validator != null) {
            return this.validator;
        }

        if (this.integrationService == null) {
            throw new IllegalStateException("Cannot get the IntegrationValidator without first setting the "
                    + "IntegrationService instance. Has the IntegrationMigrationService been properly initiated?");
        }

        // The validator is created once and cached, and it keeps the service given at that time.
        // Setting a different service later does not reach the cached validator.
        this.validator = new IntegrationServerSideValidator(this.integrationService);
        return this.validator;
    }

    @Override
    public MessagePanel getMessagePanel(long messagePanelId) {
        return this.messagePanelService.retrieveMessagePanelById(messagePanelId);
    }

    @Override
    @Nonnull
    public List<UnsavedIntegration> convertLegacyCallback(@Nonnull MessagePanel form, @Nonnull MessagePanelCallback callbacks)
            throws ValidationException {
        Assert.notNull(form, "form must not be null");
        Assert.notNull(callbacks, "callbacks must not be null");

        MessagePanelCallback.Entry statusCallback = callbacks.getStatusCallback();
        MessagePanelCallback.Entry responseCallback = callbacks.getResponseCallback();
        MessagePanelCallback.Entry deliveryCallback = callbacks.getDeliveryStatusCallback();
        List<UnsavedIntegration> results = new ArrayList<>();

        UnsavedIntegration statusIntegration = convertLegacyCallbackEntry(form, statusCallback);
        if (statusIntegration != null) {
            results.add(statusIntegration);
        }

        UnsavedIntegration deliveryIntegration = convertLegacyCallbackEntry(form, deliveryCallback);
        if (deliveryIntegration != null) {
            results.add(deliveryIntegration);
        }

        UnsavedIntegration responseIntegration = convertLegacyCallbackEntry(form, responseCallback);
        if (responseIntegration != null) {
            results.add(responseIntegration);
        }

        // Run Script results can share one targeted integration, so this step gives each converted
        // trigger its own integration or sets the trigger on the shared one. Results are ordered
        // status, delivery, response, and that order decides which trigger the shared integration
        // gets first.
        mergeIntegrationBuilderIntegrations(results);

        return results;
    }

    /**
     * Converts a single {@linkplain com.quabelor.reb.client.panel.MessagePanelCallback.Entry} instance.
     *
     * @param form     the {@linkplain MessagePanel} to which the Callback Entry belongs.
     * @param callback A {@linkplain com.quabelor.reb.client.panel.MessagePanelCallback.Entry}, possibly {@code null}.
     * @return An {@linkplain UnsavedIntegration} instance, or {@code null} if unable to convert.
     */
    @Nullable
    private UnsavedIntegration convertLegacyCallbackEntry(MessagePanel form, MessagePanelCallback.Entry callback)
            throws ValidationException {
        if (callback == null || callback.getCallbackProtocol() == null) {
            return null;
        }
        switch (callback.getCallbackProtocol()) {
            case HTTP:
                return convertToSendWebhookIntegration(form, callback);
            case IA:
                return convertToSendToIaIntegration(form, callback);
            case WEBHOOK:
                return convertToRunScriptIntegration(form, callback);
            default:
                return null;
        }
    }

    /**
     * Generates a Send Webhook integration from a {@linkplain com.quabelor.reb.client.panel.MessagePanelCallback.Entry}
     * if that callback is configured for Outbound Integration (i.e. HTTP type callback).
     *
     * @param form          The {@linkplain MessagePanel} that the {@code callbackEntry} belongs to.
     * @param callbackEntry The Callback Entry to convert.
     * @return The Callback Entry converted to a Send Webhook {@linkplain UnsavedSendWebhookIntegration}, or {@code null}
     * when {@code callbackEntry} has no URL.
     * @throws NullPointerException     Thrown when {@linkplain #getIntegrationService()} returns null.
     * @throws IllegalArgumentException Thrown when either of the {@code @Nonnull} parameters are {@code null}.
     * @throws ValidationException      Thrown when the generated Send Webhook fails validation.
     */
    @Nullable
    private UnsavedSendWebhookIntegration convertToSendWebhookIntegration(@Nonnull MessagePanel form,
                                                                          @Nonnull MessagePanelCallback.Entry callbackEntry) throws ValidationException {
        // This check comes before the argument asserts because the password encryption and the
        // name lookups below need the service.
        if (this.integrationService == null) {
            throw new NullPointerException("integrationService must not be null");
        }

        Assert.notNull(form, "form must not be null");
        Assert.notNull(callbackEntry, "callbackEntry must not be null");

        // Integration Endpoint requires a non-null URL.
        if (callbackEntry.getUrl() == null) {
            return null;
        }

        // Construct the endpoint.
        IntegrationEndpoint endpoint = new IntegrationEndpoint();
        endpoint.setName(buildUniqueEndpointName(form, callbackEntry));
        endpoint.setUrl(callbackEntry.getUrl());
        endpoint.setApplicationId(form.getApplicationId());
        if (callbackEntry.isAuthenticationEnabled()) {
            endpoint.setAuthType(AuthenticationType.BASIC);
            endpoint.setUsername(callbackEntry.getUsername());
            // The password is stored in its encrypted form. It is set only when authentication is
            // enabled; otherwise the endpoint keeps its default auth type and has no credentials.
            endpoint.setPassword(this.integrationService.encryptPassword(callbackEntry.getPassword()));
        }
        endpoint.setType(IntegrationEndpointType.EXTERNAL);

        // Construct the Send Webhook only once we know we can create the endpoint.
        SendWebhookIntegration integration = new SendWebhookIntegration();
        integration.setOperation(IntegrationOperation.SEND_WEBHOOK);
        integration.setExecutionEnvironment(IntegrationEnvironment.HOSTED);
        populateBaseIntegrationProperties(integration, form, callbackEntry);

        // Perform validation.
        ValidationResults validIntegration = this.getValidator().validateIntegration(integration);
        if (validIntegration.hasErrors()) {
            throw new ValidationException(validIntegration);
        }
        return new UnsavedSendWebhookIntegration(integration, endpoint);
    }

    /**
     * Generates a Send to IA integration from a {@linkplain com.quabelor.reb.client.panel.MessagePanelCallback.Entry}
     * if that callback is configured for IA integration.
     *
     * @param form          The {@linkplain MessagePanel} that the {@code callbackEntry} belongs to.
     * @param callbackEntry The Callback Entry to convert.
     * @return The Callback Entry converted to a Send to IA {@linkplain UnsavedSendToIaIntegration}, or {@code null}
     * when {@code callbackEntry} has no URL.
     * @throws IllegalArgumentException Thrown when either of the {@code @Nonnull} parameters are {@code null}.
     * @throws IllegalStateException    Thrown when this instance cannot initialize its
     *                                  {@linkplain IntegrationServerSideValidator} instance, which happens when
     *                                  {@linkplain #getIntegrationService()} returns null.
     * @throws ValidationException      Thrown when the generated Send to IA integration fails validation.
     */
    @Nullable
    private UnsavedSendToIaIntegration convertToSendToIaIntegration(@Nonnull MessagePanel form,
                                                                    @Nonnull MessagePanelCallback.Entry callbackEntry) throws ValidationException {
        Assert.notNull(form, "form must not be null");
        Assert.notNull(callbackEntry, "callbackEntry must not be null");

        // URL is required to use an IA Integration.
        if (callbackEntry.getUrl() == null) {
            return null;
        }

        SendToIaIntegration integration = new SendToIaIntegration();
        // IA integrations run on premise, while Send Webhook integrations and copied Run Scripts
        // run hosted.
        integration.setExecutionEnvironment(IntegrationEnvironment.ONPREMISE);
        integration.setOperation(IntegrationOperation.SEND_TO_IA);
        populateBaseIntegrationProperties(integration, form, callbackEntry);

        // Strip the ia protocol from the URI before setting it.
        integration.setIntegrationService(callbackEntry.getUrl().replaceAll("(?i)^ia://", ""));
        integration.setIntegrationAgentId(callbackEntry.getIaId());

        // Ensure that the newly generated Integration passes server-side validation.
        ValidationResults validIntegration = this.getValidator().validateIntegration(integration);
        if (validIntegration.hasErrors()) {
            throw new ValidationException(validIntegration);
        }
        return new UnsavedSendToIaIntegration(integration);
    }

    /**
     * Converts a {@linkplain com.quabelor.reb.client.panel.MessagePanelCallback.Entry} instance created from Integration
     * Builder into a Run Script wrapped in a {@linkplain UnsavedRunScriptIntegration} instance.
     *
     * @param form          The {@linkplain MessagePanel} that {@code callbackEntry} belongs to.
     * @param callbackEntry The Callback Entry to convert.
     * @return An {@linkplain UnsavedRunScriptIntegration} instance, or {@code null} if {@code callbackEntry} has a
     * null Integration ID, or targets a non-existent integration.
     * @throws IllegalArgumentException Thrown when either parameter is null.
     * @throws ClassCastException       Thrown when the targeted integration is not an {@linkplain OutboundIntegration}.
     */
    @Nullable
    private UnsavedRunScriptIntegration convertToRunScriptIntegration(@Nonnull MessagePanel form,
                                                                      @Nonnull MessagePanelCallback.Entry callbackEntry) {
        Assert.notNull(form, "form must not be null");
        Assert.notNull(callbackEntry, "callbackEntry must not be null");

        Long integrationId = callbackEntry.getIntegrationId();
        if (integrationId == null) {
            return null;
        }
        // This path uses integrationService directly, so a service that was never set gives a
        // NullPointerException here rather than the IllegalStateException from getValidator. No
        // validation is run on this path.
        Integration existingIntegration = this.integrationService.getIntegrationById(integrationId);

        if (existingIntegration == null) {
            return null;
        }
        // Non-outbound integrations are rejected outright instead of being skipped like missing
        // ones, which aborts the whole conversion.
        if (!(existingIntegration instanceof OutboundIntegration)) {
            throw new ClassCastException("Cannot create an OutboundIntegration from an instance of "
                    + existingIntegration.getClass().getSimpleName());
        }

        OutboundIntegration integration = (OutboundIntegration) existingIntegration;
        return new UnsavedRunScriptIntegration(integration, callbackEntry.getCallbackType());
    }

    /**
     * Populates all properties of {@code integration} that are applicable across all
     * outbound integration types.
     *
     * @param integration   The non-null integration to initialize.
     * @param form          The non-null form from which the Callback Entry originates.
     * @param callbackEntry The non-null callback entry to convert.
     */
    private void populateBaseIntegrationProperties(OutboundIntegration integration, MessagePanel form,
                                                   MessagePanelCallback.Entry callbackEntry) {
        // The operation must already be set because mainMethod is derived from its enum name, for
        // example SEND_WEBHOOK becomes "SEND_WEBHOOK".
        if (integration.getOperation() == null) {
            throw new IllegalStateException("Integration Operation must be non-null before base properties can"
                    + " be initialized");
        }

        integration.setTriggeredBy(callbackEntry.getCallbackType());
        // Each conversion gets a new random UUID, so converting the same callback twice yields two
        // distinct integrations.
        integration.setUuid(UUID.randomUUID());
        integration.setApplicationId(form.getApplicationId());
        integration.setName(buildUniqueIntegrationName(form, callbackEntry));
        // A blank form UUID leaves the default form unset. A non-blank value that is not a valid
        // UUID makes UUID.fromString throw IllegalArgumentException.
        integration.setDefaultFormUuid(StringUtils.isBlank(form.getUuid()) ? null : UUID.fromString(form.getUuid()));
        integration.setMainMethod(integration.getOperation().name());
        integration.setCreatedBy(IntegrationCreatedBy.IB);
        integration.setDeployed(true);
    }

    /**
     * Builds an integration name by appending an applicable "pretty name" for the Callback Entry's trigger to the Message
     * Panel name.
     *
     * @param form     A non-null {@linkplain MessagePanel}.
     * @param callback A non-null {@linkplain MessagePanelCallback.Entry}.
     * @return The generated name.
     */
    private String buildIntegrationName(MessagePanel form, MessagePanelCallback.Entry callback) {
        return String.format("%s %s", form.getName(), callbackTypeToPrettyString(callback.getCallbackType()));
    }

    /**
     * Builds a name for an integration generated out of a Callback Entry that is unique among any existing Integration
     * with the same name in the application.
     *
     * @param form     A non-null {@linkplain MessagePanel}.
     * @param callback A non-null {@linkplain MessagePanelCallback.Entry}.
     * @return The generated name.
     */
    private String buildUniqueIntegrationName(MessagePanel form, MessagePanelCallback.Entry callback) {
        return buildUniqueIntegrationName(buildIntegrationName(form, callback), form.getApplicationId());
    }

    /**
     * This method determines a unique integration name based on the {@code baseName}
     * {@code applicationId} supplied.
     * <p>
     * It takes the {@code baseName} and tries it against the {@code integrationService}.  If it already exists then it gets
     * a suffix (starting at 2) appended to the end.  It repeats this process until a free name/number combo is found up to
     * 100 iterations.
     * <p>
     * We are starting at 2 because the expectation is if there isn't an exact match on the base name then this is the
     * original integration.
     * <p>
     * If we get to 100 tries, we just give up and use the base name.
     *
     * @param baseName      The base name to start from
     * @param applicationId The application id to check against.
     * @return The unique integration name in the application.
     */
    private String buildUniqueIntegrationName(String baseName, long applicationId) {
        // The bare base name is tried first. Suffixes start at " 2", so the names run "X", "X 2",
        // "X 3" … "X 100". If all 100 are taken, the base name is returned even though it is known
        // to exist, and server-side validation may then reject it as NAME_ALREADY_IN_USE.
        for (int tries = 1; tries <= 100; tries++) {

            String name = baseName;
            if (tries > 1) {
                name = baseName + " " + tries;
            }
            if (!this.integrationService.doesIntegrationNameExist(name, applicationId)) {
                return name;
            }
        }

        return baseName;

    }

    /**
     * Builds a name for an endpoint generated out of a Callback Entry that is unique among any existing Integration Endpoint
     * with the same name in the application.
     *
     * @param form     A non-null {@linkplain MessagePanel} that {@code callback} belongs to.
     * @param callback A non-null {@linkplain MessagePanelCallback.Entry}.
     * @return The generated name.
     */
    private String buildUniqueEndpointName(MessagePanel form, MessagePanelCallback.Entry callback) {
        String baseName = buildIntegrationName(form, callback);
        // This uses the same naming scheme as integration names but checks against endpoint names.
        // An integration and its endpoint may therefore end up with different suffixes.
        for (int tries = 1; tries <= 100; tries++) {
            String name = baseName;
            if (tries > 1) {
                name = baseName + " " + tries;
            }
            if (!this.integrationService.doesIntegrationEndpointNameExist(name, form.getApplicationId())) {
                return name;
            }
        }

        return baseName;
    }

    /**
     * Returns a pretty string describing the type of a {@linkplain CallbackType}.
     *
     * @param type A {@linkplain CallbackType} enum value.
     * @return One of {@code Response}, {@code Status}, {@code Delivery}, or {@link CallbackType#name()}.
     */
    private String callbackTypeToPrettyString(CallbackType type) {
        switch (type) {
            case STATUS:
                return "Status";
            case DELIVERYSTATUS:
                return "Delivery";
            case RESPONSE:
                return "Response";
            default:
                // Unlisted callback types fall back to their enum name. A null type throws
                // NullPointerException at the switch.
                return type.name();
        }
    }

    /**
     * Groups the Run Scripts converted from a form's Callback Entries by integration ID. Within each group, the
     * targeted integration gets the first trigger if it has none; every other entry needing a different trigger
     * gets its own copy of the integration.
     *
     * @param integrations A list of unsaved integrations converted from a form's Callback Entries.
     */
    private void mergeIntegrationBuilderIntegrations(List<UnsavedIntegration> integrations) {
        List<UnsavedRunScriptIntegration> runScriptIntegrations = integrations.stream()
                .filter(i -> i instanceof UnsavedRunScriptIntegration)
                .map(e -> (UnsavedRunScriptIntegration) e)
                .collect(Collectors.toList());

        Map<Long, List<UnsavedRunScriptIntegration>> mappedIntegrations = new HashMap<>();
        for (UnsavedRunScriptIntegration i : runScriptIntegrations) {
            // The key is the existing integration's ID. A null ID groups all such entries under a
            // single null key, which HashMap allows.
            if (!mappedIntegrations.containsKey(i.getIntegration().getId())) {
                mappedIntegrations.put(i.getIntegration().getId(), new ArrayList<>());
            }
            mappedIntegrations.get(i.getIntegration().getId()).add(i);
        }

        // This loop adds triggers onto the base integration in each mapping. If the base integration already has
        // a trigger, then we have to clone that integration for additional triggers.
        for (Map.Entry<Long, List<UnsavedRunScriptIntegration>> entry : mappedIntegrations.entrySet()) {
            List<UnsavedRunScriptIntegration> list = entry.getValue();

            // The first entry in each group decides the base trigger. Every entry in a group holds
            // the same integration instance from the service lookup, so setting a trigger here is
            // seen by all of them until they are replaced with copies.
            OutboundIntegration targetedIntegration = list.get(0).getIntegration();
            CallbackType targetedIntegrationsTrigger = targetedIntegration.getTriggeredBy();
            // If the first integration in the list has no trigger, then it is safe to simply add the trigger field, because
            // there can only be one trigger on a given base integration.
            if (targetedIntegrationsTrigger == null) {
                // Entries 1..n in the group are always copied, even if one asks for the same
                // trigger as entry 0. Each copy gets a fresh UUID and a name ending in the
                // trigger's pretty name.
                targetedIntegration.setTriggeredBy(entry.getValue().get(0).getTriggeredBy());

                for (int i = 1; i < list.size(); i++) {
                    OutboundIntegration integrationToClone = list.get(i).getIntegration();
                    list.get(i).setIntegration(copyIntegration(integrationToClone, list.get(i).getTriggeredBy()));
                }
            } else {
                // The base integration does have a trigger, so we create clones with a unique trigger set.
                for (UnsavedRunScriptIntegration item : list) {
                    // Only entries whose trigger differs from the existing one are copied. Entries
                    // matching it keep the shared integration, so two such entries both point at
                    // one integration.
                    if (item.getTriggeredBy() != targetedIntegrationsTrigger) {
                        item.setIntegration(copyIntegration(item.getIntegration(), item.getTriggeredBy()));
                    }
                }
            }
        }
    }

    /**
     * Generates a new hosted Run Script integration from {@code original} with a new UUID and a unique name.
     *
     * @param original       The {@linkplain OutboundIntegration} to copy.
     * @param newTriggeredBy The trigger to set on the new integration.
     * @return A new Run Script integration carrying the script and settings of {@code original}.
     */
    private OutboundIntegration copyIntegration(OutboundIntegration original, CallbackType newTriggeredBy) {
        OutboundIntegration copy = new OutboundIntegration();

        // The copy has no ID and no endpoint, so it is a new integration. Only the fields listed
        // here carry over from the original.
        copy.setUuid(UUID.randomUUID());
        copy.setExecutionEnvironment(IntegrationEnvironment.HOSTED);
        copy.setOperation(IntegrationOperation.RUN_SCRIPT);
        copy.setMainMethod(IntegrationOperation.RUN_SCRIPT.name());
        copy.setDeployed(original.isDeployed());
        copy.setCreatedBy(original.getCreatedBy());
        copy.setApplicationId(original.getApplicationId());
        copy.setDefaultFormUuid(original.getDefaultFormUuid());
        copy.setIntegrationScript(original.getIntegrationScript());
        copy.setTriggeredBy(newTriggeredBy);
        copy.setName(buildUniqueIntegrationName(String.format("%s %s", original.getName(),
                callbackTypeToPrettyString(newTriggeredBy)), original.getApplicationId()));
        return copy;
    }
}
