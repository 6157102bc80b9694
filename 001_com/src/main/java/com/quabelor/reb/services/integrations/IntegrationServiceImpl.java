package com.quabelor.reb.services.integrations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.ReportStatusCallbackDTO;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.escalation.EventEscalationEscalation;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationEvent;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationPerson;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationResponse;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.TargetedRecipientFailures;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.model.flow.FlowBlock;
import com.quabelor.model.integrations.AuthenticationType;
import com.quabelor.model.integrations.InboundIntegration;
import com.quabelor.model.integrations.Integration;
import com.quabelor.model.integrations.IntegrationAssociation;
import com.quabelor.model.integrations.IntegrationConstant;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationEndpointType;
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
import com.quabelor.model.integrations.SendToIaIntegration;
import com.quabelor.model.integrations.SendWebhookIntegration;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.PresentationDAO;
import com.quabelor.reb.services.application.ApplicationDAO;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationDeployConstants;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;
import com.quabelor.reb.services.report.ReportStatusDAO;
import com.quabelor.security.permission.PermissionConstants;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The only mutable state shared across calls is the injected collaborators, resourcesDirectory,
 * authInfoByType and the lazily cached redirectHost. No request data is kept between calls.
 */
public class IntegrationServiceImpl implements IntegrationService
{
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(IntegrationServiceImpl.class);

	/**
	 * Fixed agent credentials passed to the IntegrationConfigurationPublisher that
	 * createIntegrationConfigurationPublisher builds; that method is the only place they are used.
	 */
	private static final String INTEGRATION_BUILDER_AGENT_USERNAME = "Hyrax";
	private static final String INTEGRATION_BUILDER_AGENT_PASSWORD = "<AGENT_PASSWORD>";

	/**
	 * Prefixed to a person's UUID by getApiUsername, giving names of the form "x-api-key-"
	 * followed by the UUID text.
	 */
	private static final String X_API_KEY_PREFIX = "x-api-key-";

	private static final String DEFAULT_APPLICATION_URL_PATTERN = "https://%s";

	/**
	 * Field types that extractPropertiesVisibleToGson reports as leaf properties; primitive fields
	 * are accepted separately through isPrimitive.
	 */
	private static final Set<Class<?>> primitiveWrapperAndStringSet = new HashSet<>();
	/**
	 * Callback model classes that extractPropertiesVisibleToGson descends into, turning their
	 * fields into dotted or "[i]." paths.
	 */
	private static final Set<Class<?>> complexWrapperSet = new HashSet<>();

	private static final Gson GSON = new GsonBuilder()
			// Do not html escape, Strings
			.disableHtmlEscaping()
			// Include null values in our converted json string.
			.serializeNulls()
			.create();

	/**
	 * Runs once at class load. Afterwards both sets are only read, by
	 * extractPropertiesVisibleToGson.
	 */
	static
	{
		primitiveWrapperAndStringSet.add(Boolean.class);
		primitiveWrapperAndStringSet.add(Byte.class);
		primitiveWrapperAndStringSet.add(Character.class);
		primitiveWrapperAndStringSet.add(Short.class);
		primitiveWrapperAndStringSet.add(Integer.class);
		primitiveWrapperAndStringSet.add(Long.class);
		primitiveWrapperAndStringSet.add(Double.class);
		primitiveWrapperAndStringSet.add(Float.class);
		primitiveWrapperAndStringSet.add(String.class);

		complexWrapperSet.add(EventAnnotationPerson.class);
		complexWrapperSet.add(EventAnnotationEvent.class);
		complexWrapperSet.add(EventAnnotationResponse.class);
		complexWrapperSet.add(EventEscalationEscalation.class);
		complexWrapperSet.add(CallbackRecipient.class);
		complexWrapperSet.add(TargetedRecipientFailures.class);
		complexWrapperSet.add(RecipientFailureTriggerType.class);
	}

	/**
	 * Classpath folder that buildTemplateScriptContent puts in front of every template file name;
	 * setResourcesDirectory can replace it.
	 */
	private static final String INTEGRATION_DEFAULT_RESOURCES_FOLDER = "resources/";

	/**
	 * Fallback number of requests to log when the company constant is missing or is not an
	 * integer.
	 */
	private static final int DEFAULT_REQUESTS_TO_LOG = 25;

	/**
	 * Keys looked up in the per-auth-type maps held in authInfoByType, for both endpoint saving
	 * and URL building.
	 */
	private static final String AUTH_SCOPE = "authScope";
	private static final String AUTH_CLIENT_ID = "authClientId";
	private static final String AUTH_CLIENT_SESCRE = "authClientSecret";
	private static final String AUTH_REDIRECT_URL = "authRedirectUrl";
	private static final String API_URL = "apiUrl";
	private static final String AUTHORIZE_URL = "authorizeUrl";
	private static final String OAUTH_TOKEN_URL = "oAuthTokenUrl";

	private static final String REGEX_URL_SCHEME = "http[s]{0,1}://";

	private IntegrationDAO integrationDAO;
	private ReportStatusDAO reportStatusDAO;
	private ApplicationDAO applicationDAO;
	private PresentationDAO presentationDAO;

	private GlobalConstantsService globalConstantsService;
	private CompanyConstantService companyConstantService;

	private OrganizationService organizationService;
	private PersonService personService;
	private ApplicationService applicationService;

	/**
	 * Starts as "resources/" and can be changed at run time through setResourcesDirectory.
	 */
	private String resourcesDirectory = INTEGRATION_DEFAULT_RESOURCES_FOLDER;

	/**
	 * Filled on first successful lookup by getProxyHost. Volatile so a value written by one thread
	 * is seen by others. It stays null while the global constant is missing.
	 */
	private volatile String redirectHost;

	/**
	 * Returned unchanged by getxAgentMinimumSupportedVersion.
	 */
	private static final String XAGENT_MINIMUM_SUPPORTED_VERSION = "1.3.0";

	/**
	 * Auth settings per authentication type, keyed by the AUTH_*, API_URL, AUTHORIZE_URL and
	 * OAUTH_TOKEN_URL strings. Null until setAuthScopeByType is called.
	 */
	private Map<AuthenticationType, Map<String, String>> authInfoByType;
	
	public void setPresentationDAO(PresentationDAO presentationDAO)
	{
		this.presentationDAO = presentationDAO;
	}

	public IntegrationDAO getIntegrationDAO()
	{
		return integrationDAO;
	}

	public void setIntegrationDAO(IntegrationDAO integrationDAO)
	{
		this.integrationDAO = integrationDAO;
	}

	public ReportStatusDAO getReportStatusDAO()
	{
		return reportStatusDAO;
	}

	public void setReportStatusDAO(ReportStatusDAO reportStatusDAO)
	{
		this.reportStatusDAO = reportStatusDAO;
	}

	public ApplicationDAO getApplicationDAO()
	{
		return applicationDAO;
	}

	public void setApplicationDAO(ApplicationDAO applicationDAO)
	{
		this.applicationDAO = applicationDAO;
	}

	public CompanyConstantService getCompanyConstantService()
	{
		return companyConstantService;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService)
	{
		this.companyConstantService = companyConstantService;
	}

	/**
	 * Private, unlike the other getters. Used by createDefaultEndpoint and getApplicationUrl.
	 */
	private OrganizationService getOrganizationService()
	{
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService)
	{
		this.organizationService = organizationService;
	}

	public PersonService getPersonService()
	{
		return personService;
	}

	public void setPersonService(PersonService personService)
	{
		this.personService = personService;
	}

	public ApplicationService getApplicationService()
	{
		return applicationService;
	}

	public void setApplicationService(ApplicationService applicationService)
	{
		this.applicationService = applicationService;
	}

	public void setGlobalConstantsService(GlobalConstantsService globalConstantsService)
	{
		this.globalConstantsService = globalConstantsService;
	}

	@Override
	public String getxAgentMinimumSupportedVersion(){
		return XAGENT_MINIMUM_SUPPORTED_VERSION;
	}

	@Override
	public List<Integration> getIntegrationsByApplicationId(long applicationId)
	{
		// Each integration gets its agent map from a separate DAO call, so the number of queries
		// grows with the number of integrations.
		List<Integration> integrations = integrationDAO.getIntegrationsByApplicationId(applicationId);

		for (Integration integration : integrations)
		{
			Map<UUID, String> xagents = integrationDAO.getXAgentsForIntegration(integration.getId());
			integration.setAgentsUuid(xagents);
		}

		return integrations;
	}

	@Override
	public int getIntegrationCountByOrgId(long orgId)
	{
		return integrationDAO.getIntegrationCountByOrgId(orgId);
	}

	@Override
	public List<Integration> getIntegrationsByFormUUIDAndType(String formUUID, IntegrationType type)
	{
		return integrationDAO.getIntegationsByFormUUIDAndType(formUUID, type);
	}

	@Override
	public boolean isIntegrationNameUnique(Integration integration)
	{
		return integrationDAO.isIntegrationNameUnique(integration);
	}

	@Override
	public boolean doesIntegrationNameExist(String name, long applicationId)
	{
		return integrationDAO.doesIntegrationNameExist(name, applicationId);
	}

	@Override
	public boolean doesIntegrationEndpointNameExist(String name, long applicationId)
	{
		return integrationDAO.doesIntegrationEndpointNameExist(name, applicationId);
	}

	@Override
	public boolean isIntegrationEndpointNameUnique(IntegrationEndpoint integrationEndpoint)
	{
		return integrationDAO.isIntegrationEndpointNameUnique(integrationEndpoint);
	}

	@Override
	public Integration getIntegrationByUuid(String integrationUuid)
	{
		return integrationDAO.getIntegrationByUuid(integrationUuid);
	}

	@Override
	public Integration save(Integration integration, String hostname, Person assignee) throws ValidationException
	{
		// Collectors.toMap throws IllegalStateException if two endpoints of the application share
		// a name.
		List<IntegrationEndpoint> endpoints = getIntegrationEndpoints(integration.getApplicationId());
		Map<String, IntegrationEndpoint> endpointMap = endpoints.stream()
				.collect(Collectors.toMap(IntegrationEndpoint::getName, e -> e));

		// The default endpoint is created and saved before the integration is validated. It
		// therefore stays in place even when validation then fails.
		if (!hasDefaultEndpoint(endpointMap))
		{
			createDefaultEndpoint(hostname, integration.getApplicationId(), assignee);
		}

		// On validation errors a ValidationException is thrown and the integration is not saved.
		assertIntegrationIsValid(validator -> validator.validateIntegration(integration));

		return integrationDAO.save(integration);
	}

	/**
	 * Persists as-is, with no validation and no default-endpoint check.
	 */
	@Override
	public Integration save(Integration integration)
	{
		return integrationDAO.save(integration);
	}

	@Override
	public IntegrationScript save(long orgId, long applicationId, List<Integration> integrations,
			Map<String, IntegrationEndpoint> endpoints, Set<IntegrationConstant> constants,
			List<IntegrationSharedFunction> sharedFunctions) throws IOException, URISyntaxException
	{
		// The script cannot be built without an QUABELOR-type endpoint, because CREATE_EVENT code
		// relies on it. In that case a RuntimeException is thrown before any integration is
		// changed.
		if (!hasDefaultEndpoint(endpoints))
		{
			throw new RuntimeException("Cannot save an integration script that does not have a default quabeLor endpoint.");
		}

		// Each integration's script body is set from its type before the combined script is built.
		// Types not matched here keep the script they already hold.
		for (Integration integration : integrations)
		{
			if (integration instanceof SendToIaIntegration)
				integration.setIntegrationScript(null);

			// Webhook sends replace any stored script with the template for their type and
			// operation. A null callback type is passed because only callback operations use it.
			if (integration instanceof SendWebhookIntegration)
				integration.setIntegrationScript(getTemplateScriptContent(orgId, integration.getType(), integration.getOperation(), null));
			if (integration instanceof InboundIntegration
					&& integration.getOperation() == IntegrationOperation.CREATE_EVENT_SIMPLE)
			{
				// For inbound simple event creation the template is prefixed with a line naming
				// the plan and form. For example, "var plan_id = '<app uuid>', form_id = '<form
				// uuid>';" is followed by the template. %n inserts the platform line separator.
				String script = getTemplateScriptContent(orgId, integration.getType(), integration.getOperation(), null);

				if (script != null && script.length() > 0)
				{
					Application application = applicationService.retrieveApplicationById(orgId, integration.getApplicationId());
					// The prefix is skipped when the template is empty or the application cannot
					// be found; the unprefixed template is still stored.
					if (application != null)
						script = String.format("var plan_id = '%s', form_id = '%s';%n%s", application.getUuid(), integration.getDefaultFormUuid(), script);
				}

				integration.setIntegrationScript(script);
			}
		}

		// Built from the integrations as modified above. The integrations themselves are not saved
		// by this method.
		String scriptCode = createIntegrationScript(integrations, endpoints, constants, sharedFunctions);

		// Reuses the application's existing script row if there is one, overwriting only its code.
		// Otherwise a new row is tied to the application.
		IntegrationScript integrationScript = integrationDAO.getIntegrationScriptByApplicationId(applicationId);
		if (integrationScript == null)
		{
			integrationScript = new IntegrationScript();
			integrationScript.setApplicationId(applicationId);
		}

		integrationScript.setScriptCode(scriptCode);
		return integrationDAO.save(integrationScript);
	}

	@Override
	public IntegrationAssociation getIntegrationAssociationByPerson(long integrationId, Person person)
	{
		// person must be non-null, since its id is read directly.
		return integrationDAO.getIntegrationAssociationByPerson(integrationId, person.getId());
	}

	@Override
	public IntegrationAssociation save(IntegrationAssociation association)
	{
		return integrationDAO.save(association);
	}

	@Override
	public IntegrationScript generateIntegrationScriptAndDefaultEndpoint(String hostname, long applicationId, Person assignee)
			throws IOException, URISyntaxException, ValidationException
	{
		// Everything is reloaded from the DAO, so unsaved in-memory changes to integrations are
		// not part of the generated script.
		List<Integration> integrations = integrationDAO.getIntegrationsByApplicationId(applicationId);

		Set<IntegrationConstant> constants = new HashSet<>(integrationDAO.getIntegrationConstants(applicationId));

		List<IntegrationSharedFunction> sharedFunctions = integrationDAO.getIntegrationSharedFunctions(applicationId);

		List<IntegrationEndpoint> endpoints = integrationDAO.getIntegrationEndpoints(applicationId);
		Map<String, IntegrationEndpoint> endpointMap = endpoints.stream()
				.collect(Collectors.toMap(IntegrationEndpoint::getName, e -> e));

		// The default endpoint is created only when a hostname is given. With a null hostname and
		// no QUABELOR-type endpoint, the save below throws RuntimeException.
		if (!hasDefaultEndpoint(endpointMap) && hostname != null)
		{
			IntegrationEndpoint defaultEndpoint = createDefaultEndpoint(hostname, applicationId, assignee);
			endpointMap.put(defaultEndpoint.getName(), defaultEndpoint);
		}

		// The organisation id comes from the assignee, who must therefore be non-null.
		return save(assignee.getOrgId(), applicationId, integrations, endpointMap, constants, sharedFunctions);
	}

	@Override
	public boolean hasDefaultEndpoint(Map<String, IntegrationEndpoint> endpoints)
	{
		// Checks the endpoint types, not the map keys. Returns true at the first QUABELOR-type
		// endpoint and false for an empty map.
		boolean hasDefaultEndpoint = false;

		for (Map.Entry<String, IntegrationEndpoint> ep : endpoints.entrySet())
		{
			if (ep.getValue().getType() == IntegrationEndpointType.QUABELOR)
			{
				hasDefaultEndpoint = true;
				break;
			}
		}

		return hasDefaultEndpoint;
	}

	@Override
	public void update(Integration integration) throws ValidationException
	{
		// Writes only the deployed and flood-control flags for the integration's id; other changed
		// fields are not persisted by this call.
		integrationDAO.updateIntegrationStatus(integration.isDeployed(), integration.isFloodControl(), integration.getId());
	}

	@Override
	public void delete(Integration integration) throws ValidationException
	{
		integrationDAO.delete(integration);
	}

	@Override
	public String getDeployedFormPath(String formUuid)
	{
		// Fills the deployed-form URL template with the form UUID, then URL-encodes the path as
		// UTF-8.
		return URLUtility.encodePath(String.format(ApplicationDeployConstants.REST_DEPLOYED_FORM_URL_BASE, formUuid), "UTF-8");
	}

	/**
	 * Escapes quotes, backslashes and line breaks so the value cannot end the JavaScript literal
	 * early. For example, it's becomes 'it\'s'.
	 */
	private String createEcmaScriptString(String toEscape)
	{
		return String.format("'%s'", StringEscapeUtils.escapeEcmaScript(toEscape));
	}

	private String createIntegrationScript(List<Integration> integrations, Map<String, IntegrationEndpoint> endpoints,
			Set<IntegrationConstant> constants, List<IntegrationSharedFunction> sharedFunctions) throws IOException
	{
		StringBuilder builder = new StringBuilder();

		// Emitted only when there is at least one constant; otherwise the script declares no
		// `constants` variable. For example, a constant a=x and one b with a null value give var
		// constants = {'a' : 'x', 'b' : null};. Entry order follows HashSet iteration.
		if (constants != null && constants.size() > 0)
		{
			builder.append("var constants = {");
			builder.append(constants.stream().map(i ->
			{
				return String.format("%s : %s",
						createEcmaScriptString(i.getName()),
						i.getValue() != null ? createEcmaScriptString(i.getValue()) : "null");
			}).collect(Collectors.joining(", ")));

			builder.append("};\n");
		}

		// Builds one object literal whose keys are main method names and whose values are
		// functions taking `request`. For integrations "a" and "b" this gives {"a" :
		// function(request) { ... }, "b" : function(request) { ... }.
		builder.append("var Integration = ");

		boolean first = true;

		// start the object literal
		builder.append("{");

		for (Integration integration : integrations)
		{
			// The first flag puts the ", " separator only between entries, never before the first
			// one.
			if (!first)
			{
				// separator between entries
				builder.append(", ");
			}

			first = false;

			builder.append(GSON.toJson(integration.getMainMethod())).append(" : ");
			builder.append("function(request) { \n");

			// Event-creating integrations get a `form` handle and a `trigger` object declared
			// before their own script body, which uses them.
			if (integration.getOperation() == IntegrationOperation.CREATE_EVENT)
			{
				// The endpoint is found by the fixed endpoint name of the QUABELOR type, not by
				// type. A renamed default endpoint is therefore not found here.
				IntegrationEndpoint ep = endpoints.get(IntegrationEndpointType.QUABELOR.getEndpointName());

				// A form handle is generated only when the endpoint has an API key. A null default
				// form UUID is passed on as null to getDeployedFormPath.
				if (ep != null && ep.getApiKey() != null)
					builder.append("var form = getForm('").append(ep.getName()).append("', '").append(getDeployedFormPath(Objects.toString(integration.getDefaultFormUuid(), null))).append("');\n");
				else
				{
					// Without a configured endpoint the generated code still runs, but `form` is
					// null and an error is logged when the function executes.
					builder.append("var form = null;\n");
					builder.append("console.log('Error: The quabeLor endpoint has not been configured for this integration.');\n");
				}

				builder.append("var trigger = new Trigger();\n");
			}

            if (integration instanceof SendWebhookIntegration)
			{
                SendWebhookIntegration webhookIntegration = (SendWebhookIntegration) integration;

                // Looks up the chosen endpoint by id among the supplied endpoints. An unset id, or
                // an id not in the map, leaves it empty.
                Optional<IntegrationEndpoint> oep;

                if (webhookIntegration.getEndpointId() == null)
                    oep = Optional.empty();
                else
                    oep = endpoints.values().stream().filter(x -> x.getId() == webhookIntegration.getEndpointId().longValue()).findFirst();

				if (oep.isPresent())
				{
					// The endpoint name and optional path are exposed to the script as escaped
					// string variables; a null path becomes an empty string.
					builder.append("var endpointname = '").append(StringEscapeUtils.escapeEcmaScript(oep.get().getName())).append("';\n");
					builder.append("var endpointpath = '").append(
							webhookIntegration.getEndpointPath() != null ?
									StringEscapeUtils.escapeEcmaScript(webhookIntegration.getEndpointPath()) : "").append("';\n");

					if (oep.get().getAuthType() != AuthenticationType.OAUTH2_FORCE)
					{
						builder.append("var endpointUrl = '").append(StringEscapeUtils.escapeEcmaScript(oep.get().getUrl()))
								.append(webhookIntegration.getEndpointPath() != null ? StringEscapeUtils.escapeEcmaScript(webhookIntegration.getEndpointPath()) : "")
								.append("';\n");
					}
					else
						builder.append("var endpointUrl = 'Endpoint: ' + endpointname + ', Path: ' + endpointpath;");
				}

				else
				{
					// Without an endpoint the variables are declared null and the generated
					// function throws as soon as it is called.
					builder.append("var endpointname = null, endpointpath = null, endpointUrl = null;\n");
					builder.append("throw 'A valid endpoint has not been selected for this integration.';\n");
				}
			}

			// Appends the integration's own script body, then closes its function.
			builder.append(integration.getIntegrationScript()).append("\n  }");
		}

		builder.append("\n};\n\n");

		// Shared functions follow the object, each headed by a line comment carrying its name, in
		// list order.
		for (IntegrationSharedFunction sharedFunction : sharedFunctions)
		{
			builder.append("// " + sharedFunction.getName());
			builder.append("\n");
			builder.append(sharedFunction.getScriptCode());
			builder.append("\n\n");
		}

		// The helper-function templates are appended last, after every integration and shared
		// function.
		builder.append("\n").append("// Template Script Content").append("\n\n");
		builder.append(buildTemplateScriptContent(IntegrationTemplateScript.HELPER_FUNCTIONS.getFileNames()));

		return builder.toString();
	}

	@Override
	public String getTemplateScriptContent(long orgId, IntegrationType integrationType, IntegrationOperation integrationOperation, CallbackType callbackType) throws IOException
	{
		// Returns "" when the type or operation is null, or when the operation has no template.
		IntegrationTemplateScript templateScript = null;

		if (integrationOperation != null && integrationType != null)
		{
			switch (integrationOperation)
			{
				case CREATE_EVENT:
					templateScript = IntegrationTemplateScript.CREATE_EVENT;
					break;
				case CREATE_EVENT_SIMPLE:
					templateScript = IntegrationTemplateScript.CREATE_EVENT_SIMPLE;
					break;
				case OUTBOUND_CALLBACK:
				case RUN_SCRIPT:
					// Inbound webhooks with a callback or run-script operation use the run-script
					// template. Every other type with these operations gets callback scripts
					// instead.
					if (integrationType == IntegrationType.INBOUND_WEBHOOK)
					{
						// Inbound webhooks use the Run Script template.
						templateScript = IntegrationTemplateScript.RUN_SCRIPT;
						break;
					}

					// Callback scripts are chosen from the organisation's callback configuration
					// by the toolchain-visualization flag and the callback type. They are returned
					// directly, skipping the common lookup below.
					return buildTemplateScriptContent(getCallbackScriptConfiguration(orgId).getScripts(
							companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ENABLE_TOOLCHAIN_VISUALIZATION),
							callbackType));
				// Both webhook sends and IA sends share the webhook template.
				case SEND_WEBHOOK:
				case SEND_TO_IA:
					templateScript = IntegrationTemplateScript.SEND_WEBHOOK;
					break;
				default:
					break;
			}
		}

		if (templateScript == null)
		{
			return "";
		}

		return buildTemplateScriptContent(templateScript.getFileNames());
	}

	@Override
	public String getTemplateScriptContent(IntegrationTemplateScript integrationTemplateScript) throws IOException
	{
		return buildTemplateScriptContent(integrationTemplateScript.getFileNames());
	}

	/**
	 * Concatenates the named classpath files in array order, decoding their bytes with the
	 * platform default charset.
	 */
	private String buildTemplateScriptContent(String[] scriptFilenames) throws IOException
	{
		String templateScriptContent = new String();

		try
		{
			for (String scriptFilename : scriptFilenames)
			{
				// Reading through a file path works when resources are plain files on disk. A
				// resource inside a jar or other archive cannot become a Path this way, which
				// sends control to the catch block.
				templateScriptContent += new String(Files.readAllBytes(Paths.get(getClass().getClassLoader().getResource(resourcesDirectory + scriptFilename).toURI())));
			}

			return templateScriptContent;
		}
		catch (Exception e)
		{
			// The fallback reads every file again through a class-loader stream, which also works
			// for resources inside archives.
			for (String scriptFilename : scriptFilenames)
			{
				templateScriptContent += new String(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream(resourcesDirectory + scriptFilename)));
			}

			return templateScriptContent;
		}
	}

	@Override
	public Integration getIntegrationById(long integrationId)
	{
		// The DAO result is used without a null check before the agent map is attached.
		Integration result = integrationDAO.getIntegrationById(integrationId);

		Map<UUID, String> xagents = integrationDAO.getXAgentsForIntegration(integrationId);
		result.setAgentsUuid(xagents);

		return result;

	}

	@Override
	public IntegrationLogStatus getIntegrationLogStatusByTime(long integrationId, Date lastCompletedTime)
	{
		return integrationDAO.getIntegrationLogStatusByTime(integrationId, lastCompletedTime);
	}

	@Override
	public IntegrationLogCounter getIntegrationLogCounterByIntegrationId(long integrationId)
	{
		return integrationDAO.getIntegrationLogCounterById(integrationId);
	}

	@Override
	public List<IntegrationLog> getIntegrationLogsByIntegrationId(long integrationId)
	{
		return integrationDAO.getIntegrationLogsByIntegrationId(integrationId);
	}

	@Override
	public IntegrationLog getIntegrationLogByLogUUID(long orgId, String logUUID)
	{
		return integrationDAO.getIntegrationLogByLogUUID(orgId, logUUID);
	}

	@Override
	public String getLogFileContents(String logFileName, long organizationId) throws URISyntaxException, IOException
	{
		// A new publisher is built for each call, aimed at the organisation's webserver URL.
		IntegrationConfigurationPublisher publisher = createIntegrationConfigurationPublisher(organizationId);

		return publisher.getLogFileContents(logFileName);
	}

	@Override
	public OAuthCredsValidationResult validateOauthCredentials(IntegrationEndpoint endpoint, long organizationId) throws URISyntaxException, IOException
	{
		IntegrationConfigurationPublisher publisher = createIntegrationConfigurationPublisher(organizationId);

		return publisher.validateOauthCreds(endpoint);
	}

	@Override
	public ServiceNowCredsValidationResult validateServiceNowCredentials(IntegrationEndpoint endpoint, long organizationId) throws URISyntaxException, IOException
	{
		// The endpoint is validated locally first. On any error a result with code 404 is returned
		// and no remote check is made.
		IntegrationServerSideValidator validator = new IntegrationServerSideValidator(this);
		ValidationResults results = validator.validateIntegrationEndpoint(endpoint);

		if (results.hasErrors())
		{
			ServiceNowCredsValidationResult result = new ServiceNowCredsValidationResult();
			result.setCode(404);
			return result;
		}

		IntegrationConfigurationPublisher publisher = createIntegrationConfigurationPublisher(organizationId);

		return publisher.validateServiceNowCreds(endpoint);
	}

	@Override
	public IntegrationConfigurationPublisher createIntegrationConfigurationPublisher(long organizationId)
	{
		// The organisation's webserver URL serves as the agent host, paired with the fixed agent
		// credentials.
		String cloudAgentHost = organizationService.getWebserverUrl(organizationId);

		return new IntegrationConfigurationPublisher(cloudAgentHost, INTEGRATION_BUILDER_AGENT_USERNAME, INTEGRATION_BUILDER_AGENT_PASSWORD);
	}

	private String getConstantValue(long organizationId, ConstantKey constantKey, String defaultValue)
	{
		// Returns the company constant, or defaultValue when the constant is null.
		String constantValue = getCompanyConstantService().getConstantValue(organizationId, constantKey);

		if (constantValue == null)
			constantValue = defaultValue;

		return constantValue;
	}

	@Override
	public List<IntegrationEndpoint> getIntegrationEndpoints(long applicationId)
	{
		return integrationDAO.getIntegrationEndpoints(applicationId);
	}

	@Override
	public BufferedResults<IntegrationEndpoint> getIntegrationEndpointsBuffered(long applicationId, int startIndex, int pageSize)
	{
		return integrationDAO.getIntegrationEndpointsBuffered(applicationId, startIndex, pageSize);
	}

	@Override
	public IntegrationEndpoint getIntegrationEndpoint(long id)
	{
		return integrationDAO.getIntegrationEndpointById(id);
	}

	@Override
	public IntegrationEndpoint getIntegrationEndpointByUUID(UUID uuid)
	{
		return integrationDAO.getIntegrationEndpointByUUID(uuid);
	}

	@Override
	public List<IntegrationConstant> getIntegrationConstants(long applicationId)
	{
		return integrationDAO.getIntegrationConstants(applicationId);
	}

	@Override
	public BufferedResults<IntegrationConstant> getIntegrationConstantsBuffered(long applicationId, int startIndex, int pageSize)
	{
		return integrationDAO.getIntegrationConstantsBuffered(applicationId, startIndex, pageSize);
	}

	@Override
	public void deleteIntegrationEndpoint(long integrationEndpointId)
	{
		integrationDAO.deleteIntegrationEndpoint(integrationEndpointId);
	}

	@Override
	public void deleteIntegrationConstant(long integrationConstantId)
	{
		integrationDAO.deleteIntegrationConstant(integrationConstantId);
	}

	@Override
	public IntegrationEndpoint save(IntegrationEndpoint integrationEndpoint) throws ValidationException
	{
		// OAUTH2_FORCE endpoints never keep a URL. The generated script then labels them by name
		// and path instead.
		if (AuthenticationType.OAUTH2_FORCE == integrationEndpoint.getAuthType())
			integrationEndpoint.setUrl(null);

		// QUABELOR endpoints keep their credentials even with NO_AUTH, because the default
		// endpoint stores the assignee name there.
		if (IntegrationEndpointType.QUABELOR != integrationEndpoint.getType()
				&& AuthenticationType.NO_AUTH == integrationEndpoint.getAuthType())
		{
			// Clear out username and password when an endpoint uses no auth.
			integrationEndpoint.setUsername(null);
			integrationEndpoint.setPassword(null);
		}

		// Slack and Google endpoints take their client id, encrypted client secret and API URL
		// from authInfoByType, overwriting what was entered. authInfoByType must hold an entry for
		// that type, because the returned map is used without a null check.
		if (integrationEndpoint.getAuthType() == AuthenticationType.OAUTH_SLACK
				|| integrationEndpoint.getAuthType() == AuthenticationType.OAUTH2_GOOGLE)
		{

			Map<String, String> authInfo = authInfoByType.get(integrationEndpoint.getAuthType());
			integrationEndpoint.setoAuthClientId(authInfo.get(AUTH_CLIENT_ID));
			integrationEndpoint.setoAuthClientSecret(encryptPassword(authInfo.get(AUTH_CLIENT_SESCRE)));
			integrationEndpoint.setUrl(authInfo.get(API_URL));
			// Only Google also needs a token URL from the same settings.
			if (integrationEndpoint.getAuthType() == AuthenticationType.OAUTH2_GOOGLE)
			{
				integrationEndpoint.setoAuthTokenUrl(authInfo.get(OAUTH_TOKEN_URL));
			}
		}

		// Validation runs after these normalisations, so the validator sees the cleared and
		// filled-in fields.
		assertIntegrationIsValid(validator -> validator.validateIntegrationEndpoint(integrationEndpoint));

		return saveWithoutValidation(integrationEndpoint);
	}

	@Override
	public IntegrationEndpoint saveWithoutValidation(IntegrationEndpoint integrationEndpoint)
	{
		return integrationDAO.save(integrationEndpoint);
	}

	@Override
	public IntegrationEndpoint createDefaultEndpoint(String hostname, long applicationId, Person assignee) throws ValidationException
	{
		// The default endpoint is named by the QUABELOR type's endpoint name. This is the name
		// createIntegrationScript looks up for event creation.
		IntegrationEndpoint endpoint = new IntegrationEndpoint();
		endpoint.setApplicationId(applicationId);
		endpoint.setName(IntegrationEndpointType.QUABELOR.getEndpointName());
		endpoint.setType(IntegrationEndpointType.QUABELOR);

		String url = String.format(DEFAULT_APPLICATION_URL_PATTERN, getApplicationUrl(hostname, assignee.getOrgId()));

		// If a separate webserver url is specified, use that for the default endpoint. Otherwise, use the above default
		// endpoint URL already built.
		String defaultEndpointHostname = getOrganizationService().getWebserverUrl(assignee.getOrgId());
		// A non-blank organisation webserver URL replaces the built URL as-is, with no scheme
		// added.
		if (defaultEndpointHostname != null && defaultEndpointHostname.trim().length() > 0)
			url = defaultEndpointHostname;

		endpoint.setUrl(url);

		endpoint.setAuthType(AuthenticationType.NO_AUTH);

		// Although the auth type is NO_AUTH, the assignee's name, person id and an encrypted
		// random UUID API key are stored. save keeps these because the endpoint is of type
		// QUABELOR.
		endpoint.setUsername(assignee.getTargetName());
		endpoint.setApiPersonId(assignee.getId());
		endpoint.setApiKey(encryptPassword(UUID.randomUUID().toString()));

		// Goes through the validating save, so a ValidationException can leave no default
		// endpoint.
		return save(endpoint);
	}

	@Override
	public IntegrationConstant save(IntegrationConstant integrationConstant) throws ValidationException
	{
		assertIntegrationIsValid(validator -> validator.validateIntegrationConstant(integrationConstant));

		return integrationDAO.save(integrationConstant);
	}

	@Override
	public boolean isIntegrationConstantNameUnique(IntegrationConstant integrationConstant)
	{
		return integrationDAO.isIntegrationConstantNameUnique(integrationConstant);
	}

	@Override
	public List<IntegrationSharedFunction> getIntegrationSharedFunctions(long applicationId)
	{
		return integrationDAO.getIntegrationSharedFunctions(applicationId);
	}

	@Override
	public IntegrationSharedFunction save(IntegrationSharedFunction integrationSharedFunction) throws ValidationException
	{
		assertIntegrationIsValid(validator -> validator.validateIntegrationSharedFunction(integrationSharedFunction));

		return integrationDAO.save(integrationSharedFunction);
	}

	@Override
	public void deleteIntegrationScriptStep(long integrationScriptStep)
	{
		integrationDAO.deleteIntegrationScriptStep(integrationScriptStep);
	}

	@Override
	public boolean isIntegrationScriptStepNameUnique(IntegrationScriptStep integrationScriptStep)
	{
		return integrationDAO.isIntegrationScriptStepNameUnique(integrationScriptStep);
	}

	@Override
	public List<IntegrationScriptStep> getIntegrationScriptSteps(long applicationId)
	{
		// false excludes built-in steps; getIntegrationScriptStepsWithBuiltIns passes true.
		return integrationDAO.getIntegrationScriptSteps(applicationId, false);
	}

	@Override
	public List<IntegrationScriptStep> getIntegrationScriptStepsWithBuiltIns(long applicationId)
	{
		return integrationDAO.getIntegrationScriptSteps(applicationId, true);
	}

	@Override
	public List<IntegrationScriptStep> getIntegrationScriptSteps(String applicationUuid, long orgid)
	{
		// The Long returned is unboxed, so a missing application ends in a NullPointerException.
		Long id = getApplicationService().retrieveApplicationByUuid(applicationUuid, orgid);
		return getIntegrationScriptSteps(id.longValue());
	}

	@Override
	public List<IntegrationScriptStep> getSharedIntegrationScriptSteps()
	{
		// Queries with -1 as the application id and built-ins included.
		return integrationDAO.getIntegrationScriptSteps(-1L, true);
	}

	@Override
	public IntegrationScriptStep save(IntegrationScriptStep integrationScriptStep) throws ValidationException
	{
		assertIntegrationIsValid(validator -> validator.validateIntegrationScriptStep(integrationScriptStep));

		return integrationDAO.save(integrationScriptStep);
	}

	@Override
	public List<IntegrationScriptStep> getIntegrationScriptStepsByNames(long applicationId, List<String> names)
	{
		return integrationDAO.getScriptStepsByNames(applicationId, names);
	}

	@Override
	public List<IntegrationScriptStep> getIntegrationScriptStepsByIdentifiers(long applicationId, List<String> identifiers)
	{
		return integrationDAO.getIntegrationScriptStepsByIdentifiers(applicationId, identifiers);
	}

	@Override
	public List<IntegrationScriptStepInput> getIntegrationScriptStepInputs(long scriptStepId)
	{
		return integrationDAO.getIntegrationScriptStepInputs(scriptStepId);
	}

	@Override
	public List<IntegrationScriptStepOutput> getIntegrationScriptStepOutputs(long scriptStepId)
	{
		return integrationDAO.getIntegrationScriptStepOutputs(scriptStepId);
	}

	@Override
	public void deleteIntegrationSharedFunction(long integrationSharedFunctionId)
	{
		integrationDAO.deleteIntegrationSharedFunction(integrationSharedFunctionId);
	}

	@Override
	public boolean isIntegrationSharedFunctionNameUnique(IntegrationSharedFunction integrationSharedFunction)
	{
		return integrationDAO.isIntegrationSharedFunctionNameUnique(integrationSharedFunction);
	}

	/**
	 * Prepends the organisation's hostname prefix and a dot unless the prefix is blank or the
	 * hostname already starts with it. For example, "acme" and "host.example" give
	 * "acme.host.example". hostname must be non-null when a prefix exists.
	 */
	private String getApplicationUrl(String hostname, long orgId)
	{
		OrganizationService organizationService = getOrganizationService();
		String hostPrefix = organizationService.getHostnamePrefix(orgId);

		if (!StringUtils.isBlank(hostPrefix) && !hostname.startsWith(hostPrefix))
		{
			hostname = hostPrefix + "." + hostname;
		}

		return hostname;
	}

	@Override
	public String encryptPassword(String password)
	{
		// AES-encrypts with the fixed integration key and then encodes the bytes as text. null or
		// empty input returns null; decryptPassword reverses both steps.
		if (password != null && !password.isEmpty())
		{
			return StringUtility.encode(StringUtility.aesEncrypt(PermissionConstants.INTEGRATION_ENCRYPTION_KEY, password));
		}
		return null;
	}

	@Override
	public String decryptPassword(String encryptedPassword)
	{
		if (encryptedPassword != null && !encryptedPassword.isEmpty())
		{
			return StringUtility.aesDecrypt(PermissionConstants.INTEGRATION_ENCRYPTION_KEY, StringUtility.decode(encryptedPassword));
		}
		return null;
	}

	@Override
	public void refresh(Integration integration)
	{
		integrationDAO.refresh(integration);
	}

	@Override
	public int enableIntegrationLogging(long integrationId, long orgId)
	{
		// Writes a counter row enabling logging for the configured number of requests, and returns
		// that number.
		IntegrationLogCounter integrationLogCounter = new IntegrationLogCounter();
		integrationLogCounter.setIntegrationId(integrationId);
		integrationLogCounter.setRequestsToLog(getRequestsToLog(orgId));
		save(integrationLogCounter);

		return integrationLogCounter.getRequestsToLog();
	}

	private int getRequestsToLog(long orgId)
	{
		int requestsToLog = DEFAULT_REQUESTS_TO_LOG;
		// A missing constant yields null. Integer.valueOf(null) throws NumberFormatException, so
		// both missing and non-numeric values fall back to 25. For example, "50" gives 50 and
		// "abc" gives 25.
		String requestsToLogString = getConstantValue(orgId, ConstantKey.INTEGRATION_BUILDER_REQUESTS_TO_LOG, null);
		try
		{
			requestsToLog = Integer.valueOf(requestsToLogString);
		}
		catch (NumberFormatException nfe)
		{
			// default to set requestsToLog value
		}
		return requestsToLog;
	}

	@Override
	public void disableIntegrationLogging(long integrationId)
	{
		// Writes a counter of 0 requests, which is how logging is switched off.
		IntegrationLogCounter integrationLogCounter = new IntegrationLogCounter();
		integrationLogCounter.setIntegrationId(integrationId);
		integrationLogCounter.setRequestsToLog(0);
		save(integrationLogCounter);
	}

	private IntegrationLogCounter save(IntegrationLogCounter integrationLogCounter)
	{
		return integrationDAO.save(integrationLogCounter);
	}

	/**
	 * Extracts a set of properties that can be serialized by GSON.
	 *
	 * @param clazz the class instance
	 * @return the names of the serializable properties
	 */
	public Stream<String> extractPropertiesVisibleToGson(Class<?> clazz)
	{
		// Considers only fields declared on the class itself: private, non-static, non-volatile
		// and non-transient. Inherited fields are not listed.
		List<String> fieldNames = new LinkedList<>();
		try
		{
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields)
			{
				if (Modifier.isPrivate(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()) && !Modifier.isVolatile(field.getModifiers()) &&
						!Modifier.isTransient(field.getModifiers()))
				{
					// A primitive, wrapper or String field contributes its own name.
					boolean isValidType = field.getType().isPrimitive() || primitiveWrapperAndStringSet.contains(field.getType());
					if (isValidType)
					{
						fieldNames.add(field.getName());
					}

					// A field of a listed callback type contributes its child paths. For example,
					// field x whose type has leaf y gives "x.y". Sets are used here, so nested
					// order is arbitrary and callers sort.
					boolean isNestedType = complexWrapperSet.contains(field.getType());
					if (isNestedType)
					{
						fieldNames.addAll(extractPropertiesVisibleToGson(field.getType()).map(f -> field.getName() + "." + f).collect(Collectors.toSet()));
					}

					// Arrays of listed callback types contribute paths with an "[i]." marker, such
					// as "x[i].y".
					boolean isValidArrayType = (field.getType().isArray() && complexWrapperSet.contains(field.getType().getComponentType()));
					if (isValidArrayType)
					{
						Class<?> arrayType = field.getType().getComponentType();
						fieldNames.addAll(extractPropertiesVisibleToGson(arrayType).map(f -> field.getName() + "[i]." + f).collect(Collectors.toSet()));
					}

					// List fields are treated like arrays when their element type is a listed
					// callback type. The cast expects the field to be declared with a type
					// argument.
					if (field.getType() == List.class)
					{
						// Uses java.lang.reflect.ParameterizedType to retrieve the parameterized type of the List
						ParameterizedType stringListType = (ParameterizedType) field.getGenericType();
						Type t = stringListType.getActualTypeArguments()[0];
						// Element types that are themselves parameterized, such as List<List<T>>,
						// are not expanded.
						if (!(t instanceof ParameterizedType)) // Check to see if its Parameterized and if it is just skip.
						{
							Class<?> listType = (Class<?>) t;
							boolean isValidListType = complexWrapperSet.contains(listType);
							if (isValidListType)
							{
								fieldNames.addAll(
										extractPropertiesVisibleToGson(listType).map(f -> field.getName() + "[i]." + f).collect(Collectors.toSet()));
							}
						}
					}
				}
			}
		}
		catch (SecurityException e)
		{
			// ignore security exception
		}
		return fieldNames.stream();
	}

	private boolean isToolChainEnabled(long orgId)
	{
		return companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ENABLE_TOOLCHAIN_VISUALIZATION);
	}

	@Override
	public Map<CallbackType, Map<String, List<String>>> getTransformationScriptStaticCallbackProperties(long orgId)
	{
		Map<CallbackType, Map<String, List<String>>> propertiesMapBySection = new HashMap<>();

		// The flag is read once, so every callback type in this call is handled the same way.
		boolean toolchainEnabled = isToolChainEnabled(orgId);

		getCallbackScriptConfiguration(orgId).forEach((type, entry) ->
		{
			Map<String, List<String>> propValues = new HashMap<>();

			if (toolchainEnabled)
			{
				// With toolchain visualization, each callback type uses the sidebar properties
				// from its configuration unchanged.
				propertiesMapBySection.put(type, entry.getSidebarProperties());
			}
			else
			{
				// Otherwise each callback type maps to one "callback" entry holding the sorted
				// GSON-visible properties of its DTO.
				List<String> prop = extractPropertiesVisibleToGson(entry.getDto())
						.sorted()
						.collect(Collectors.toList());
				propValues.put("callback", prop);

				propertiesMapBySection.put(type, propValues);
			}
		});

		if (!toolchainEnabled)
		{
			// Without toolchain visualization, an extra entry under the null key lists the event
			// DTO's properties, without duplicates and sorted case-insensitively.
			Map<String, List<String>> event = new HashMap<>();
			event.put("event",
					extractPropertiesVisibleToGson(ReportStatusCallbackDTO.class)
							.filter(Objects::nonNull)
							.distinct()
							.sorted(String::compareToIgnoreCase)
							.collect(Collectors.toList()));
			propertiesMapBySection.put(null, event);
		}

		return propertiesMapBySection;
	}

	@Override
	public Map<String, List<String>> getTransformationScriptDynamicCallbackProperties(long messagePanelId, long orgId)
			throws AlarmPointNotFoundException
	{
		String containerName = null;
		try
		{
			Field[] fields = ReportStatusCallbackDTO.class.getDeclaredFields();
			for (Field field : fields)
			{
				// Picks the first private, non-static, non-transient field to which a List could
				// be assigned, meaning List itself or a supertype of it. That field's name becomes
				// the map key.
				if (Modifier.isPrivate(field.getModifiers()) &&
						!Modifier.isStatic(field.getModifiers()) &&
						!Modifier.isTransient(field.getModifiers()) &&
						field.getType().isAssignableFrom(List.class))
				{
					containerName = field.getName();
					break;
				}
			}
		}
		catch (SecurityException e)
		{
			// ignore security exception
		}

		if (containerName == null)
		{
			// Thrown when no such field exists, before any DAO query is made.
			throw new AlarmPointNotFoundException(
					"Cannot find the property name that holds all the dynamic callback properties.");
		}

		Map<String, List<String>> propertiesMapByContainer = new HashMap<>();
		// Takes the first column of each result row, drops nulls and sorts case-insensitively.
		List<String> props = reportStatusDAO.retrieveIncludeInCallbackProperties(messagePanelId)
				.stream()
				.map(objects -> (String) objects[0]) // results is an array, we only care about the first column
				.filter(Objects::nonNull)
				.sorted(String::compareToIgnoreCase)
				.collect(Collectors.toList());

		// With toolchain visualization the key becomes "event.properties" and each name is
		// prefixed to match. For example, "priority" becomes "event.properties.priority".
		if (isToolChainEnabled(orgId))
		{
			containerName = "event.properties";
			props = prefixProperties(containerName, props);
		}

		propertiesMapByContainer.put(containerName, props);
		return propertiesMapByContainer;
	}

	private static List<String> prefixProperties(String prefix, List<String> values)
	{
		// Joins prefix and value with a dot and keeps the input order.
		return values.stream()
				.map(p -> prefix + "." + p)
				.collect(Collectors.toList());

	}

	@Override
	public String getApiUsername(Person user)
	{
		return X_API_KEY_PREFIX + user.getUuid();
	}

	@Override
	public String getIntegrationUsername(long applicationId, Person user)
	{
		// Returns null when the application is missing or needs no auth. The stored integration
		// username is used only when both username and password are set; otherwise the user's web
		// login is used, or null when there is no user.
		Application application = applicationDAO.getById(applicationId);
		if (application != null && application.isAuthRequired())
		{
			if (application.getIntegrationUsername() != null && application.getIntegrationPassword() != null)
			{
				return application.getIntegrationUsername();
			}
			else if (user != null)
			{
				return user.getWebLogin();
			}
		}
		return null;
	}

	@Override
	public String getResourcesDirectory()
	{
		return this.resourcesDirectory;
	}

	@Override
	public void setResourcesDirectory(String resourcesDirectory)
	{
		this.resourcesDirectory = resourcesDirectory;
	}

	@Override
	public String getSlackAccessTokenUrl(IntegrationEndpoint endpoint, Organization org)
	{
		// Returns null with a warning when the Slack settings or their authorize URL format are
		// missing.
		Map<String, String> authInfo = authInfoByType.get(AuthenticationType.OAUTH_SLACK);

		if (authInfo == null)
		{
			LOGGER.warn("OAuthInfo missing for " + AuthenticationType.OAUTH_SLACK);
			return null;
		}

		String authorizeUrlFormat = authInfo.get(AUTHORIZE_URL);
		if (authorizeUrlFormat == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH_SLACK + " OAuthInfo missing " + AUTHORIZE_URL);
			return null;
		}

		// The redirect URL gets only the host part of the organisation's webserver URL.
		String webServerUrl = getCompanyConstantService().getConstantValue(org, ConstantKey.WEBSERVERURL);

		// The format receives scope, client id and redirect URL in that order, so the configured
		// template must use its placeholders in that order.
		return String.format(authorizeUrlFormat,
				authInfo.get(AUTH_SCOPE),
				endpoint.getoAuthClientId(),
				getSlackAuthRedirectUrl(endpoint, URLUtility.fromString(webServerUrl).getHost()));
	}

	@Override
	public String getSlackAuthRedirectUrl(IntegrationEndpoint endpoint, String host)
	{
		Map<String, String> authInfo = authInfoByType.get(AuthenticationType.OAUTH_SLACK);

		if (authInfo == null)
		{
			LOGGER.warn("OAuthInfo missing for " + AuthenticationType.OAUTH_SLACK);
			return null;
		}

		String redirectUrlFormat = authInfo.get(AUTH_REDIRECT_URL);
		if (redirectUrlFormat == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH_SLACK + " OAuthInfo missing " + AUTH_REDIRECT_URL);
			return null;
		}

		// Needs the proxy host; without it a warning is logged and null is returned.
		if (getProxyHost() == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH_SLACK + " missing configuration for " + ConstantKey.INTEGRATION_PROXY_URL);
			return null;
		}

		// Arguments are the proxy host, endpoint UUID and caller's host, in that order.
		return String.format(redirectUrlFormat, getProxyHost(), endpoint.getUuid().toString(), host);

	}

	@Override
	public String getGoogleAccessTokenUrl(IntegrationEndpoint endpoint, Organization org)
	{
		Map<String, String> authInfo = authInfoByType.get(AuthenticationType.OAUTH2_GOOGLE);

		if (authInfo == null)
		{
			LOGGER.warn("OAuthInfo missing for " + AuthenticationType.OAUTH2_GOOGLE);
			return null;
		}

		String authorizeUrlFormat = authInfo.get(AUTHORIZE_URL);
		if (authorizeUrlFormat == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH2_GOOGLE + " OAuthInfo missing " + AUTHORIZE_URL);
			return null;
		}

		String webServerUrl = getCompanyConstantService().getConstantValue(org, ConstantKey.WEBSERVERURL);

		// The Google format receives scope, client id, redirect URL, webserver host and endpoint
		// UUID, in that order.
		return String.format(authorizeUrlFormat,
				authInfo.get(AUTH_SCOPE),
				endpoint.getoAuthClientId(),
				getGoogleAuthRedirectUrl(endpoint),
				URLUtility.fromString(webServerUrl).getHost(),
				endpoint.getUuid().toString());
	}

	@Override
	public String getGoogleAuthRedirectUrl(IntegrationEndpoint endpoint)
	{
		Map<String, String> authInfo = authInfoByType.get(AuthenticationType.OAUTH2_GOOGLE);

		if (authInfo == null)
		{
			LOGGER.warn("OAuthInfo missing for " + AuthenticationType.OAUTH2_GOOGLE);
			return null;
		}

		String redirectUrlFormat = authInfo.get(AUTH_REDIRECT_URL);
		if (redirectUrlFormat == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH2_GOOGLE + " OAuthInfo missing " + AUTH_REDIRECT_URL);
			return null;
		}

		if (getProxyHost() == null)
		{
			LOGGER.warn(AuthenticationType.OAUTH2_GOOGLE + " missing configuration for " + ConstantKey.INTEGRATION_PROXY_URL);
			return null;
		}

		// Unlike the Slack version, this redirect carries only the proxy host; the endpoint is not
		// used here.
		return String.format(redirectUrlFormat, getProxyHost());
	}

	@Override
	public void updateHostnamePrefixForIntegrationEndpointsForOrg(Organization org, String oldHostnamePrefix, String newHostnamePrefix)
	{

		// Gathers the endpoints of every application in the organisation, one DAO query per
		// application.
		List<IntegrationEndpoint> allEndpointsInOrg = applicationService.retrieveApplications(org.getId()).stream()
				.flatMap(a -> getIntegrationEndpoints(a.getId()).stream()).collect(Collectors.toList());

		List<IntegrationEndpoint> endpointsModified = applyNewHostnamePrefixToXmEndpoints(allEndpointsInOrg, oldHostnamePrefix, newHostnamePrefix);

		// Only rewritten endpoints are saved, skipping validation.
		endpointsModified.forEach(this::saveWithoutValidation);
	}

	/*
	 * This method takes in a list of endpoints as well as the old and new hostname prefixes and returns
	 * a list of endpoints whose url have been updated with the new hostname prefix. The old hostname prefix is
	 * only replaced if it is contained within the xM URL
	 */
	static List<IntegrationEndpoint> applyNewHostnamePrefixToXmEndpoints(List<IntegrationEndpoint> endpoints, String oldHostnamePrefix, String newHostnamePrefix)
	{
		Pattern pattern = Pattern.compile("^" + REGEX_URL_SCHEME + oldHostnamePrefix + "[.].*$");

		// Only QUABELOR and XM_FORM endpoints with a non-null URL are considered. Endpoints of
		// other types keep their URLs even if they match the pattern.
		List<IntegrationEndpoint> endpointsToChange = endpoints.stream()
	    							.filter(e -> e.getUrl() != null)
	    							.filter(e -> e.getType() == IntegrationEndpointType.QUABELOR || e.getType() == IntegrationEndpointType.XM_FORM)
									.filter(e -> pattern.matcher(e.getUrl()).matches()).collect(Collectors.toList());

		endpointsToChange.forEach(e -> e.setUrl(e.getUrl().replaceFirst(oldHostnamePrefix, newHostnamePrefix)));

		return endpointsToChange;
	}

	/**
	 * Stores the per-type auth settings used by endpoint saving and by the Slack and Google URL
	 * builders.
	 */
	public void setAuthScopeByType(Map<AuthenticationType, Map<String, String>> authInfoByType)
	{
		this.authInfoByType = authInfoByType;
	}

	private String getProxyHost()
	{
		if (redirectHost == null)
		{
			String host = globalConstantsService.getConstantValue(ConstantKey.INTEGRATION_PROXY_URL);

			redirectHost = host == null ? null : host.replaceAll(REGEX_URL_SCHEME, "");
		}

		return redirectHost;
	}

	@Override
	public boolean checkUserAccessToModifyIntegration(long userId, long integrationId)
	{
		// Owner ids come back as BigInteger, so the user id is wrapped the same way; a Long would
		// never equal a BigInteger in contains.
		List<BigInteger> owners = integrationDAO.getIntegrationAgentOwners(integrationId);
		return owners.contains(BigInteger.valueOf(userId));
	}

	@Override
	public void resetAndAddAgents(Integration integration, List<GwtFriendlyUuid> agentsUuid)
	{
		// Existing agents are removed first, so an empty list leaves the integration with no
		// agents.
		integrationDAO.deleteAgents(integration);

		if (agentsUuid.size() > 0)
		{
			integrationDAO.saveAgentsForIntegration(integration, convertToUuid(agentsUuid));
		}
	}

	private List<UUID> convertToUuid(List<GwtFriendlyUuid> gwtUuidList)
	{
		List<UUID> uuidList = new ArrayList<>();
		for (GwtFriendlyUuid gwtUuid : gwtUuidList)
		{
			// UUID.fromString throws IllegalArgumentException for text that is not a valid UUID.
			uuidList.add(UUID.fromString(gwtUuid.getUuid()));
		}
		return uuidList;
	}

	@Override
	public OutboundIntegration getIntegrationForResponseChoice(String responseChoiceId)
	{
		// A null id returns null without a DAO call.
		if (responseChoiceId == null)
			return null;

		return integrationDAO.getIntegratioForResponseChoice(new GwtFriendlyUuid(responseChoiceId));
	}

	@Override
	public Map<GwtFriendlyUuid, String> getResponseIntegrationDisplayNames(OrgLanguage language, List<OutboundIntegration> integrations)
	{
		// Integrations without a response choice are skipped; the rest are looked up by their ids
		// converted to BigInteger.
		return presentationDAO.getResponses(
				language,
				integrations.stream()
				.filter(i -> i.getResponseChoiceId() != null)
				.map(i -> GwtFriendlyUuidServerSideHelper.convertToBigInteger(i.getResponseChoiceId()))
				.collect(Collectors.toList()));
	}

	@Override
	public Map<UUID, String> getResponseIntegrationDisplayNamesForResponses(OrgLanguage language,
	                                                                        List<UUID> responseChoiceUUIDs)
	{
		// Converts each UUID through GwtFriendlyUuid to BigInteger for the lookup, then turns the
		// result keys back into UUIDs. Collectors.toMap throws if two keys convert to the same
		// UUID.
		return presentationDAO.getResponses(language, responseChoiceUUIDs.stream()
				.map(id -> GwtFriendlyUuidServerSideHelper.convertToBigInteger(new GwtFriendlyUuid(id.toString())))
				.collect(Collectors.toList()))
				.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> UUID.fromString(e.getKey().getUuid()), e -> e.getValue()));
	}

	@Override
	public Map<Long, Long> getPanelIds(List<OutboundIntegration> integrations)
	{
		// Collects the integration ids into a set, so duplicates are looked up once.
		return getPanelIdsForIntegrationId(integrations.stream()
				.map(i -> i.getId())
				.collect(Collectors.toSet()));
	}

	@Override
	public Map<Long, Long> getPanelIdsForIntegrationId(Collection<Long> integrations)
	{
		return integrationDAO.getMessagePanelIds(integrations);
	}

	private void assertIntegrationIsValid(Function<IntegrationServerSideValidator, ValidationResults> getValidationResults)
			throws ValidationException
	{
		// Each call builds a new validator bound to this service, so it can use the
		// name-uniqueness checks above. The given function picks which validation runs.
		IntegrationServerSideValidator validator = new IntegrationServerSideValidator(this);
		ValidationResults results = getValidationResults.apply(validator);
		if (results.hasErrors())
		{
			// The exception carries the full results, so callers can report every error.
			ValidationException ex = new ValidationException();
			ex.setValidationResults(results);
			throw ex;
		}
	}

	private CallbackScriptConfiguration getCallbackScriptConfiguration(long orgId)
	{
		// Built anew on every call from the organisation's company constants.
		return (new CallbackScriptConfiguration(companyConstantService, orgId));
	}

	@Override
	public List<FlowBlock> getFlowBlocksUsingEndpoint(UUID endpointId)
	{
		return integrationDAO.getFlowBlocksUsingEndpoint(endpointId);
	}

	@Override
	public List<FlowBlock> getFlowBlocksInApplication(UUID applicationId)
	{
		return integrationDAO.getFlowBlocksInApplication(applicationId);
	}

	@Override
	public void getIntegrationScriptSteps(long applicationId, List<FlowBlock> flowBlocks)
	{
		// Collects the step ids of the flow blocks that have one, so all steps are fetched in a
		// single lookup.
		List<String> identifiers = flowBlocks.stream()
				.filter(f -> f.getStepId() != null)
				.map(s -> s.getStepId().toString())
				.collect(Collectors.toList());

		// With no step ids the blocks are left untouched.
		if (!identifiers.isEmpty())
		{
			List<IntegrationScriptStep> integrationScriptSteps = getIntegrationScriptStepsByIdentifiers(
					applicationId, identifiers);

			// Collectors.toMap throws IllegalStateException if two steps share a UUID.
			Map<UUID, IntegrationScriptStep> stepMap = integrationScriptSteps.stream()
					.collect(Collectors.toMap(IntegrationScriptStep::getUuid, Function.identity()));

			for (FlowBlock flowBlock : flowBlocks)
			{
				UUID stepId = flowBlock.getStepId();
				// Each block gets its matching step, or null when it has no step id or no step was
				// found. The blocks are changed in place, since the method returns nothing.
				IntegrationScriptStep integrationScriptStep = stepId == null ? null : stepMap.get(stepId);
				flowBlock.setIntegrationScriptStep(integrationScriptStep);
			}
		}
	}
}
