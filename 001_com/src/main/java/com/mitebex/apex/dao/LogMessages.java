/*
 * Catalogs the fixed log and error message texts used by the data-access layer, one enum constant
 * per message, each bound to its pattern string when the constant is constructed. Callers name a
 * message by its constant and read the text through getLogMessage, which meets the foundation
 * log-message contract. Patterns holding numbered placeholders such as {0} and {1} leave slots for
 * values supplied where the message is used. The remaining patterns are complete sentences.
 */
package com.mitebex.apex.dao;

/**
 * Implements the foundation contract by its fully qualified name because this enum reuses the
 * simple name LogMessages, which inside this file refers to the enum itself.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

	/**
	 * Takes one placeholder, which the wording gives as the number of events adopted.
	 */
	ADOPT_ORPHANED_EVENTS("Adopt {0} orphaned events."),

	/**
	 * Fixed texts for query inputs that are null or empty; they have no placeholders, so the
	 * wording is the same whichever query rejected the input.
	 */
	INVALID_CRI("Cannot use NULL or empty Criteria/Criterion"),
	INVALID_CLAUSE("Cannot use NULL or empty clause"),
	/**
	 * Most INVALID_ texts below name a NULL argument and the operation refused on it (persist,
	 * remove, query, attach, merge); suffixes such as _PERSIST or _REMOVE tell apart texts for the
	 * same entity.
	 */
	INVALID_TEAM("Cannot persist a NULL Administrative Team."),
	INVALID_REMOVE_TEAM("Cannot remove a NULL Administrative Team."),
	INVALID_ROLE("Cannot query a NULL Role"),
	INVALID_ROLE_PERSIST("Cannot persist a NULL Role"),
	INVALID_NAME("Can't query a NULL name"),
	INVALID_TEAM_PERMISSION("Cannot remove a NULL Admin Team Permission Grant."),
	/**
	 * Commodity and qualified configuration parameter guards; INVALID_PARAM covers persisting and
	 * INVALID_PARAM_DELETE covers deleting.
	 */
	INVALID_COMMODITY("Cannot save or update null commodity"),
	INVALID_PARAM("Cannot persist a null Qualified Configuration Parameter"),
	INVALID_PARAM_DELETE("Cannot delete a null Qualified Configuration Parameter."),
	/**
	 * Guards for person, communication plan, custom messaging panel, company and custom attribute
	 * lookups; the panel has separate texts for working with it, removing it and using its ID.
	 */
	INVALID_PERSON("Cannot query on a NULL Person"),
	INVALID_COMMUNICATION_PLAN("Cannot query on a NULL communication plan."),
	INVALID_CUSTOM_PANEL("Cannot work with a NULL Custom Messaging Panel."),
	INVALID_CUSTOM_PANEL_REMOVE("Cannot remove a NULL Messaging Panel."),
	INVALID_CUSTOM_ID("Cannot work with a NULL Custom Messaging Panel ID."),
	INVALID_COMPANY("Cannot query a NULL company."),
	INVALID_COMPANY_ID("Cannot query a NULL company ID."),
	INVALID_ATTRIBUTE("Cannot query a NULL custom attribute ID."),
	INVALID_CUSTOM_MESSAGING_PANEL_ID("Cannot query a NULL custom messaging panel ID."),
	/**
	 * Date rule and holiday texts come in persist and remove pairs, followed by query guards on
	 * custom holiday ID, country ID and holiday name.
	 */
	INVALID_DATE_RULE("Cannot persist NULL Date Rule."),
	INVALID_DATE_RULE_REMOVE("Cannot remove a NULL Date Rule."),
	INVALID_HOLIDAY("Cannot persist NULL Holiday."),
	INVALID_HOLIDAY_REMOVE("Cannot remove a NULL Holiday."),
	INVALID_CUST_HOLIDAY("Cannot query a NULL custom holiday ID."),
	INVALID_COUNT_HOLIDAY("Cannot query a NULL country ID."),
	INVALID_HOLIDAY_NAME("Cannot query a NULL custom holiday name."),
	/**
	 * Device guards; type or organization, owner or test status, save or update, query and remove
	 * each get their own text.
	 */
	INVALID_DEVICE_TYPE("Cannot query for NULL Device Type or Organization."),
	INVALID_DEVICE_OWNER("Cannot query on a null owner or test status."),
	INVALID_DEVICE("Cannot save or update null Device."),
	/**
	 * Unlike the null guards around them, these two report a failed lookup and take one
	 * placeholder, the id or type string that matched no device type.
	 */
	INVALID_DEVICE_TYPE_ID("cannot find device type for id : {0}"),
	INVALID_DEVICE_TYPE_STR("No such device type {0}"),
	INVALID_DEVICE_QUERY("Cannot query null Device."),
	INVALID_REMOVE_DEVICE("Cannot remove a NULL Device."),
	/**
	 * Enhanced message texts cover persisting, querying by organization and domain name or by
	 * person, and attaching a recipient.
	 */
	INVALID_EMSG("Cannot persist a NULL EnhancedMessage."),
	INVALID_ORG_DOM("Cannot query using a NULL Organization or Message Domain Name."),
	INVALID_EMSG_PER("Cannot query for Enhanced Messages against a NULL Person."),
	INVALID_PERSIS_EMSG("Cannot persist a NULL EnhancedMessage."),
	INVALID_EMSG_ATT("Cannot attach a NULL EnhancedMessageRecipient."),
	/**
	 * Event, event domain, event filter and group guards; groups have separate texts for
	 * persisting a group, persisting a group vacation and removing a group.
	 */
	INVALID_EVENT("Cannot persist a null event."),
	INVALID_EVENT_DOMAIN_NAME("Cannot query a NULL event domain."),
	INVALID_EVENT_FILTER_PERSIST("Cannot persist a NULL Event Filter"),
	INVALID_GROUP("Cannot persist a null group."),
	INVALID_GROUP_VA("Cannot persist a null Group Vacation."),
	INVALID_GROUP_REMOVE("Cannot remove a NULL Group."),
	/**
	 * Query guards on coverage, schedule and target identifiers and on a target's supervisor, plus
	 * notifications for a recipient.
	 */
	INVALID_COVERAGE_ID("Cannot query a NULL coverage ID."),
	INVALID_SCH_ID("Cannot query a NULL schedule ID."),
	INVALID_TARGET_NAME("Cannot query a NULL target Name."),
	INVALID_TARGET_SUPVISOR("Cannot query on a NULL Supervisor."),
	INVALID_NOTI_RECIP("Cannot query for Notifications for a NULL Recipient."),
	/**
	 * Reference-data lookups; country code and name, language name and object, and timezone name
	 * and object each have their own null guard.
	 */
	INVALID_COUNTRY_CODE("Cannot query on a NULL country code."),
	INVALID_COUNTRY_NAME("Cannot query on a NULL country name."),
	INVALID_LANGUAGE_NAME("Cannot query on a NULL language name."),
	INVALID_LANGUAGE("Cannot query on a NULL language."),
	INVALID_TIMEZONE_NAME("Cannot query on a NULL timezone name."),
	INVALID_TIMEZONE("Cannot query on a NULL timezone."),
	/**
	 * Message domain and node guards, with persist, ID and remove variants for nodes.
	 */
	INVALID_MSG_DOMAIN("Cannot persist a NULL Message Domain."),
	INVALID_NODE("Cannot persist a NULL Node."),
	INVALID_NODE_ID("Cannot persist a NULL Node ID."),
	INVALID_NODE_REMOVE("Cannot remove NULL Node."),
	/**
	 * Organization texts cover query, attach, persist, remove and merge on a null organization,
	 * and role or message domain name lookups.
	 */
	INVALID_ORG("Cannot query on a NULL Organization"),
	INVALID_ORG_ATT("Cannot attach a NULL Organization."),
	INVALID_ORG_PERSIST("Cannot persist a NULL Organization."),
	/**
	 * Takes one placeholder, the organization that was not found.
	 */
	INVALID_ORG_NOT_FOUND("Organization not found: {0}"),
	/**
	 * Takes one placeholder, the IdP entity ID that matched no organization.
	 */
	INVALID_SAML_ORG_NOT_FOUND("No matching organization for IdP Entity ID: {0}"),
	INVALID_ORG_REMOVE("Cannot remove a NULL Organization"),
	/**
	 * The _MERGE texts refer to the Hibernate Session into which the null object would have been
	 * merged.
	 */
	INVALID_ORG_MERGE("Cannot merge a NULL Organization into this Hibernate Session"),
	INVALID_ORG_ROLE("Cannot query using a NULL Organization or Role Name"),
	INVALID_ORG_DMOMAIN("Cannot query using a NULL Organization or Message Domain Name"),
	INVALID_HOLIDAY_MERGE("Cannot merge a NULL holiday into this Hibernate Session"),
	INVALID_TIMEZONE_MERGE("Cannot merge a NULL timezone into this Hibernate Session"),
	INVALID_LANGU_MERGE("Cannot merge a NULL language into this Hibernate Session"),
	INVALID_ORG_LDAP("Cannot persist a NULL Organization LDAP server."),
	/**
	 * Cluster texts; INVALID_REMOVE_CLUSTER_1 and INVALID_REMOVE_CLUSTER_2 refuse removal while
	 * the cluster still has sites or nodes, not because an argument is null.
	 */
	INVALID_CLUSTER("Cannot persist a NULL Cluster."),
	INVALID_REMOVE_CLUSTER("Cannot remove a NULL Cluster."),
	INVALID_REMOVE_CLUSTER_1("Cannot remove a Cluster that still has Sites."),
	INVALID_REMOVE_CLUSTER_2("Cannot remove a Cluster that still has Nodes."),
	INVALID_MERGE_CLUSTER("Cannot merge a NULL Cluster into this Hibernate Session"),
	/**
	 * Cluster queries are refused on an empty name or a NULL ID.
	 */
	INVALID_CLUSTER_NAME("Cannot query using an empty Cluster name."),
	INVALID_CLUSTER_ID("Cannot query using a NULL Cluster ID."),
	/**
	 * Permission and person texts; INVALID_PERS reports that a person does not exist rather than a
	 * null argument.
	 */
	INVALID_PERM_PERSIST("Cannot persist a null Permission"),
	INVALID_PERS("Person does not exist."),
	INVALID_PERS_PERSIST("Cannot persist a NULL Person."),
	INVALID_PERS_ID("Cannot query a NULL person ID"),
	INVALID_PERS_REMOVE("Cannot remove a NULL person"),
	INVALID_EXTERNAL_PROPERTY_SET("Cannot persist a NULL External Property Set"),
	INVALID_VOCA_PERSIST("Cannot save or update null Global Vacation."),
	/**
	 * SSO texts separate an unsupported authentication type from empty credentials.
	 */
	INVALID_SSO("Unsupported SSO Authentication."),
	INVALID_SSO_EMPTY("SSO Credentials cannot be empty"),
	/**
	 * Web login, web service audit and web service user guards.
	 */
	INVALID_WEB_LOGIN("Cannot query a NULL webLogin"),
	INVALID_WEB_AUDIT("Cannot save or update a NULL web service audit"),
	INVALID_WEB_SERVICE_USER_ID("Cannot query a NULL Web Service User"),
	INVALID_WEB_SERVICE_USER_PERSIST("Cannot persist a NULL Web Service User."),
	INVALID_WEB_SERVICE_USER_REMOVE("Cannot remove a NULL person"),
	/**
	 * Phone login and site query guards.
	 */
	INVALID_PHONE_LOGIN("Cannot query a NULL phone login"),
	INVALID_SITE("Cannot query a NULL Site"),
	/**
	 * Credential checks keep a null value apart from an empty one.
	 */
	NULL_CRED("Credentials cannot be null"),
	EMPTY_CRED("Credentials cannot be empty"),
	/**
	 * NO_RECIPIENTS takes the recipient in {0}; MANY_RECIPIENTS has no placeholder and covers a
	 * target name matching more than one recipient.
	 */
	NO_RECIPIENTS("Recipient {0} could not be found."),
	MANY_RECIPIENTS("Target name should only resolved to one recipient."),
	INVALID_RECIPIENT("Cannot query on a NULL Recipient."),
	INVALID_SUBSCRIPTION("Cannot query on a NULL collection of Subscriptions"),
	/**
	 * Scenario texts cover persisting; querying by organization; attaching fast access entries,
	 * recipients and responses; per-user lookups; and removing recipients.
	 */
	INVALID_SCE_PERSIST("Cannot persist a NULL Scenario."),
	INVALID_SCE_ORG("Cannot query for Scenarios on a NULL Organization"),
	INVALID_SCE_FAST("Cannot attach a NULL FastAccessScenario."),
	INVALID_SCE_REC("Cannot attach a NULL ScenarioRecipient."),
	INVALID_SCE_RES("Cannot attach a NULL ScenarioResponse."),
	INVALID_SCE_USE("Cannot find Fast Access Scenarios for NULL user."),
	INVALID_FSCE_PERSIST("Cannot persist a NULL FastAccessScenario."),
	INVALID_SCE_SCH_PERSIST("Cannot persist a NULL Scenario Schedule."),
	INVALID_SCE_SCH_USE("Cannot find Scenario Schedules for NULL user."),
	INVALID_SCE_REC_REMOVE("Cannot remove a NULL recipient from scenarios."),
	/**
	 * Schedule persist and group attach guards.
	 */
	INVALID_SCH_PERSIST("Could not save or update null Schedule"),
	INVALID_SCH_GRP_ATT("Unable to attach a NULL Group."),
	/**
	 * Script context texts; the first takes the interpreter Id in {0}, and the delete text takes
	 * the interpreter in {0}.
	 */
	INVALID_SCRIPT_CONT("Cannot find script context with interpreter Id {0}"),
	INVALID_SCRIPT_DEL("Delete interpreter {0}"),
	INVALID_SCRIPT_PESIST("Cannot save or update null script context"),
	/**
	 * Two placeholders, the interpreter in {0} and the running script in {1}.
	 */
	SAVE_SCRIPT("Saving interpreter {0} running script [{1}]"),
	/**
	 * Script object texts; several take the object or process in {0} for deletion, lookup and
	 * existence reports.
	 */
	INVALID_SCRIPTO_PERSIST("Cannot save or update null script object"),
	INVALID_SCRIPTO_DEL("Cannot delete null script object"),
	INVALID_SCRIPTO("No ScriptObject was found for {0}"),
	INVALID_SCRIPTO_ID("Cannot query script object without processId"),
	DEL_SCRIPTO("Delete {0}"),
	NO_SCRIPTO("Script object {0} does not exist"),
	/**
	 * Cache and deletion progress texts; DEL_SCRIPTO_PRO_DONE takes two bracketed values and
	 * DEL_SCRIPTO_PRO_ADONE takes one, the process.
	 */
	ADD_OBJ_2_CACHE("Add script object with ID {0} to cache."),
	DEL_SCRIPTO_PRO("Delete objects for process: "),
	DEL_SCRIPTO_PRO_DONE("Delete object [{0}][{1}] is done"),
	DEL_SCRIPTO_PRO_ADONE("Delete objects for process [{0}] is done"),
	/**
	 * Saving reports; {0} is a count in SAVE_NUM_SCRIPTO and the object in SAVE_SCRIPTO.
	 */
	SAVE_NUM_SCRIPTO("Saving number of {0} script objects"),
	SAVE_SCRIPTO("Saving script object [{0}]"),
	/**
	 * Database read and cache refresh texts; REFRESH_SCTIP_CACHED_OBJ takes two values joined by a
	 * colon.
	 */
	GET_SCTIP_OBJ("Try to get script object {0} from database."),
	REFRESH_SCTIP_CACHED_OBJ("Refresh cached script object {0}:{1} from database."),
	CAN_NOT_FIND_OBJ("Cannot get script object {0}"),
	/**
	 * Patch version texts; the first reports a non-numeric patch ID in {0}, the second names the
	 * file that could not be loaded and states the assumption made instead.
	 */
	INVALID_DATABASE_PATCH_VERSION("All database patches are identified with a numeric ID. The specified ID is not a number: {0}"),
	INVALID_DATABASE_PATCH_VERSION_FILE("Unable to load {0} file containing database patch version. Assuming that this deployed system is properly up-to-date."),
	INVALID_SA_PERSIST("Cannot save or update null Security Audit   "),
	/**
	 * Service provider texts cover persisting, removing, querying and merging user, organization
	 * and protocol service providers, and provider name or id lookups.
	 */
	INVALID_USP_PERSIST("Cannot persist a null OrgUserServiceProvider"),
	INVALID_USP_REMOVE("Unable to remove NULL Protocol Provider."),
	INVALID_USP("Cannot query with a NULL Organization User Service Provider"),
	INVALID_ORG_USP("Cannot query for a NULL Organization or Protocol Provider."),
	INVALID_PSP_PERSIST("Cannot persist a null ProtocolServiceProvider"),
	INVALID_PSP_MERGE("Cannot merge a null ProtocolServiceProvider into this Hibernate Session"),
	INVALID_USP_MERGE("Cannot merge a null user service provider into this Hibernate Session"),
	INVALID_OSP_MERGE("Cannot merge a null orgnization service provider into this Hibernate Session"),
	INVALID_SP_NAME("Cannot query a NULL providerName"),
	INVALID_SP_ID("Cannot query a NULL providerid"),
	/**
	 * Site texts for delete, persist, merge, and name or ID queries.
	 */
	INVALID_SITE_DEL("Can not delete a NULL Site"),
	INVALID_SITE_PERSIST("Can not persist a NULL Site"),
	INVALID_SITE_MERGE("Cannot merge a NULL Site into this Hibernate Session."),
	INVALID_SITE_NAME("Cannot query a NULL siteName"),
	INVALID_SITE_ID("Cannot query a NULL siteId"),
	/**
	 * Subscription texts cover removing a domain, attaching subscriptions and predicates, deleting
	 * for a recipient, removing a recipient and name or ID queries.
	 */
	INVALID_SUB_REMOVE("Cannot remove a NULL Subscription Domain"),
	INVALID_SUB_ATTA("Cannot attach a NULL Subscription"),
	INVALID_PER_ATTA("Cannot attach a NULL Predicate"),
	INVALID_SUB_DEL("Cannot delete subscriptions for a NULL Recipient."),
	INVALID_SUB_RES_REMOVE("Cannot remove a NULL recipient from subscriptions."),
	INVALID_SUB_NAME("Cannot query a NULL Subscription Name"),
	INVALID_SUB_ID("Cannot query a NULL Subscription Id"),
	/**
	 * Team, team template and dynamic team guards.
	 */
	INVALID_TEAM_PERSIST("Cannot save or update null Team"),
	INVALID_TEAM_REMOVE("Cannot remove a NULL Team"),
	INVALID_TEAMT_PERSIST("Cannot persist a NULL Team Template."),
	INVALID_TEAMT_REMOVE("Cannot remove a NULL Team Template"),
	INVALID_REMOVE_DTEAM("Cannot delete a NULL dynamic team."),
	INVALID_CONTACT("Cannot save or update null session"),
	/**
	 * Takes the rejected search type in {0}.
	 */
	INVALID_SEARCH_TYPE("Unknown or unsupported search type. >> {0}"),
	INVALID_PERM_ROLE_PERSIST("Cannot persist the permission grants of a NULL Role"),
	/**
	 * License and install date texts, including one for a license that already exists.
	 */
	INVALID_EMPTY_INSTALL_DATE("Cannot use an empty Install date!"),
	INVALID_LICEN_UPDATE("No licenses have been updated."),
	INVALID_LICEN_DEL("Cannot delete a NULL license."),
	INVALID_LICEN_EMPTY("Cannot use an empty License!"),
	INVALID_INSTALL_DATE("Cannot use an empty Install date!"),
	LICEN_EXIST_ALREADY("License exists already."),
	INVALID_INSTALL_UPDATE("No licenses have been updated."),
	/**
	 * Takes the message domain that was not found in {0}.
	 */
	INVALID_MSG_DOMAIN_IN("Could not find Message Domain: {0} in database."),
	/**
	 * Integration agent access control and voice message persist guards.
	 */
	INVALID_INTR_AGNT_ACSS_CTRL("Cannot save or update null IntegrationAgentAccessControl"),
	INVALID_VMSG_PERSIST("Cannot persist a NULL VoiceMessage."),
	/**
	 * Result-count checks on process lookups; one reports none found and the rest more than one,
	 * keyed by notification, interpreterId or event in {0}.
	 */
	TOO_FEW_PROC_NOTI("No main process was found for notification: {0}"),
	TOO_MANY_PROC_NOTI("More than one main process was found for notification: {0}"),
	TOO_MANY_NOTI_INT("More than one process was found for interpreterId: {0}"),
	TOO_MANY_NOTI_EVE("More than one main process was found for event: {0}"),
	/**
	 * TOO_MANY_DATA has no placeholder; SLEEP_INTERRUPTED reports an interrupted sleep between
	 * license generation steps.
	 */
	TOO_MANY_DATA("Too many returned values."),
	SLEEP_INTERRUPTED("Sleep between License generation was interrupted"),
	/**
	 * Component registry save guard, then a not-found report taking the component in {0}.
	 */
	INVALID_COMPONENT_REGISTRY("Cannot save or update null component registry"),
	INVALID_COMPONENT_NOT_FOUND("Component not found: {0}"),
	/**
	 * Two placeholders, the field name and the value that already exists.
	 */
	NON_UNIQUE_FIELD("Field {0} with value of {1} already exist."),
	/**
	 * Warns that dbPatchVersion.properties is absent from the classpath and states the risk when
	 * patch levels differ.
	 */
	MISSING_DB_PATCH_VERSION_FILE("A dbPatchVersion.properties file is missing from the classpath. Deployed artifact may malfunction if not at the same patch level as the deployed database."),
	/**
	 * Configuration lookups; {0} is the parameter or key that has no value.
	 */
	MISSING_CONFIGURATION_PARAMETER("Inexistent configuration parameter requested: {0}"),
	MISSING_CONFIGURATION_VALUE("Value does not exist for key: {0}"),
	/**
	 * Two placeholders, the field and the row that lacks a value.
	 */
	MISSING_VALUE("Missing value for field {0} in row {1}"),
	/**
	 * Takes the performance report in {0}.
	 */
	FAILED_POPULATE_STATS("Failed to populate statistics for performance report {0}"),
	INVALID_FILE_ATTACHMENT("Cannot save or update null File Attachment"),
	/**
	 * Duplicate token texts take the two token parts as {0}-{1}; by their wording, a duplicate add
	 * is ignored and on extraction only the first is processed.
	 */
	ADD_DUPLICATE_TOKEN("Try to add duplicated token {0}-{1}. Ignore!"),
	GET_DUPLICATE_TOKEN("Extract duplicated token {0}-{1}. Only process the first one."),
	INVALID_COMMUNICATION_STAT_DATA("Cannot persist a NULL node communication statistics data"),
	/**
	 * Takes the protocol in {0}.
	 */
	UNSUPPORTED_QUERY_PROTOCOL("Unsupported Query Protocol:{0}"),
	/**
	 * Cleanup failure texts; the company audit text takes the company and a second value, and the
	 * others take one value each.
	 */
	FAILED_TO_DELETE_COMPANY_AUDIT_EVENTS("Failed to delete audit events for company: {0} - {1}"),
	FAILED_TO_ROLLBACK("Failed to rollback: {0}"),
	FAILED_TO_CLOSE_RESULTSET("Failed to close resultset: {0}"),
	FAILED_TO_CLOSE_PREPAREDSTATEMENT("Failed to close preparedstatement: {0}"),
	FAILED_TO_CLOSE_CONNECTION("Failed to close JDBC connection: {0}"),
	/**
	 * Four placeholders, a team and a value in parentheses, then a group likewise; the text says
	 * the team will be set to stop rotating.
	 */
	UNEXPECTED_ERROR_TEAM_ROTATION("Cannot rotate Team {0} ({1}) in the Group {2} ({3}); it will be reconfigured to no longer rotate."),
	/**
	 * Reports more than one EPIC job in an in-progress state.
	 */
	UNEXPECTED_IN_PROGRESS_EPIC_JOBS("Found more that one EPIC job with an in-progress state."),
	/**
	 * Company deletion progress texts, each starting with the company in {0}; CLEAN_MN_TABLES has
	 * only that placeholder.
	 */
	CLEAN_ENTITY("Delete company {0} in progress. Clean entities: {1}"),
	CLEAN_RELATED_ENTITY("Delete company {0} in progress. Clean {1} related entities"),
	CLEAN_MN_TABLES("Delete company {0} in progress. Clean tables related to organizations which are not handled by database cascades"),
	BATCH_CLEAN_ENTITY("Delete company {0} in progress. Batch clean {1} entities"),
	/**
	 * CONNECTION_CLOSED has no placeholder.
	 */
	CONNECTION_CLOSED("Connection closed"),
	/**
	 * Takes the source and the matching devices in two placeholders.
	 */
	FOUND_MULTIPLE_MATCH_DEVICES("Found more than one matching device for source ${0}: ${1}."),
	/**
	 * Two placeholders, the method and the database it does not support.
	 */
	UNSUPPORTED_DATABASE_TYPE("Method {0} does not support database {1}."),
	/**
	 * Takes the number of coverages deleted.
	 */
	DELETE_COVERAGE("{0} coverages are deleted."),
	/**
	 * Performance text; {0} is the marker count and {1} the elapsed milliseconds.
	 */
	GET_SITE_MARKERS_PERF_STATS("getSiteMapMarkers: {0} site markers returned in {1}ms.")
	;

	/**
	 * The assigned <code>String</code> log message.
	 */
	private String logMessage;

	/**
	 * Enum constructors are implicitly private, and the setter is called only from here, so each
	 * constant's text is set once when the enum class initializes.
	 */
	private LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}

	/**
	 * Returns the raw pattern, with any {0}-style slots left for the caller to fill.
	 */
	@Override
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * Private, so the text cannot change after construction.
	 */
	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

}
