/*
 * Pairs each validation message constant with the string key name used for that message, so code
 * can move between a typed constant and its text key in either direction. getKeyName gives the
 * string for a constant. The static lookup scans every constant for one whose key name equals a
 * given string and returns null when none does. The mapping is fixed when the enum class
 * initializes, through the constructor each constant calls with its literal, and the enum holds no
 * other state. Key names are not derived from constant names, and two constants share a key name,
 * so the two directions are not exact inverses.
 */
package com.quabelor.reb.client.validation;

/**
 * Identifiers of the validation messages, each mapped to its message key name.
 */
public enum ValidationMessageKey
{
    /**
     * Each constant's argument is the key name stored in keyName; the constant's own name plays no
     * part in lookup. APPLICATION_IMPORTED, for instance, carries "engineImported", so
     * lookup("engineImported") returns it while lookup("APPLICATION_IMPORTED") returns null. The
     * list is kept mostly in alphabetical order, but lookup depends on declaration order only
     * where key names repeat.
     */
    APPLICATION_IMPORTED ("engineImported"),
    APPLICATION_NAME_ALREADY_IN_USE ("applicationNameAlreadyInUse"),
    APPLICATION_OR_PROFILE_DISABLED ("applicationOrProfileDisabled"),
    CANNOT_BE_GREATER_THAN ("cannotBeGreaterThan"),
    CANNOT_BE_GREATER_THAN_DAYS ("cannotBeGreaterThanDays"),
    CANNOT_BE_GREATER_THAN_HOURS ("cannotBeGreaterThanHours"),
    CANNOT_BE_GREATER_THAN_MAX_SIZE("cannotBeGreaterThanMaxSize"),
    CANNOT_BE_GREATER_THAN_MAX_VALUE ("cannotBeGreaterThanMaxValue"),
    CANNOT_BE_GREATER_THAN_MINS ("cannotBeGreaterThanMins"),
    CANNOT_BE_INCREASED_WHILE_IN_USE ("cannotBeIncreasedWhileInUse"),
    CANNOT_BE_LESS_THAN ("cannotBeLessThan"),
    CANNOT_BE_LESS_THAN_MIN_SIZE("cannotBeLessThanMinSize"),
    CANNOT_BE_LESS_THAN_MIN_VALUE ("cannotBeLessThanMinValue"),
    CANNOT_BE_LESS_THAN_SPECIFIED_MIN_CHARS_LENGTH("cannotBeLessThanSpecifiedMinCharsLength"),
    CANNOT_BE_PREFIX ("cannotBePrefix"),
    CANNOT_CHANGE_PERSON_SUPERVISOR_ROLES("cannotChangePersonSupervisorRules"),
    CANNOT_CONTAIN_NON_PRINTABLE_CHARACTERS ("cannotContainNonPrintableCharacters"),
    CANNOT_HAVE_EMPTY_LINES ("cannotHaveEmptyLines"),
    CANNOT_HAVE_MORE_THAN_ONE_DEFAULT_ITEM ("cannotHaveMoreThanOneDefaultItem"),
    CANNOT_HAVE_PIPE_CHARS ("cannotHavePipeChars"),
    CANNOT_START_WITH_NUMBER ("cannotStartWithNumber"),
    CATEGORY_LABELS_LESS_THAN_NODE_LEVELS("hierarchyCategoryLabelsLessThanNodeLevels"),
    COMPANY_LANGUAGE_CODE_MISSING_TRANSLATION ("companyLanguageCodeMissingTranslation"),
    COMPANY_LANGUAGE_CODE_NOT_IN_RESPONSECHOICE_IMPORT ("companyLanguageCodeNotInResponseChoiceImport"),
    COMPANY_LANGUAGE_CODE_NOT_IN_VOICE_IMPORT ("companyLanguageCodeNotInVoiceImport"),
    COMPANY_NAME_IS_TAKEN ("companyNameIsTaken"),
    CONFERENCE_BRIDGE_MUST_BE_SELECTED ("conferenceBridgeMustBeSelected"),
    CONFERENCE_BRIDGE_SETTING_OVERRIDDEN_FOR_SCHEDULE ("conferenceBridgeSettingOverriddenForSchedule"),
    CONFERENCE_MUST_HAVE_DO_NOT_LEAVE_MESSAGE_OPTION ("conferenceMustHaveDoNotLeaveMessageOption"),
    DATE_AND_TIME_NOT_IN_FUTURE ("dateAndTimeNotInFuture"),
    DATE_NOT_IN_FUTURE ("dateNotInFuture"),
    /**
     * Carries the same key name as DEVICE_NAME_IS_IN_USE further down. Because lookup scans in
     * declaration order and stops at the first match, lookup("deviceNameIsInUse") always yields
     * this constant, never DEVICE_NAME_IS_IN_USE; moving either line changes which one comes back.
     */
    DEVICE_NAME_ALREADY_IN_USE ("deviceNameIsInUse"),
    DEVICE_NAME_DOES_NOT_EXIST ("deviceNameDoesNotExist"),
    DEVICE_NAME_IS_EMPTY ("deviceNameIsEmpty"),
    /**
     * getKeyName on this constant returns the same string as DEVICE_NAME_ALREADY_IN_USE, so a
     * message built from either constant uses the same key, but a round trip through lookup turns
     * this constant into the earlier one.
     */
    DEVICE_NAME_IS_IN_USE ("deviceNameIsInUse"),
    DEVICES_REQUIRED ("devicesRequired"),
    DISABLE_OWN_SITE ("disableOwnSite"),
    DISABLE_SITE ("disableSite"),
    /**
     * The key name uses different wording from the constant name, so callers searching by
     * "invalidDuration" get DURATION_TOO_LONG.
     */
    DURATION_TOO_LONG ("invalidDuration"),
    EMAIL_ADDRESS_ALREADY_IN_USE ("emailAddressAlreadyInUse"),
    EMAIL_ADDRESS_IS_IN_WRONG_FORMAT ("emailAddressIsInWrongFormat"),
    EMAIL_INITIATION_CHECK ("emailInitiationCheck"),
    EMPTY_REQUEST_BODY ("emptyRequestBody"),
    END_BEFORE_START ("endBeforeStart"),
    END_DATE_BEFORE_START_DATE ("endDateBeforeStartDate"),
    EVENT_DOMAIN_DOES_NOT_EXIST ("eventDomainDoesNotExist"),
    EVENT_RECIPIENTS_NOT_SPECIFIED ("eventRecipientsNotSpecified"),
    EXCEEDED_MAX_CHARS_LENGTH("exceededMaxCharsLength"),
    EXCEEDED_MAX_LIMIT ("exceededMaximumLimit"),
    EXCEEDED_MAX_VALUE ("exceededMaximumValue"),
    EXCEEDED_MIN_LIMIT ("exceededMinimumLimit"),
    EXCEEDED_SPECIFIED_MAX_CHARS_LENGTH("exceededSpecifiedMaxCharsLength"),
    EXPIRATION_MUST_BE_POSITIVE_INTEGER ("expirationMustBePositiveInteger"),
    FLOW_CANVAS_IMPORTED ("flowCanvasImported"),
    FLOW_BLOCK_INPUT_REFERENCE_MISSING ("flowBlockInputReferenceMissing"),
    FLOW_BLOCK_STEP_REFERENCE_MISSING ("flowBlockStepReferenceMissing"),
    FLOW_EDGE_BLOCK_REFERENCE_MISSING ("flowEdgeBlockReferenceMissing"),
    /**
     * Unlike most entries, this key name starts with a capital letter. Lookup compares with
     * String.equals, which is case-sensitive, so only the exact string "Warning" finds this
     * constant; "warning" returns null.
     */
    GENERIC_WARNING_TITLE ("Warning"),
    GROUP_USER_NAME_ALREADY_IN_USE ("groupUserNameAlreadyInUse"),
    HOSTNAME_FORMAT_ERROR ("hostnameFormatError"),
    HOSTNAME_PREFIX_IS_IN_USE ("hostnamePrefixIsInUse"),
    IA_SERVICE_DOES_NOT_EXIST ("iaServiceDoesNotExist"),
    IA_SERVICE_NO_LONGER_EXISTS ("iaServiceNoLongerExists"),
    IMPORT_FILE_DOES_NOT_CONTAIN_THE_FILE_ENGINE_JSON("importFileDoesNotContainTheFileEngineJson"),
    IMPORT_RESPONSECHOICE_LANGUAGE_CODE_NOT_IN_COMPANY ("importResponseChoiceLanguageCodeNotInCompany"),
    IMPORTED_EMAIL_LANGUAGE_MISSED_IN_COMPANY("missedEmailLanguagesInImport"),
    IMPORTED_EMAIL_LANGUAGE_NOT_IN_COMPANY ("importedEmailLanguageNotInCompany"),
    IMPORTED_SMS_LANGUAGE_MISSED_IN_COMPANY ("missedSmsLanguagesInImport"),
    IMPORTED_SMS_LANGUAGE_NOT_IN_COMPANY ("importedSmsLanguageNotInCompany"),
    IMPORTED_VOICE_LANGUAGE_NOT_IN_COMPANY ("importedVoiceLanguageNotInCompany"),
    IMPORTED_VOICE_NOT_FOUND ("importedVoiceNotFound"),
    INACTIVE_ORGANIZATION ("inactiveOrganization"),
    INBOUND_INTEGRATION_IMPORTED("inboundIntegrationImported"),
    INCORRECT_CHILD_NODE_LEVEL("hierarchyIncorrectChildNodeLevel"),
    INCORRECT_EMAIL_DOMAIN_NAME_MANY("incorrectEmailDomainNameMany"),
    INCORRECT_EMAIL_DOMAIN_NAME_ONE("incorrectEmailDomainNameOne"),
    INTEGRATION_CONSTANT_IMPORTED("integrationConstantImported"),
    INTEGRATION_ENDPOINT_IMPORTED("integrationEndpointImported"),
    INTEGRATION_ENDPOINTS_IMPORTED("integrationEndpointsImported"),
    INTEGRATION_SHARED_FUNCTION_IMPORTED("integrationSharedFunctionImported"),
    INTEGRATION_SCRIPT_STEP_IMPORTED("integrationScriptStepImported"),
    INVALID_CALLBACK_URL ("invalidCallbackUrl"),
    INVALID_CONFERENCE_BRIDGE_NUMBER_FORMAT ("invalidConferenceBridgeNumberFormat"),
    INVALID_CONFERENCE_DIAL_AFTER_BRIDGE_NUMBER_FORMAT ("invalidConferenceDialAfterBridgeNumberFormat"),
    INVALID_CONFERENCE_PHONE_NUMBER_FORMAT ("invalidConferencePhoneNumberFormat"),
    INVALID_COST_SHARING_PHONE_NUMBER ("invalidCostSharingPhoneNumber"),
    INVALID_COUNTRY_CODE ("invalidCountryCode"),
    INVALID_CUSTOM_FIELD_VALUE ("invalidCustomFieldValue"),
    INVALID_EMAIL_FORMAT ("invalidEmailFormat"),
    INVALID_EMPTY_LINES ("invalidEmptyLines"),
    INVALID_EXTENSION_FORMAT ("invalidExtensionFormat"),
    INVALID_FORMAT ("invalidFormat"),
    INVALID_LANGUAGE ("invalidLanguage"),
    INVALID_LOCAL_PHONE_FORMAT ("invalidLocalPhoneFormat"),
    INVALID_PANEL_ID ("invalidPanelId"),
    INVALID_PATTERN ("invalidPattern"),
    INVALID_PHONE_FORMAT ("invalidPhoneFormat"),
    INVALID_PIN_FORMAT ("invalidPinFormat"),
    INVALID_PREMIUM_PHONE_NUMBER  ("invalidPremiumPhoneNumber"),
    INVALID_ROLE ("invalidRole"),
    INVALID_SCENARIO_ID ("invalidScenarioId"),
    INVALID_SITE ("invalidSite"),
    INVALID_SITE_COUNTRY ("invalidSiteCountry"),
    INVALID_SITE_FIELD ("invalidSiteField"),
    INVALID_SITE_LANGUAGE ("invalidSiteLanguage"),
    INVALID_SITE_STATUS ("invalidSiteStatus"),
    INVALID_SITE_TIMEZONE ("invalidSiteTimezone"),
    INVALID_SYSTEM_MESSAGES_USP ("invalidSystemMessagesUSP"),
    INVALID_TIMEZEONE ("invalidTimezone"),
    INVALID_URL ("invalidUrl"),
    INVALID_URL_PROTOCOL("invalidUrlProtocol"),
    INVALID_USERNAME ("invalidUserName"),
    IS_REQUIRED_FIELD ("isRequiredField"),
    JAVASCRIPT_VALIDATION ("stringMayContainJavascript"),
    LABEL_ALREADY_IN_USE ("labelAlreadyInUse"),
    LAST_DEFAULT_DEVICE_REMOVED ("lastDefaultDeviceRemoved"),
    /**
     * The key name uses the word form rather than panel, so lookup("formImported") returns this
     * constant; NO_MESSAGE_PANEL_IMPORTED below follows the same pattern with "noFormImported".
     */
    MESSAGE_PANEL_IMPORTED ("formImported"),
    MIGRATED_CALLBACK_TO_OUTBOUND_INTEGRATION("migratedCallbackToOutboundIntegration"),
    MIGRATED_DELIVERY_STATUS_CALLBACK_TO_OUTBOUND_INTEGRATION("migratedDeliveryStatusCallbackToOutboundIntegration"),
    MIGRATED_RESPONSE_CALLBACK_TO_OUTBOUND_INTEGRATION("migratedResponseCallbackToOutboundIntegration"),
    MIGRATED_STATUS_CALLBACK_TO_OUTBOUND_INTEGRATION("migratedStatusCallbackToOutboundIntegration"),
    MISSING_RECORDINGS ("missingRecordings"),
    MISSING_TRANSLATIONS ("missingTranslations"),
    MISSING_USER_SERVICE_PROVIDER ("missingUserServiceProvider"),
    MOBILE_CONFERENCE_BRIDGE_OVERRIDES_URL_REDIRECT ("mobileConferenceBridgeOverridesUrlRedirect"),
    MORE_THAN_SINGLE_VALUE ("moreThanSingleValueSelected"),
    MUST_BE_A_VALID_EMAIL_ADDRESS ("mustBeAValidEmailAddress"),
    MUST_BE_A_VALID_PHONE_NUMBER ("mustBeAValidPhoneNumber"),
    MUST_BE_AT_LEAST_ONE_MINUTE_DURATION ("mustBeAtLeastOneMinuteDuration"),
    MUST_BE_DECIMAL ("mustBeDecimal"),
    MUST_BE_INTEGER ("mustBeInteger"),
    MUST_BE_NUMBER ("mustBeNumber"),
    MUST_BE_POSITIVE_INTEGER ("mustBePositiveInteger"),
    MUST_BE_POSITIVE_INTEGER_GREATER_THAN_ZERO ("mustBePositiveIntegerGreaterThanZero"),
    MUST_BE_POSITIVE_NUMBER ("mustBePositiveNumber"),
    MUST_BE_UNIQUE ("mustBeUnique"),
    MUST_HAVE_NO_SPACES_OR_NON_NUMERICAL_CHARACTERS_EXCEPT_FOR_PLUS ("mustHaveNoSpacesOrNonNumericalCharactersExceptForPlus"),
    MUST_MATCH_SPECIFIED_PATTERN ("mustMatchSpecifiedPattern"),
    MUST_VALIDATE_CUSTOM_PHONE_NUMBER ("mustValidateCustomPhoneNumber"),
    NAME_ALREADY_IN_USE ("nameAlreadyInUse"),
    NEW_PASSWORD_TOO_SHORT ("newPasswordTooShort"),
    NO_MESSAGE_PANEL_IMPORTED ("noFormImported"),
    NO_PERMISSION_IMPORT_RELEVANCE_ENGINE ("noPermissionImportRelevanceEngine"),
    NO_PERSONS_TO_ADD_TO_GROUP ("noPersonsToAddToGroup"),
    NO_RESPONSE_HAS_ADD_TO_COUNT_ACTION ("noResponseHasAddToCountAction"),
    NO_RESPONSE_SET_TO_JOIN_CONFERENCE ("noResponseSetToJoinConference"),
    NODE_INVALID_DEFAULT_VALUE("hierarchyNodeInvalidDefaultValue"),
    NODE_LEVEL_EXCEEDED_NUMBER_OF_CATEGORY("hierarchyNodeLevelExceededNumOfCategory"),
    NODE_VALUE_IS_REQUIRED("hierarchyNodeValueIsRequired"),
    NODE_VALUE_MUST_BE_UNIQUE("hierarchyNodeValueMustBeUnique"),
    NODE_VALUE_MUST_BEGIN_WITH_ALPHANUMERIC("hierarchyNodeValueMustBeginWithAlphaNumeric"),
    NOT_A_VALID_FORM_IDENTIFIER ("notAValidFormIdentifier"),
    NUMBER_IS_IN_WRONG_FORMAT ("numberIsInWrongFormat"),
    OLD_PASSWORD_INCORRECT ("oldPasswordIncorrect"),
    /**
     * This key name holds spaces and mixed case, so it is matched by lookup only when passed
     * exactly as written, spaces included.
     */
    ONE_DEVICE_MUST_BE_CHECKED ("One Device Must be checked"),
    ORG_NOT_FOUND ("orgNotFound"),
    OUTBOUND_INTEGRATION_DISABLED("outboundIntegrationDisabled"),
    OUTBOUND_INTEGRATION_IMPORTED("outboundIntegrationImported"),
    PASSWORD_ALREADY_USED ("passwordAlreadyUsed"),
    PASSWORD_FAILED_COMPLEXITY_TEST ("passwordFailedComplexityTest"),
    PASSWORD_FAILED_MIN_PASS_AGE ("passwordFailedMinPassAge"),
    PASSWORD_NO_START_END_SPACES("passwordNoStartEndSpaces"),
    PASSWORD_POLICY("passwordPolicy"),
    PASSWORD_REQUIRED_POSSIBILITY_REQUIRES_USAGE_OF_THIS_FIELD("passwordRequiredPossibilityRequiresUsageOfThisField"),
    PASSWORD_REQUIRED_PREVENTS_USAGE_OF_THIS_FIELD("passwordRequiredPreventsUsageOfThisField"),
    PASSWORD_VALUES_DO_NOT_MATCH ("passwordValuesDoNotMatch"),
    PHONE_COST_TOO_HIGH ("phoneCostTooHigh"),
    PHONE_LOGIN_ID_ALREADY_IN_USE ("phoneLoginIdAlreadyInUse"),
    PHONE_NUMBER_MUST_MATCH_COUNTRY ("phoneNumberMustMatchCountry"),
    PLAN_MISSING_FIELD ("planMissingField"),
    PROPERTY_IN_USE ("propertyInUseByPresentation"),
    PROPERTY_NAME_CANNOT_START_WITH_LANG ("propertyNameCannotStartWithLang"),
    PROPERTY_VALUE_CANNOT_BE_LESS_THAN_MIN_CHARS_LENGTH ("propertyValueCannotBeLessThanMinCharsLength"),
    PROPERTY_VALUE_EXCEEDED_MAX_CHARS_LENGTH("propertyValueExceededMaxCharsLength"),
    /**
     * Matching in lookup is whole-string equality, not prefix matching, so this key and
     * "propertyValueNotMatch" on SUBSCRIPTION_PROPERTY_VALUE_NOT_MATCH stay distinct even though
     * one begins with the other.
     */
    PROPERTY_VALUE_NOT_MATCH_POSSIBLE_VALUES ("propertyValueNotMatchPossibleValues"),
    PROVIDER_NAME_DOES_NOT_EXIST ("providerNameDoesNotExist"),
    PROVIDER_NAME_IS_EMPTY ("providerNameIsEmpty"),
    /**
     * The key name describes the result rather than the constant, so
     * lookup("endpointsReconfigurationRequired") is what returns RECONFIGURE_PASSWORD.
     */
    RECONFIGURE_PASSWORD ("endpointsReconfigurationRequired"),
    RECORDING_IN_PROGRESS ("recordingInProgress"),
    RESPONSE_DESCRIPTION_IS_REQUIRED ("responseDescriptionIsRequired"),
    RESPONSE_DIGIT_IS_REQUIRED ("responseDigitIsRequired"),
    RESPONSE_DIGIT_MUST_BE_UNIQUE ("responseDigitMustBeUnique"),
    RESPONSE_MISSING_RECORDING ("responseMissingRecording"),
    RESPONSE_MISSING_RECORDING_DUE_TO_IN_PROGRESS ("responseMissingRecordingDueToInProgress"),
    RESPONSE_MISSING_TRANSLATION ("responseMissingTranslation"),
    RESPONSE_TEXT_CANNOT_SHARE_PREFIX ("responseTextCannotSharePrefix"),
    RESPONSE_TEXT_IS_REQUIRED ("responseTextIsRequired"),
    RESPONSE_TEXT_MUST_BE_UNIQUE ("responseTextMustBeUnique"),
    RESPONSE_VALUE_EXCEED_MAX_LENGTH("responseValueExceedMaxLength"),
    RESPONSE_VOICE_PROMPT_IS_REQUIRED ("responseVoicePromptIsRequired"),
    RESPONSE_VOICE_PROMPT_MUST_BE_UNIQUE ("responseVoicePromptMustBeUnique"),
    ROLES_REQUIRED ("rolesRequired"),
    SAML_CERTIFICATE_FILE_CORRUPT("samlCertificateFileCorrupt"),
    SAML_CERTIFICATE_FILE_NOT_FOUND("samlCertificateFileNotFound"),
    SCENARIO_NAME_RESERVED ("scenarioNameReserved"),
    SCENARIO_NAME_RESERVED_SERVER ("scenarioNameReservedServer"),
    SEND_TO_IA_OUTBOUND_INTEGRATION_IA_EXT_ID_NOT_SAVED("sendToIaOutboundIntegrationIaExtIdNotSaved"),
    SEND_TO_IA_OUTBOUND_INTEGRATION_INTEGRATION_SERVICE_NOT_SAVED("sendToIaOutboundIntegrationServiceNotSaved"),
    SERVICENOW_CREDENTIALS_INVALID("serviceNowCredentialsInvalid"),
    SITE_NAME_REQUIRED_IN_URL ("siteNameRequiredInUrl"),
    SITE_NAMES_NOT_MATCH ("siteNamesNotMatch"),
    SITE_NOT_EXISTS_FOR_NAME ("siteNotExistsForName"),
    SPAN_INVALID ("spanInvalid"),
    START_NOT_IN_PAST ("startNotInPast"),
    SUB_ACCOUNT_CREATION_ERROR ("subAccountCreationError"),
    SUBSCRIPTION_FORM_CANNOT_DELETE ("subscriptionFormCannotBeDeleted"),
    SUBSCRIPTION_PROPERTY_VALUE_NOT_MATCH("propertyValueNotMatch"),
    SUBSCRIPTION_PROPERTY_VALUES_NOT_SPECIFIED("propertyValuesNotSpecified"),
    TEMPORARY_REPLACEMENT_CANNOT_BE_SAME_USER ("temporaryReplacementCannotBeSameUser"),
    TEMPORARY_REPLACEMENT_CIRCULAR_REFERENCE ("temporaryReplacementCircularReference"),
    TIMEFRAME_ALREADY_EXISTS ("timeframeAlreadyExists"),
    TIMEFRAME_EMPTY ("emptyTimeframe"),
    TIMEFRAME_NAME_IS_IN_USE ("timeframeNameIsInUse"),
    UNABLE_TO_FORMAT_PHONE_NUMBER ("unableToFormatPhoneNumber"),
    UNEXPECTED_ERROR ("unexpectedError"),
    UNSUPPORTED_IMPORT_VERSION ("unsupportedImportVersion"),
    USER_ID_ALREADY_IN_USE ("userIdAlreadyInUse"),
    USER_ID_ALREADY_IN_USE_IN_WEB_LOGIN ("userIdAlreadyInUseInWebLogin"),
    USER_ID_WITH_SPL_CHAR ("userIDWithSplChar"),
    VALUE_CANNOT_BE_EMPTY("valueCannotBeEmpty"),
    VALUE_LENGTH_OUT_OF_RANGE ("valueLengthOutOfRange"),
    VALUE_MAX_CHARS_LENGTH("valueMaxCharsLength"),
    VALUE_MUST_BE_UNIQUE ("valueMustBeUnique"),
    VALUE_NOT_FOUND ("valueSelectedNotFound"),
    VALUE_NUMERIC_OUT_OF_RANGE ("valueNumericOutOfRange"),
    VALUE_OUT_OF_RANGE ("valueOutOfRange"),
    VALUES_MUST_HAVE_DEPTH_EQUAL_CATEGORY_LABELS_COUNT("hierarchyValuesMustHaveSameDepthAsCategoryLabelsCount"),
    VALUES_REQUIRE_CORRESPONDING_CATEGORY_LABELS("hierarchyValuesRequireCorrespondingCategoryLabels"),
    VOICEMAIL_NUM_RETRIES_MUST_BE_INTEGER ("voicemailNumRetriesMustBeInteger"),
    VOICEMAIL_RETRY_INTERVAL_MUST_BE_INTEGER ("voicemailRetryIntervalMustBeInteger"),
    /**
     * The semicolon ends the constant list. A new constant whose key name repeats an existing one
     * cannot be reached through lookup if it is declared after that one, because the earlier copy
     * matches first.
     */
    WEB_LOGIN_ID_ALREADY_IN_USE ("webLoginIdAlreadyInUse");

    /**
     * Set once by the constructor and never reassigned, so each constant's key name is fixed for
     * the life of the class; it is the only value lookup compares against.
     */
    private final String keyName;


    /**
     * Reverse of getKeyName: returns the first constant, in declaration order, whose key name
     * equals description exactly, or null when none matches. A null description returns null
     * rather than throwing, since the comparison calls equals on the stored key name with
     * description as the argument. An empty string also returns null, as no constant carries an
     * empty key name. Callers must check the result for null before using it.
     */
    public static ValidationMessageKey lookup ( final String description )
    {
        // values() returns a fresh array in declaration order on each call, so the scan is linear
        // in the number of constants and runs again on every lookup; nothing is cached between
        // calls.
        for ( ValidationMessageKey key : ValidationMessageKey.values() )
        {
            // Calling equals on key.keyName keeps a null description from causing a
            // NullPointerException. key.keyName is never null here because every constant passes a
            // string literal.
            if ( key.keyName.equals( description ) )
            {
                // Returning at the first hit is what makes the earlier of two constants with the
                // same key name win.
                return key;
            }
        }

        // Reached when the loop ends with no match, which happens for unknown, misspelled,
        // differently cased or null input.
        return null;
    }

    /**
     * Enum constructors are implicitly private. This one runs once per constant during class
     * initialization, before any call to lookup or getKeyName can observe the field.
     */
    ValidationMessageKey ( final String keyName )
    {
        this.keyName = keyName;
    }

    /**
     * Returns the stored string unchanged. For the two device-name constants that share a key name
     * it returns the same value, so the result alone cannot tell them apart.
     */
    public String getKeyName ()
    {
        return keyName;
    }

}
