/*
 * Fixed catalog of log and error message templates, one enum constant per message, exposed through
 * the foundation LogMessages interface, which is written fully qualified because this enum has the
 * same simple name. Each constant stores its text once, when the enum is initialised, through the
 * private setter. getLogMessage hands back that raw template with numbered slots such as {0} and
 * {1} still unfilled. Code refers to a message by constant name, as GroupableRecipientImpl does
 * with INVALID_ADD_REC and INVALID_REMOVE_TM. Renaming a constant therefore breaks those
 * references, while editing its text does not.
 */
package com.mitebex.apex.model;

/**
 * The log message for this domain
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    /**
     * Two slots: a label in {0} and an average in {1}; the leading space is part of the template
     * text.
     */
    TIME_TRACE(" {0} - average {1}"),
    /**
     * Five slots, {0} to {4}, read as subject, node id, notification id, call id and number, so
     * five values are needed to fill it completely.
     */
    AUDIT_EVENT_ALREADY_REPORTED("{0} already reported in audit table for nodeId: {1} ntfnId: {2} callUid: {3} number: {4}"),
	DB_HAS_PRUNE_READ_ERROR("Unable to query database for partition prune procedure. {0}"),
	DB_PRUNE_GET_ERROR("Unable to query database for partition prune value. {0}:{1} {2}"),
	/**
	 * The MUST_ family shares one layout: {0} names the field, {1} gives the bound, and the MIDDLE
	 * forms add {2} for the upper bound. The NUM forms word their bounds as inclusive, the others
	 * as strict longer than or shorter than.
	 */
	MUST_SHORT("{0} must be shorter than {1}"),
	MUST_LONG("{0} must be longer than {1}"),
	MUST_MIDDLE("{0} must be longer than {1} and shorter than {2}"),
	MUST_MATCH("{0} must match {1}"),
	MUST_NUM_SHORT("{0} must be less than or equal to {1}"),
	MUST_NUM_LONG("{0} must be greater than or equal to {1}"),
	MUST_NUM_MIDDLE("{0} must be greater than or equal to {1} and less than or equal to {2}"),
	/**
	 * Neither mismatch message has a slot, so the text cannot name the device types involved.
	 */
	DEVICET_NO_MATCH("The type of the device must match the device type in the org device name."),
	PROVIDET_NO_MATCH("The type of the device must match the device type in the protocol provider."),

	/**
	 * Fixed-text messages for rejected null or incomplete input. INVALID_ADD_REC and
	 * INVALID_REMOVE_TM are the ones GroupableRecipientImpl raises when a null Team is added or
	 * removed.
	 */
	INVALID_INI_OBJ("Cannot initialize a NULL object"),
	INVALID_COMP_INI("Could not complete the initialization."),
	INVALID_NAME("Name is null"),
	INVALID_CAT_MOD("Recipient category cannot be modified."),
	INVALID_ADD_REC("Can not add this recipient to NULL Team."),
	INVALID_REMOVE_TM("Cannot remove NULL Team Membership."),
	INVALID_NCOV_VACR("Attempt to set noncoverage category on coverage vacation replacement"),
	INVALID_NGLO_VACR("Attempt to set nonglobal category on global vacation replacement"),
	INVALID_COMPARE("Cannot compare to a NULL object"),

	//Enhameced message log messages
	INVALID_EMSG_COMPARE("Cannot compare Enhamced Message {0} to improper object."),
	
	//Scenario log messages
	INVALID_SCE_COMPARE("Cannot compare Scenario to {0}"),
	/**
	 * INVALID_SCE_COMPARE above and INVALID_COMP_SCE further down carry the same text. Each
	 * constant holds its own string, so editing one leaves the other unchanged.
	 */
	INVALID_SCEP_COMPARE("Cannot compare Scenario Predicate to: {0}"),
	/**
	 * The NULL_COMPARE group takes no slots; each message only names the kind of object that was
	 * null.
	 */
	INVALID_SCE_NULL_COMPARE("Cannot compare to NULL Scenarios."),
	INVALID_PER_NULL_COMPARE("Cannot compare to NULL persons."),
	INVALID_CUSTOM_TYPE_NULL_COMPARE("Cannot compare to NULL Custom type."),
	INVALID_SCH_NULL_COMPARE("Cannot compare to NULL schedules."),
	INVALID_VACR_NULL_COMPARE("Cannot compare to NULL vacation replacements."),
	INVALID_GROUP_NULL_COMPARE("Cannot compare to NULL Group."),
	INVALID_RESD_COMPARE("Cannot compare to NULL resource item detail."),
	INVALID_SCE_PERSIST("Could not set Last Update Date to NULL on Scenario"),
	INVALID_SCE_SCEO("Could not set Scenario to NULL no Scenario Observer."),
	INVALID_ROLE_SCEO("Could not set Role to NULL on Scenario Observer."),
	INVALID_SCE_FSCE("Could not set Scenario on Fast Access Scenario to NULL."),
	INVALID_ORG_FSCE("Could not set Owner to NULL on Fast Access Scenario."),
	/**
	 * Both texts state the range 0 to 9 in words, so a change to the permitted digits has to be
	 * mirrored in this wording by hand.
	 */
	INVALID_FACC_NUM("Could not set Fast Access Number outside the range 0 to 9."),
	INVALID_SCEP_NUM("Could not set Scenario Response Phone Menu Choice to number outside range 0 to 9."),
	INVALID_MSGD_NAME("Could not set a NULL or empty Name on Message Domain."),
	INVALID_ED_NAME("Could not set NULL Event Domain for Message Domain."),
	INVALID_ORG("Could not set NULL Organization on Message Domain."),
	INVALID_ED("Cannot compare to NULL event domain."),
	INVALID_COMP_SCE("Cannot compare Scenario to {0}"),
	/**
	 * One slot, {0}, for the team being described; the text itself announces that the team becomes
	 * a Basic Team.
	 */
	INVALID_COVERAGE("{0} is a Coverage Rotation Team that is not associated with a Coverage; it will be converted to a Basic Team."),
	/**
	 * The SYN messages take one slot per object named in the text: two here, while INVALID_SYN_PRE
	 * further down takes only {0}.
	 */
	INVALID_SYN_MSGD("Cannot synchronize Predicate {0} in Message Domain {1} to invlaid object."),
	INVALID_SYN_SCE("Cannot synchronize scenario: {0} Observer: {1} to improper object."),
	INVALID_SYN_PSCE("Cannot synchronize Predicate {0} in Scenario {1} to invlaid object."),
	INVALID_SYN_SCEP("Cannot synchronize scenario: {0} Recipient: {1} to improper object."),
	INVALID_SYN_SCEPES("Cannot synchronize scenario: {0} Response: {1} to improper object."),
	INVALID_SCE_RES("Could not set Scenario Response Name to NULL or empty string."),
	INVALID_ADD_PVALUE("Cannot add Predicate Value: {0} to Predicate {1} because it does not belong to it."),
	INVALID_SCER_R("Could not set Scenarion Recipient to NULL Recipient."),
	INVALID_SCER_N("Could not set Scenario Recipient Fill Count to negative number."),
	INVALID_ORG_SCE("Could not set Organization to NULL on Scenario."),
	INVALID_NAME_SCE("Could not set Name to NULL or empty string on Scenario."),
	INVALID_NEG_SCE("Could not set Additional Fill Count to negative number on Scenario."),
	INVALID_MSG_SCE("Could not set Message Domain to NULL on Scenario."),
	/**
	 * Same text as INVALID_ADD_FSC2SC below, and INVALID_ADD_SCE matches INVALID_ADD_FSC. In those
	 * two, {0} is the person, shown inside quotes, and {1} is the fast access number already in
	 * use.
	 */
	INVALID_FSCE_SCE("Could not add an incomplete Fast Access Scenario to Scenario."),
	INVALID_ADD_SCE("Could not add Fast Access to Scenario because Person \"{0}\" already has a Fast Access at number: {1}"),
	INVALID_DEV_ID("Device with ID {0} exists."),
	INVALID_DEV_REMOVE("Can not remove NULL Device."),
	INVALID_DEV_NAME("Device with name {0} does not exist."),
	INVALID_DEV_SECH("Can not search on NULL Device"),
	INVALID_DEV_MOVE("Cannot move non-existent owned Device"),
	INVALID_DEVL_REMOVE("Cannot remove from owned device list when there is no list"),

	/**
	 * No slots, so this message cannot say which replacement closed the loop.
	 */
	INVALID_VACR_CYCLE("When resolving vacation replacements a circular reference has been encountered."),
	
	/**
	 * The leading | is the literal pipe character being refused, not a slot; these four messages
	 * take no arguments.
	 */
	INVALID_USER_ID("| is not allowed in user ID"),
	INVALID_TARGET_ID("| is not allowed in target ID"),
	INVALID_NAME_ST("| is not allowed in name"),
	DEVICE_INVALID_NAME("| is not allowed in device name"),
	/**
	 * These repeat the texts of INVALID_ADD_SCE and INVALID_FSCE_SCE under other names, so a
	 * wording change must be made in both places to keep them alike.
	 */
	INVALID_ADD_FSC("Could not add Fast Access to Scenario because Person \"{0}\" already has a Fast Access at number: {1}"),
	INVALID_ADD_FSC2SC("Could not add an incomplete Fast Access Scenario to Scenario."),
	INVALID_SYN_PRE("Cannot synchronize Predicate {0} to improper object."),
	/**
	 * The text fixes 1 as the first valid rank; {0} names what was being ranked.
	 */
	ILLEGAL_RN("Illegal ranking number for {0} Ranking starts from 1."),
	INVALID_ADD_R2T("Can not set recipients on a team that cause recursion."),
	CYCLE_TEAM("Can not add a recipient to a team that causes recursion."),
	EMSG_SYNC("Cannot synchronize EnhancedMessage {0} recipient {1} to invalid object."),
	EMSG_PHONE_SYNC("Cannot synchronize Enhanced Message {0} response {1} to improper object."),
	
	// serial port log messages
	PORT_EMPTY_INITIAL_STR( "Empty initial strings" ),
	/**
	 * Three slots: the rejected value, the minimum it must reach, and the default used instead, so
	 * the text reports a fallback rather than a stop.
	 */
	PORT_INVALID_RES_TIMEOUT( "{0} is a invalid response timeout. Expect >= {1}. Using default value {2} " ),
	PORT_INVALID_CAR_TIMEOUT( "{0} is a invalid carrier detect timeout. Expect >=  {1}. Using default value {2} " ),

	// general text engine log messages
	PAGER_INVALID_MSG_LEN_ERROR( "Invalid maximum message length" ),
	PAGER_INVALID_PIN_LEN_ERROR( "Invalid maximum PIN length" ),
	PAGER_INVALID_SPLIT_LEN_ERROR( "Invalid message split size" ),
	PAGER_INVALID_WORD_LEN_ERROR( "Message contains a word that is larger than partition size" ),
	/**
	 * Same three-slot layout as the serial timeouts, with all three values in seconds as the text
	 * says.
	 */
	GEN_INVALID_POLL_INTERVAL_ERROR( "Poll interval {0} is too small. Expect >= {1} seconds. Using default value {2} seconds" ),
	GEN_INVALID_POLL_PERIOD_ERROR( "Poll period {0} is too small. Expect >= {1} seconds. Using default value {2} seconds" ),
	/**
	 * One slot, for the default count of outbound task processors used when none is found.
	 */
	GEN_OUTBOUND_TASK_NOT_FOUND_ERROR( "Number of outbound task processor is not found. Using Default {0}" ),
	TEXT_PHONE_INVALID_NUMBER( "Text phone number contains invalid character" ),
	FAX_INVALID_NUMBER( "Fax number contains invalid characters" ),
	EMAIL_NULL_ELE_ERROR( "Null email element" ),

	// email engine log messages
	EMAIL_EMPTY_SER_ERROR( "Invalid email configuration data. Empty server address" ),
	/**
	 * The EMAIL_, SMTP_, SNPP_, GCM_ and JABBER_ groups repeat one pattern of empty server,
	 * invalid port and empty account messages, none of which has a slot.
	 */
	EMAIL_INVALID_PORT_ERROR( "Invalid email configuration data. Invalid server port" ),
	EMAIL_EMPTY_ACC_ERROR( "Invalid email configuration data. Empty email account" ),
	EMAIL_EMPTY_PASSWORD_ERROR( "Invalid email configuration data. Empty email password" ),
	EMAIL_INVALID_SENDER_FORMAT("Invalid sender format."),
	
	// smtp engine log messages
	SMTP_EMPTY_SER_ERROR( "Invalid SMTP configuration data. Empty server address" ),
	SMTP_INVALID_PORT_ERROR( "Invalid SMTP configuration data. Invalid server port" ),
	
	// snpp engine log messages
	SNPP_EMPTY_SER_ERROR( "Invalid SNPP configuration data. Empty server address" ),
	SNPP_INVALID_PORT_ERROR( "Invalid SNPP configuration data. Invalid server port" ),
	
	// wctp engine log messages
	WCTP_EMPTY_URL_ERROR( "Invalid UCP configuration data. Empty URL" ),
        
        // gcm/c2dm engine log messages
        GCM_EMPTY_SER_ERROR( "Invalid GCM configuration data. Empty server address" ),
	GCM_INVALID_PORT_ERROR( "Invalid GCM configuration data. Invalid server port" ),
	GCM_EMPTY_ACC_ERROR( "Invalid GCM configuration data. Empty GCM account" ),

	// SIP engine log messages
	SIP_EMPTY_SERVER_ADDESS( "Empty server address" ),
	/**
	 * Each SIP setting message has one slot for the rejected value, except
	 * SIP_INVALID_MMIRTP_PORT, which takes the minimum in {0} and the maximum in {1}.
	 */
	SIP_INVALID_SERVER_PORT( "Server port {0} is invalid" ),
	SIP_INVALID_MRTP_PORT( "Max RTP port {0} is invalid" ),
	SIP_INVALID_MIRTP_PORT( "Min RTP port {0} is invalid" ),
	SIP_INVALID_MMIRTP_PORT( "Min RTP port {0} should smaller than Max RTP port {1}" ),
	SIP_INVALID_REG_ATT( "Invalid registration attempts: {0}" ),
	SIP_INVALID_REG_TIMEOUT( "Invalid registration timeout: {0}" ),
	SIP_INVALID_SES_TIMEOUT( "Invalid session timeout: {0}" ),
	SIP_EMPTY_USER( "Empty user account" ),
	SIP_EMPTY_PHONE_DIRECTORY( "Empty phone directory" ),
	SIP_EMPTY_TTS_SERVER("SIP: Empty TTS server address on Linux"),
	/**
	 * {0} is the phone directory; the text also tells the reader to reinstall the node.
	 */
	SIP_INVALID_PHONE_DIRECTORY( "Phone directory {0} is invalid directory. Unable to start SIP engine, voice utilities may not be installed. Please reinstall node." ),

	// Availability Manager log messages
	GROUP_INVALID_NOW( "Team and all group members are inactive" ),
	/**
	 * Availability messages without slots, each saying what is inactive or out of schedule.
	 */
	DEVICE_INVALID_NOW( "Device is inactive" ),
	DEVICE_NOT_INSCHEDULE( "Device is not in schedule" ),
	PERSON_INVALID_NOW( "Recipient and all devices for the recipient are inactive" ),
	DYTEAM_INVALID_NOW( "Dynamic team and all members are inactive" ),

	// LDAP related messages
	LDAP_QUERY_DN(
			"Found LDAP properties. These should be specified for each configuration. See Administration guide on LDAP configurations."),
	/**
	 * Company-scoped LDAP messages put the company in {0}, then the user in {1} and the host in
	 * {2}.
	 */
	LDAP_PRIMARY_ATTEMPT( "Company {0}: authenticating {1} against the primary LDAP host {2}" ),
	LDAP_PRIMARY_FAILED( "Company {0}: authenticating {1} against the primary LDAP host {2} failed" ),
	LDAP_SECONDARY_ATTEMPT( "Company {0}: authenticating {1} against the secondary LDAP host {2}" ),
	LDAP_LOGIN( "Company {0}: LDAP login of {1} on host {2}" ),
	LDAP_EMPTY_USERNAME( "Cannot authenticate against LDAP with an empty user name" ),
	LDAP_EMPTY_PASSWORD( "Cannot authenticate against LDAP with an empty password" ),
	LDAP_EMPTY_HOST( "Cannot authenticate against LDAP without a host" ),
	/**
	 * Six slots, {0} to {5}: company, host, port, error text, LDAP message and cause, in the order
	 * the template reads.
	 */
	LDAP_CONNECTION_ERROR( "Company {0}: cannot connect to LDAP host {1} port {2}: {3}; LDAP message: {4}; cause: {5}" ),
	LDAP_USER_BIND( "Binding to LDAP as {0}" ),
	LDAP_BIND_FAILED( "Binding to LDAP as {0} failed" ),
	/**
	 * Unlike LDAP_INVALID_LOGIN_WITH_MESSAGE, this one has no company slot, so the host sits in
	 * {0} rather than {1}.
	 */
	LDAP_INVALID_LOGIN_NO_MESSAGE( "Invalid LDAP login on host {0}" ),
	LDAP_INVALID_LOGIN_WITH_MESSAGE( "Company {0}: invalid LDAP login on host {1}: {2}" ),
	LDAP_ERROR( "LDAP error: {0}" ),
	LDAP_SIMPLE_DN( "Building the distinguished name from the base DN" ),
	LDAP_QUERY_MISSING_BASE( "Cannot search LDAP without a base DN" ),
	LDAP_DN_LOOKUP_FAILED( "No LDAP entry found for {0}" ),
	LDAP_SEARCH_DN( "Searching LDAP for the distinguished name of {0}" ),
	LDAP_USER_SEARCH_FAILED( "LDAP search with filter {0} found no user" ),
	LDAP_SEARCH_ADDING_USER_FILTER( "Adding the user search filter {0}" ),
	LDAP_SEARCH_INVALID_USER_FILTER( "Ignoring the invalid user search filter {0}" ),
	LDAP_SEARCH_ADDING_FILTER_PREFIX( "Adding the search filter prefix {0}" ),
	LDAP_SEARCH_FILTER_EMPTY( "The LDAP search filter is empty" ),
	LDAP_SEARCH_PARMS( "Searching LDAP below {0} with filter {1}" ),
	LDAP_FOUND_DN( "Found LDAP entry {0}" ),
	INVALID_DEVL_LDAP( "Cannot set an LDAP domain on a person without an LDAP web credential" ),

	// Service provider settings
	PORT_INVALID_BAUD( "Invalid serial port baud rate" ),
	/**
	 * Service provider settings messages with fixed text; none of them carries the rejected value.
	 */
	PORT_INVALID_DATABIT( "Invalid serial port data bits" ),
	PORT_INVALID_FLOW( "Invalid serial port flow control" ),
	PORT_INVALID_PARITY( "Invalid serial port parity" ),
	PORT_INVALID_STOPBIT( "Invalid serial port stop bits" ),
	UCP_EMPTY_PHONE_NUMBER( "A UCP service provider needs a phone number" ),
	UCP_INVALID_PORT_ERROR( "Invalid UCP port" ),
	TAP_EMPTY_PHONE_NUMBER( "A TAP service provider needs a phone number" ),
	GEN_EMPTY_EXE_PATH( "A generic service provider needs the path of its executable" ),
	JABBER_EMPTY_SER_ERROR( "A Jabber service provider needs a server" ),
	JABBER_INVALID_PORT_ERROR( "Invalid Jabber port" ),
	JABBER_EMPTY_ACC_ERROR( "A Jabber service provider needs an account" ),

	INVALID_ITER( "No more team members to iterate over" ),
	
	// Coverage enhancement logs
	UNEXPECTED_ROTATION_INTERVAL_UNITS( "Unexpected rotation interval units: {0}" ),
	/**
	 * {0} is the unexpected type value, as {0} in the line above is the unexpected unit.
	 */
	UNEXPECTED_ROTATION_TYPE("Unexpected rotation team type: {0}"),
	
	INVALID_IMPORT_JOB_NULL_COMPARE("Cannot compare to NULL import job."),
	INVALID_SCENARIO_ATTACHMENT_NULL_COMPARE("Cannot compare to NULL scenario attachment."),
	/**
	 * Three slots: the rejected timeout, then the lower and upper ends of the allowed range.
	 */
	INVALID_SESSION_TIMEOUT("Invalid session timeout {0}. It should be within this range {1} - {2}."),

	/**
	 * {0} is the device type, {1} the provider and {2} the provider's own type.
	 */
	INVALID_DEVICE_TYPE("Configuration error. The device type {0} cannot be handled by provider {1} with type {2}."),

	// url related log
	INVALID_WEBURL("Invalid web URL: {0}");

    

    /**
     * Template text, set once per constant by the constructor; with no public setter it cannot
     * change after the enum is initialised.
     */
    private String logMessage;

    /**
     * Runs once for each constant, in declaration order, when the enum class is initialised.
     */
    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    /**
     * @see com.mitebex.foundation.log.LogMessages#getLogMessage()
     */
    public String getLogMessage() {
        // Returns the stored template unchanged, numbered slots included.
        return logMessage;
    }

    /**
     * Private, so only the constructor can assign the text.
     */
    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
