/*
 * Declares the service contract for integrations and their endpoints, constants, shared functions,
 * script steps, logs, credential checks and OAuth URLs. It also declares lookups that link flow
 * blocks and response choices to integrations. Only signatures appear here, so all behaviour lives
 * in implementations. Callers work mostly by numeric ids, with UUID and name lookups for endpoints
 * and responses. Integrations and endpoints each get two uniqueness checks: one takes a name and
 * an integration id, the other takes the entity itself. Some writes come in two forms, one that
 * declares ValidationException and one that does not.
 */
package com.quabelor.reb.services.integrations;

import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.quabelor.model.flow.FlowBlock;
import com.quabelor.model.integrations.Integration;
import com.quabelor.model.integrations.IntegrationAssociation;
import com.quabelor.model.integrations.IntegrationConstant;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationLog;
import com.quabelor.model.integrations.IntegrationLogCounter;
import com.quabelor.model.integrations.IntegrationLogStatus;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.model.integrations.IntegrationScript;
import com.quabelor.model.integrations.IntegrationScriptStep;
import com.quabelor.model.integrations.IntegrationScriptStepInput;
import com.quabelor.model.integrations.IntegrationScriptStepOutput;
import com.quabelor.model.integrations.IntegrationSharedFunction;
import com.quabelor.model.integrations.IntegrationTemplateScript;
import com.quabelor.model.integrations.IntegrationType;
import com.quabelor.model.integrations.OutboundIntegration;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface IntegrationService {

    /**
     * Interface fields are implicitly public static final, so this is one shared constant. Read as
     * a bcrypt log-rounds value, 12 means 2^12 = 4096 key-expansion rounds, and each extra step
     * doubles the hashing cost.
     */
    int BCRYPT_LOG_ROUNDS = 12;

    List<Integration> getIntegrationsByApplicationId(long applicationId);

    /**
     * Counts by organization id, unlike the list lookup above, which filters by application id.
     */
    int getIntegrationCountByOrgId(long orgId);

    /**
     * The form is identified by a UUID passed as a String, and the results are narrowed to one
     * IntegrationType.
     */
    List<Integration> getIntegrationsByFormUUIDAndType(String formUUID, IntegrationType integrationType);

    Integration getIntegrationById(long integrationId);

    /**
     * Parallel to the numeric-id lookup above, but keyed by the integration's UUID string.
     */
    Integration getIntegrationByUuid(String integrationUuid);

    /**
     * Retrieves the Integration Endpoints for a specified Integration.
     */
    List<IntegrationEndpoint> getIntegrationEndpoints(long integrationId);

    /**
     * Paged variant of the endpoint list: start and fetchSize select a window of rows, which come
     * back wrapped in BufferedResults.
     */
    BufferedResults<IntegrationEndpoint> getIntegrationEndpointsBuffered(long integrationId, int start,
        int fetchSize);

    public List<IntegrationScriptStep> getIntegrationScriptSteps(long integrationId);

    public List<IntegrationScriptStep> getIntegrationScriptStepsWithBuiltIns(long integrationId);

    List<IntegrationScriptStep> getSharedIntegrationScriptSteps();

    /**
     * This overload takes a step name as well as the integration id.
     */
    List<IntegrationScriptStep> getIntegrationScriptSteps(String name, long integrationId);

    List<IntegrationScriptStepInput> getIntegrationScriptStepInputs(long stepId);

    List<IntegrationScriptStepOutput> getIntegrationScriptStepOutputs(long stepId);

    /**
     * Saving a step declares ValidationException, so a step that fails the checks surfaces as an
     * exception rather than a null return.
     */
    IntegrationScriptStep save(IntegrationScriptStep step) throws ValidationException;

    /**
     * Batch lookups: one call takes a whole list of names or identifiers instead of one query per
     * step.
     */
    List<IntegrationScriptStep> getIntegrationScriptStepsByNames(long integrationId, List<String> names);

    List<IntegrationScriptStep> getIntegrationScriptStepsByIdentifiers(long integrationId, List<String> identifiers);

    /**
     * The name check takes a raw name and an integration id, while the next method takes the whole
     * Integration object.
     */
    boolean doesIntegrationNameExist(String name, long integrationId);

    boolean isIntegrationNameUnique(Integration integration);

    /**
     * The password and the acting Person are passed apart from the Integration. Compare the
     * one-argument save below, which declares no ValidationException.
     */
    Integration save(Integration integration, String password, Person user) throws ValidationException;

    /**
     * Builds and stores a script from the given associated integrations, String-keyed endpoints,
     * constants and shared functions. It declares IOException and URISyntaxException as well.
     */
    IntegrationScript save(long integrationId, long integrationCreatedByOrgId,
        List<Integration> associatedIntegrations,
        Map<String, IntegrationEndpoint> integrationEndpoint, Set<IntegrationConstant> integrationConstants,
        List<IntegrationSharedFunction> sharedFunctions) throws IOException, URISyntaxException;

    IntegrationAssociation getIntegrationAssociationByPerson(long associatedOrgId,
        Person person);

    IntegrationAssociation save(IntegrationAssociation integrationAssociation);

    /**
     * Creates a script and its default endpoint in one call from a name, an org id and a person.
     * createDefaultEndpoint below does only the endpoint part.
     */
    IntegrationScript generateIntegrationScriptAndDefaultEndpoint(
        String integrationName, long orgId, Person person) throws IOException, URISyntaxException, ValidationException;

    void update(Integration integration) throws ValidationException;

    void delete(Integration integration) throws ValidationException;

    String getDeployedFormPath(String formName);

    /**
     * Resolves the log status of an integration as of the given time.
     */
    IntegrationLogStatus getIntegrationLogStatusByTime(long integrationId, Date time);

    List<IntegrationLog> getIntegrationLogsByIntegrationId(long integrationId);

    IntegrationLog getIntegrationLogByLogUUID(long integrationId, String uuid);

    /**
     * The log home path is supplied on each call rather than taken from the resources directory
     * property.
     */
    String getLogFileContents(String logHomePath, long integrationId)
        throws URISyntaxException, IOException;

    OAuthCredsValidationResult validateOauthCredentials(IntegrationEndpoint endpoint, long orgId)
        throws URISyntaxException, IOException;

    /**
     * Validate the ServiceNow Credentials
     * 
     * @return ServiceNowCredsValidationResult
     */
    ServiceNowCredsValidationResult validateServiceNowCredentials(IntegrationEndpoint endpoint, long orgId)
        throws URISyntaxException,
        IOException;

    /**
     * Two overloads: this one resolves a template from the org, type, operation and callback type,
     * and the next reads content from a template it is handed.
     */
    String getTemplateScriptContent(long orgId, IntegrationType type,
        IntegrationOperation operation, CallbackType callbackType) throws IOException;

    String getTemplateScriptContent(
        IntegrationTemplateScript templateScript) throws IOException;

    IntegrationLogCounter getIntegrationLogCounterByIntegrationId(long integrationId);

    /**
     * Enabling takes the associated org id and returns an int, whereas disabling needs only the
     * integration id and returns nothing.
     */
    int enableIntegrationLogging(long integrationId, long associatedOrgId);

    void disableIntegrationLogging(long integrationId);

    /**
     * Validated endpoint save. saveWithoutValidation below is the variant that declares no
     * ValidationException.
     */
    IntegrationEndpoint save(IntegrationEndpoint integrationEndpoint) throws ValidationException;

    IntegrationEndpoint createDefaultEndpoint(String name, long orgId, Person person)
        throws ValidationException;

    IntegrationEndpoint getIntegrationEndpoint(long endpointId);

    void deleteIntegrationEndpoint(long endpointId);

    List<IntegrationConstant> getIntegrationConstants(long integrationId);

    BufferedResults<IntegrationConstant> getIntegrationConstantsBuffered(long integrationId, int start,
        int fetchSize);

    IntegrationConstant save(IntegrationConstant integrationConstant) throws ValidationException;

    IntegrationEndpoint saveWithoutValidation(IntegrationEndpoint endpoint);

    /**
     * Name-and-id form of the endpoint uniqueness check. The entity form follows.
     */
    boolean doesIntegrationEndpointNameExist(String name, long integrationId);

    boolean isIntegrationEndpointNameUnique(IntegrationEndpoint integrationEndpoint);

    boolean isIntegrationConstantNameUnique(IntegrationConstant integrationConstant);

    List<IntegrationSharedFunction> getIntegrationSharedFunctions(long integrationId);

    IntegrationSharedFunction save(IntegrationSharedFunction sharedFunction)
        throws ValidationException;

    void deleteIntegrationSharedFunction(long integrationSharedFunctionId);

    boolean isIntegrationSharedFunctionNameUnique(IntegrationSharedFunction scriptFunction);

    void deleteIntegrationScriptStep(long id);

    boolean isIntegrationScriptStepNameUnique(IntegrationScriptStep scriptStep);

    void deleteIntegrationConstant(long id);

    void refresh(Integration integration);

    /**
     * The static properties are grouped per CallbackType for a message. The dynamic variant below
     * also needs a recipient id and may throw AlarmPointNotFoundException.
     */
    Map<CallbackType, Map<String, List<String>>> getTransformationScriptStaticCallbackProperties(long abstractMessageId);

    Map<String, List<String>> getTransformationScriptDynamicCallbackProperties(long recipientId, long abstractMessageId)
        throws AlarmPointNotFoundException;

    /**
     * Encryption and decryption form a pair, each taking and returning a String.
     */
    String encryptPassword(String password);

    String decryptPassword(String password);

    String getApiUsername(Person person);

    /**
     * Deprecated. getApiUsername above takes only the Person, while this form also needs an org
     * id.
     */
    @Deprecated
    String getIntegrationUsername(long orgId, Person person);

    IntegrationConfigurationPublisher createIntegrationConfigurationPublisher(long integrationId);

    /**
     * Takes the same String-keyed endpoint map that the script save accepts.
     */
    boolean hasDefaultEndpoint(Map<String, IntegrationEndpoint> integrationEndpoints);

    /**
     * A getter and setter pair, so the resources directory is state held by the implementation
     * between calls.
     */
    String getResourcesDirectory();

    void setResourcesDirectory(String resourcesDirectory);

    IntegrationEndpoint getIntegrationEndpointByUUID(UUID endpointUUID);

    /**
     * Get the slack access token url
     */
    String getSlackAccessTokenUrl(IntegrationEndpoint endpoint, Organization organization);

    /**
     * The Slack redirect needs the caller's rebHostname, while the Google redirect below is built
     * from the endpoint alone.
     */
    String getSlackAuthRedirectUrl(IntegrationEndpoint endpoint, String rebHostname);

    String getGoogleAccessTokenUrl(IntegrationEndpoint endpoint, Organization organization);

    String getGoogleAuthRedirectUrl(IntegrationEndpoint endpoint);

    /**
     * um and reb are the two hostname prefixes applied to the organization's integration
     * endpoints.
     */
    void updateHostnamePrefixForIntegrationEndpointsForOrg(Organization organization, String um, String reb);

    /**
     * Checks access by ids, so callers need not load the Integration or user first.
     */
    boolean checkUserAccessToModifyIntegration(long integrationId, long userId);

    /**
     * Resets the integration's agents and then adds the given UUIDs.
     */
    void resetAndAddAgents(Integration integration, List<GwtFriendlyUuid> agentUuids);

    String getxAgentMinimumSupportedVersion();

    /**
     * Get the Integration that the specified response choice is attached to.
     */
    OutboundIntegration getIntegrationForResponseChoice(String responseChoice);

    /**
     * Get display names for the response integrations passed into this method.
     */
    Map<GwtFriendlyUuid, String> getResponseIntegrationDisplayNames(OrgLanguage orgLang,
        List<OutboundIntegration> outboundIntegrations);

    /**
     * Get response integration names for the passed in responses.
     */
    Map<UUID, String> getResponseIntegrationDisplayNamesForResponses(OrgLanguage orgLanguage,
        List<UUID> responseUuids);

    /**
     * Maps a Long key to a panel id for each outbound integration passed in.
     */
    Map<Long, Long> getPanelIds(List<OutboundIntegration> integrations);

    /**
     * One-argument save, declaring no ValidationException, unlike the password-and-user form
     * above.
     */
    Integration save(Integration integration);

    /**
     * Get a map of the UIC panel id for each passed in IntegrationEndpoint id.
     */
    Map<Long, Long> getPanelIdsForIntegrationId(Collection<Long> endpointIds);

    /**
     * Get list of FlowBlocks that use an endpoint with the specified UUID.
     *
     * @param endpointUuid UUID of an endpoint that we are looking to see what FlowBlocks use it.
     * @return List of <code>FlowBlock</code> that used the specified endpoint.
     */
    List<FlowBlock> getFlowBlocksUsingEndpoint(UUID endpointUuid);

    /**
     * Lists the flow blocks of a whole application by its UUID, next to the per-endpoint lookup
     * above.
     */
    List<FlowBlock> getFlowBlocksInApplication(UUID applicationUuid);

    /**
     * Returns void, so the caller gets no value back from this overload, which takes the flow
     * blocks as a parameter.
     */
    void getIntegrationScriptSteps(long integrationId, List<FlowBlock> flowBlocks);
}
