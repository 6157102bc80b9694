-- Tables of the persistent model (PostgreSQL), one per mapped class or collection of resources/hibernate/*.hbm.xml
-- (NODES and QCPS are in node-schema.sql). NodeSchemaStep runs it after node-schema.sql. Identifiers are bigserial,
-- strings text; keys are the primary keys only.

CREATE TABLE IF NOT EXISTS ACTIVITY_UPDATES (
    ACTIVITY_UPDATES_ID bigserial not null,
    PANEL_ID int8,
    primary key (ACTIVITY_UPDATES_ID)
);

CREATE TABLE IF NOT EXISTS ACTIVITY_UPDATES_DEVICES (
    ACTIVITY_UPDATES_ID int8 not null,
    DVC_ID int8
);

CREATE TABLE IF NOT EXISTS ACTIVITY_UPDATES_RECIPIENTS (
    ACTIVITY_UPDATES_RECIPIENT_ID bigserial not null,
    RECIPIENT_ID int8,
    ROLE_ID int8,
    NOTIFY_ON_INITIATION boolean,
    NOTIFY_ON_COMPLETION boolean,
    NAME text,
    DESCRIPTION text,
    RECIPIENT_CATEGORY text,
    DEVICE_TYPE text,
    ACTIVITY_UPDATES_ID int8,
    primary key (ACTIVITY_UPDATES_RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS ADDRESSES (
    ADDRESS_ID bigserial not null,
    LINE_ONE text,
    LINE_TWO text,
    CITY_NAME text,
    REGION_NAME text,
    MAIL_CODE text,
    COUNTRY_ID int8,
    primary key (ADDRESS_ID)
);

CREATE TABLE IF NOT EXISTS ALERT_GENERATOR_RULE_CONDITIONS (
    ALERT_GENERATOR_RULE_ID int8 not null,
    CONDITION text
);

CREATE TABLE IF NOT EXISTS ALERT_GENERATOR_RULES (
    ALERT_GENERATOR_RULE_ID bigserial not null,
    GENERATOR_BEAN_NAME text,
    DUPLICATION_BEHAVIOUR text,
    ROLE_ID int8,
    LICENSE_HASH text,
    primary key (ALERT_GENERATOR_RULE_ID)
);

CREATE TABLE IF NOT EXISTS ALERTS (
    ALERT_ID bigserial not null,
    PERSON_ID int8,
    CONTENT text,
    ACTIONS text,
    ACTIVATION_DATE timestamp,
    EXPIRATION_DATE timestamp,
    GENERATOR_BEAN_NAME text,
    INSTANCE_KEY text,
    DELETED boolean,
    primary key (ALERT_ID)
);

CREATE TABLE IF NOT EXISTS APIA_OUTBOUND_QUEUE (
    APXML_ID bigserial not null,
    COMPANY_ID int8,
    AGENT_EXTERNAL_ID text,
    DOMAIN text,
    NAME text,
    PRIORITY text,
    MESSAGE text,
    DOMAIN_SERVICE text,
    PROCESSING boolean,
    ACCESSTIME int8,
    SAVE_TIME int8,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (APXML_ID)
);

CREATE TABLE IF NOT EXISTS APPLE_PUSH_DVC_DTL (
    DVC_ID int8 not null,
    APN_TOKEN text,
    ALERT_SOUND text,
    SOUND_STATUS text,
    SOUND_THRESHOLD text,
    ACCOUNT_ID text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS APPLICATION (
    APPLICATION_ID bigserial not null,
    NAME text,
    IS_ACTIVE boolean,
    EDITABLE boolean,
    ACCESSIBLE_BY_ALL boolean,
    DESCRIPTION text,
    ORG_ID int8,
    ORDER_NUM int8,
    INTEGRATION_USERNAME text,
    INTEGRATION_PASSWORD text,
    TYPE text,
    INTEGRATION_CONFIG_TYPE text,
    UUID uuid,
    AUTH_REQUIRED boolean,
    FLOOD_CONTROL boolean,
    BUILT_IN boolean,
    PERSON_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (APPLICATION_ID)
);

CREATE TABLE IF NOT EXISTS APPLICATION_PERMS (
    APPLICATION_PERM_ID numeric not null,
    APPLICATION_ID int8,
    ROLE_ID int8,
    PERSON_ID int8,
    GROUP_ID int8,
    NAME text,
    DESCRIPTION text,
    IS_PERSON_ACTIVE boolean,
    primary key (APPLICATION_PERM_ID)
);

CREATE TABLE IF NOT EXISTS ATTRIBUTE_CATEGORIES (
    ATTRIBUTE_CATEGORY_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    CATEGORY_TYPE text not null,
    NAME text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    WEB_UPDATED int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    primary key (ATTRIBUTE_CATEGORY_ID)
);

CREATE TABLE IF NOT EXISTS ATTRIBUTES (
    ATTRIBUTE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    ATTRIBUTE_CATEGORY_ID int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    WEB_UPDATED int8,
    primary key (ATTRIBUTE_ID)
);

CREATE TABLE IF NOT EXISTS AUDIT_EVS_ALL (
    AUDIT_EV_ID bigserial not null,
    AUDIT_EV_DISCRIMINATOR text not null,
    UUID uuid,
    AUDIT_EV_TYPE text,
    CREATION_DATE timestamp,
    ORG_ID int8,
    INSERT_ORDER numeric,
    WHEN_CREATED timestamp,
    AP_AUDIT_EV_TYPE text,
    AP_AUDIT_MSG text,
    TOKEN_MSG text,
    CALLBACK_MESSAGE text,
    INIT_OR_CONCLUSION boolean,
    IS_COUNT_RESPONSE char(1),
    FILL_COUNT_TARGET int8,
    DVC_ID int8,
    PERSON_ID int8,
    CALL_UID text,
    NODE_ID int8,
    CONFERENCE_ID int8,
    PHONE_NUMBER text,
    NTFN_ID int8,
    COUNTRY text,
    EXTERNAL_CONFERENCE boolean,
    PROV_PROT_ID int8,
    EV_ID int8,
    PROC_DATE timestamp,
    EV_UUID uuid,
    RECIPIENT_ID int8,
    RESPONSE text,
    PERSON_DELIVERY_STATUS text,
    DELIVERY_STATUS_ORDER int4,
    DELIVERY_STATUS_DISPLAY_ORDER int4,
    PARENT_NTFN_ID int8,
    ROOT_NTFN_ID int8,
    NTFN_CONTENT text,
    NTFN_ACTIONS text,
    NTFN_CAT text,
    NTFN_RECIPIENT_ID int8,
    DEVICE_DELIVERY_STATUS_ORDER int4,
    COMPANY_NAME text,
    LINE_NUMBER int4,
    ORG_SVC_PROV_ID int8,
    SYNC_NAME text,
    SYNC_AUDIT_EVENT_TYPE text,
    STATUS text,
    CONFIG_FILE text,
    SYNC_LEVEL text,
    DIRECTION text,
    PARAM_1 text,
    PARAM_2 text,
    PARAM_3 text,
    JOB_DETAILS_STATUS text,
    ORG_NAME text,
    PROCESS_DATE timestamp,
    TABLE_NAME text,
    ROW_KEY text,
    FIELD_NAME text,
    FIELD_VALUE text,
    PARAM_4 int8,
    primary key (AUDIT_EV_ID)
);

-- Archived audit events (the SQL of PastAlertReportingDAOImpl, AuditDAOImpl and NotificationDAOImpl): the columns of AUDIT_EVS_ALL.
CREATE TABLE IF NOT EXISTS AUDIT_EVS_ALL_ARC (LIKE AUDIT_EVS_ALL);

CREATE TABLE IF NOT EXISTS BES_DVC_DTL (
    DVC_ID int8 not null,
    ADDRESS text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS CDC_AUDITS (
    CDC_AUDIT_ID uuid not null,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    AUDIT_TYPE text,
    CREATION_DATE timestamp,
    EVENT_UUID uuid,
    PERSON_UUID uuid,
    DEVICE_UUID uuid,
    EVENT_ANNOTATION_UUID uuid,
    NOTIFICATION_UUID uuid,
    RESPONSE_UUID uuid,
    VENDOR_RESPONSE_UUID uuid,
    GROUP_UUID uuid,
    SHIFT_UUID uuid,
    TEMP_ABSENCE_UUID uuid,
    ROLE_UUID uuid,
    FORM_UUID uuid,
    PLAN_UUID uuid,
    SITE_UUID uuid,
    FUNCTION_UUID uuid,
    HOLIDAY_UUID uuid,
    RECIPIENT_UUID uuid,
    primary key (CDC_AUDIT_ID)
);

CREATE TABLE IF NOT EXISTS CLUSTER_NODES (
    CLUSTER_ID int8 not null,
    NODE_ID int8 not null,
    primary key (CLUSTER_ID, NODE_ID)
);

CREATE TABLE IF NOT EXISTS CLUSTER_SITES (
    CLUSTER_ID int8 not null,
    SITE_ID int8 not null,
    primary key (CLUSTER_ID, SITE_ID)
);

CREATE TABLE IF NOT EXISTS CLUSTERS (
    CLUSTER_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    STATUS text,
    TYPE text,
    DELETED_ID int8,
    WEB_UPDATED int8,
    primary key (CLUSTER_ID)
);

CREATE TABLE IF NOT EXISTS CNS_REGISTRY (
    CNS_REGISTRY_ID numeric not null,
    CLIENT_ID text,
    SERVICE_NAME text,
    ORG_ID int8,
    POSITION int4,
    API_KEY text,
    RATE_LIMIT int4,
    BILLING_ID text,
    primary key (CNS_REGISTRY_ID)
);

CREATE TABLE IF NOT EXISTS COMM (
    COMM_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    COMM_TYPE text not null,
    CASE_SENSITIVE boolean,
    COMM_EV_ID int8,
    COMM_EV_TML_ID int8,
    DVC_TYPE text,
    primary key (COMM_ID)
);

CREATE TABLE IF NOT EXISTS COMM_FLDS (
    COMM_FLD_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    COMM_ID int8,
    primary key (COMM_FLD_ID)
);

CREATE TABLE IF NOT EXISTS COMM_VALUES (
    COMM_FLD_ID int8 not null,
    POSITION int4 not null,
    VALUE text,
    primary key (COMM_FLD_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS COMPANY_CONSTANTS (
    COMPANY_CONSTANT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    VALUE text,
    DESCRIPTION text,
    ORG_ID int8,
    WEB_UPDATED int8,
    primary key (COMPANY_CONSTANT_ID)
);

CREATE TABLE IF NOT EXISTS CONFERENCE_PARTICIPANTS (
    ID bigserial not null,
    CONFERENCE_ID int8,
    CALL_SID text,
    MEMBER_ID text,
    PERSON_ID int8,
    DEVICE_ID int8,
    DISPLAY_NAME text,
    PHONE_NUMBER text,
    DATE_JOINED timestamp,
    DATE_LEFT timestamp,
    WHEN_UPDATED timestamp,
    MUTED boolean,
    SPEAKING boolean,
    CONNECTED boolean,
    HAS_EXTENSION_IN_PROGRESS boolean,
    WILL_CALL_TO_EXTEND boolean,
    DATE_WARNED_FOR_EXTENSION timestamp,
    NUM_RETRIES int4,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS CONFERENCES (
    ID bigserial not null,
    LAST_UPDATE timestamp not null,
    UUID uuid,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    ORG_ID int8,
    WHEN_UPDATED timestamp,
    BRIDGE_NUMBER text,
    START_TIME timestamp,
    END_TIME timestamp,
    STATUS text,
    NAME text,
    DESCRIPTION text,
    CONFERENCE_SID text,
    MUTED boolean,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS CONTACT_SESSIONS (
    CONTACT_SESSION_ID bigserial not null,
    PERSON_ID int8,
    COUNTRY_CODE text,
    COUNTRY_DIAL_CODE text,
    AREA_CODE text,
    PHONE_NUM text,
    EXTENSION text,
    CONTACT_SCRIPT text,
    SCRIPT_PACKAGE_VERSION_ID int8,
    TARGET_NAME text,
    DEVICE_TARGET_NAME text,
    CREATE_TIME int8,
    LAST_ACTIVE_TIME int8,
    STATUS text,
    NODE_ID int8,
    PROVIDER_ID int8,
    ORG_ID int8,
    SESSION_TYPE text,
    CALL_UID text,
    primary key (CONTACT_SESSION_ID)
);

CREATE TABLE IF NOT EXISTS CONTINUATIONS (
    CONTINUATION_ID bigserial not null,
    INCIDENT_ID text,
    NODE_ID int8,
    primary key (CONTINUATION_ID)
);

CREATE TABLE IF NOT EXISTS COUNTRIES (
    COUNTRY_ID bigserial not null,
    NAME text,
    DESCRIPTION text,
    COUNTRY_CODE text,
    COUNTRY_CODE3_CHARACTER text,
    DIALING_CODE text,
    AVAILABLE boolean,
    LANGUAGE_ID int8,
    DRS_ID int8,
    primary key (COUNTRY_ID)
);

CREATE TABLE IF NOT EXISTS CREDENTIALS (
    CREDENTIAL_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    CREDENTIAL_TYPE text not null,
    MODIFIED boolean,
    LAST_CHANGE_TIME timestamp,
    PERSON_ID int8,
    ORG_ID int8,
    CREDENTIAL_SALT text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    NAME text,
    NAME_LOWER text,
    CREDENTIAL text,
    WEB_UPDATED int8,
    BCRYPT_CRED text,
    ORG_LDAP_ID int8,
    primary key (CREDENTIAL_ID)
);

CREATE TABLE IF NOT EXISTS CUST_MSG_PNL_ROLES (
    CUST_MSG_PNL_ID int8,
    ROLE_ID int8 not null
);

CREATE TABLE IF NOT EXISTS CUST_MSG_PNLS (
    CUST_MSG_PNL_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    ORG_ID int8,
    EV_DMN_ID int8,
    RANKING_NUMBER int4,
    ACTIVE boolean,
    primary key (CUST_MSG_PNL_ID)
);

CREATE TABLE IF NOT EXISTS CUST_PAGE_ROLES (
    CUST_PAGE_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (CUST_PAGE_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS CUST_PAGES (
    CUST_PAGE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    NAME text,
    DESCRIPTION text,
    TYPE text,
    PAGE_URL text,
    primary key (CUST_PAGE_ID)
);

CREATE TABLE IF NOT EXISTS CUSTOM_FIELD_VALUES (
    CUSTOM_FIELD_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS CUSTOM_FIELDS (
    CUSTOM_FIELD_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    CUSTOM_FIELD_NAME text,
    CUSTOM_FIELD_TYPE text,
    MANDATORY boolean,
    DISPLAY_ORDER int4,
    MAX text,
    MIN text,
    ORG_ID int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    WEB_UPDATED int8,
    primary key (CUSTOM_FIELD_ID)
);

CREATE TABLE IF NOT EXISTS CUSTOM_HOLIDAYS (
    HOLIDAY_ID int8 not null,
    primary key (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS CUSTOM_VALUES (
    CUSTOM_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    CUSTOM_FIELD_ID int8,
    CUSTOM_VALUE text,
    WEB_UPDATED int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    primary key (CUSTOM_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS DASHBOARD (
    DASHBOARD_ID numeric not null,
    NAME text,
    DESCRIPTION text,
    OWNER_ID int8,
    primary key (DASHBOARD_ID)
);

CREATE TABLE IF NOT EXISTS DASHBOARD_PERMS (
    DASHBOARD_PERM_ID numeric not null,
    DASHBOARD_ID numeric,
    ROLE_ID int8,
    PERSON_ID int8,
    NAME text,
    DESCRIPTION text,
    IS_PERSON_ACTIVE boolean,
    primary key (DASHBOARD_PERM_ID)
);

CREATE TABLE IF NOT EXISTS DASHBOARD_USAGES (
    DASHBOARD_USAGE_ID numeric not null,
    DASHBOARD_ID int8,
    PERSON_ID int8,
    LAST_ACCESS_DATE timestamp,
    IS_FAVORITE boolean,
    NAME text,
    DESCRIPTION text,
    primary key (DASHBOARD_USAGE_ID)
);

CREATE TABLE IF NOT EXISTS DASHBOARD_WIDGETS (
    DASHBOARD_WIDGET_ID numeric not null,
    WIDGET_KIND text not null,
    NAME text,
    WIDGET_SIZE int2,
    WIDGET_TYPE text,
    ORDER_NUM int2,
    SETTINGS json,
    DASHBOARD_ID int8,
    primary key (DASHBOARD_WIDGET_ID)
);

CREATE TABLE IF NOT EXISTS DATE_RNG (
    DATE_RNG_ID bigserial not null,
    START_DATE timestamp,
    END_DATE timestamp,
    GAP_RANGE boolean,
    REPLACEMENT boolean,
    REPLACEMENT_ID int8,
    SHIFT_UUID uuid,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (DATE_RNG_ID)
);

CREATE TABLE IF NOT EXISTS DATE_RULES (
    DATE_RULE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    DESCRIPTION text,
    VISIBLE boolean,
    EXCLUDE_HOLIDAYS boolean,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    REVISIONABLE_OBJECT_UUID uuid,
    WEB_UPDATED int8,
    primary key (DATE_RULE_ID)
);

CREATE TABLE IF NOT EXISTS DICTIONARY_ENTRIES (
    DICTIONARY_ENTRY_ID numeric not null,
    LANGUAGE_CODE text,
    SUBSTITUTION text,
    WORD text,
    ORG_LANGUAGE_ID int8,
    ORG_ID int8,
    ORDER_NUM int4,
    primary key (DICTIONARY_ENTRY_ID)
);

CREATE TABLE IF NOT EXISTS DRNGS_RNG (
    DRNGS_ID int8 not null,
    DATE_RNG_ID int8 not null,
    primary key (DRNGS_ID, DATE_RNG_ID)
);

CREATE TABLE IF NOT EXISTS DRNGSS (
    DRNGS_ID int8 not null,
    NAME text,
    primary key (DRNGS_ID)
);

CREATE TABLE IF NOT EXISTS DRS_EXCLUDES (
    DRS_ID int8 not null,
    DATE_RULE_ID int8 not null,
    primary key (DRS_ID, DATE_RULE_ID)
);

CREATE TABLE IF NOT EXISTS DRS_INCLUDES (
    DRS_ID int8 not null,
    DATE_RULE_ID int8 not null,
    primary key (DRS_ID, DATE_RULE_ID)
);

CREATE TABLE IF NOT EXISTS DRSS (
    DRS_ID int8 not null,
    SITE_ID int8,
    INCLUDE_SITE_HOLIDAYS boolean,
    REPLACEMENT_RULE boolean,
    primary key (DRS_ID)
);

CREATE TABLE IF NOT EXISTS DVC (
    DVC_ID int8 not null,
    DESCRION text,
    DETAILS text,
    ORG_SVC_PROV_ID int8,
    DVC_TYPE text,
    EMERGENCY boolean,
    DVC_TF_ID int8,
    PERSON_ID int8,
    PRIORITY_THRESHHOLD text,
    STATUS text,
    SEQUENCE int4,
    DELAY int4,
    VALIDATION_CODE int4,
    TEST_STATUS text,
    LOCK24X7 boolean,
    WEB_UPDATED int8,
    DELETED_ID int8 not null default -1,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS DVC_NTFN (
    NTFN_ID int8 not null,
    ORG_SVC_PROV_ID int8,
    DEVICE_ADDRESS_OVERRIDE text,
    PROV_PROT_ID int8,
    STATE text,
    PUBLISH_ON_ACTIVATE boolean,
    START_OF_NEXT_SHIFT timestamp,
    REQUEUED boolean,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS DVC_TF (
    DVC_TF_ID bigserial not null,
    DVC_ID int8,
    TIMEFRAME_HOLIDAY_FLAG text,
    WEB_UPDATED int8,
    NAME text,
    ORG_TZ_ID int8,
    DRS_ID int8,
    DATE_RNG_ID int8,
    primary key (DVC_TF_ID)
);

CREATE TABLE IF NOT EXISTS DYN_TM (
    DYN_TM_ID int8 not null,
    DESCRIPTION text,
    USE_EMERGENCY_DEVICE boolean,
    SEARCH_CRITERIA_ID int8,
    primary key (DYN_TM_ID)
);

CREATE TABLE IF NOT EXISTS DYN_TM_OBSERVERS (
    DYN_TM_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (DYN_TM_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS DYN_TM_SUPS (
    DYN_TM_ID int8 not null,
    PERSON_ID int8 not null,
    primary key (DYN_TM_ID, PERSON_ID)
);

CREATE TABLE IF NOT EXISTS EMAIL_DVC_DTL (
    DVC_ID int8 not null,
    ADDRESS text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS EMAIL_TEMPLATE (
    EMAIL_TEMPLATE_ID numeric not null,
    LANGUAGE_CODE text,
    EMAIL_SUBJECT text,
    EMAIL text,
    ORG_LANGUAGE_ID int8,
    PRESENTATION_ID int8,
    primary key (EMAIL_TEMPLATE_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_ATTACHMENTS (
    ENH_MSG_ID int8 not null,
    SCEN_ATTACHMENT_ID int8 not null,
    primary key (ENH_MSG_ID, SCEN_ATTACHMENT_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_DVC_FILTERS (
    ENH_MSG_ID int8 not null,
    ORG_DVC_NAME_ID int8 not null,
    primary key (ENH_MSG_ID, ORG_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_MONITORS (
    ENH_MSG_MONITOR_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ENH_MSG_ID int8,
    PERSON_ID int8,
    primary key (ENH_MSG_MONITOR_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_PRED_VALUES (
    ENH_MSG_PRED_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ENH_MSG_PRED_ID int8,
    VALUE text,
    primary key (ENH_MSG_PRED_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_PREDS (
    ENH_MSG_PRED_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ENH_MSG_ID int8,
    NAME text,
    RANKING_NUMBER int4,
    IMPORTANT boolean,
    primary key (ENH_MSG_PRED_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_RECIPIENTS (
    ENH_MSG_RECIPIENT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ENH_MSG_ID int8,
    RECIPIENT_ID int8,
    FILL_COUNT int4,
    primary key (ENH_MSG_RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_RESPONSE_COUNTS (
    ENH_MSG_ID int8 not null,
    RESPONSE_ID int8 not null,
    RESPONSE_COUNT int4,
    primary key (ENH_MSG_ID, RESPONSE_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSG_RESPONSE_NTFNS (
    ENH_MSG_ID int8 not null,
    VALUE int8
);

CREATE TABLE IF NOT EXISTS ENH_MSG_RESPONSES (
    ENH_MSG_RESPONSE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ENH_MSG_ID int8,
    DESCRIPTION text,
    NAME text,
    PHONE_MENU_CHOICE int4,
    AFFECTS_FILL boolean,
    primary key (ENH_MSG_RESPONSE_ID)
);

CREATE TABLE IF NOT EXISTS ENH_MSGS (
    ENH_MSG_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    EV_ID int8,
    LAUNCHER_ID int8,
    HALTER_ID int8,
    ADDITIONAL_FILL_COUNT int4,
    DESCRIPTION text,
    INCIDENT_ID text,
    LAST_ACTION_USER text,
    EM_DURATION int4,
    DURATION_DISPLAY text,
    FREQUENCY int4,
    MSG text,
    NAME text,
    ORG_ID int8,
    MSG_DMN_ID int8,
    PRIORITY text,
    NOTIFY_INITIATION boolean,
    NOTIFY_CONCLUSION boolean,
    IS_TEST_MODE boolean,
    OVERRIDE_DEVICE_HANDLING boolean,
    UNIQUE_RECIPIENTS boolean,
    NTFN_ID int8,
    COMPLETION_STATUS text,
    COMPLETION_TIME timestamp,
    CREATION_TIME timestamp,
    ESCALATION_OVERRIDE boolean,
    BYPASS_PHONE_INTRO boolean,
    REQUIRE_AUTHENTICATION boolean,
    VOICE_MAIL_OPTIONS text,
    CONFERENCE_BRIDGE_TYPE text,
    EXTERNAL_CONFERENCE_PHONE_NUMBER text,
    PAUSE_BEFORE_BRIDGE_NUMBER int8,
    EXTERNAL_BRIDGE_NUMBER text,
    DIAL_AFTER_BRIDGE_NUMBER text,
    DURATION int4,
    primary key (ENH_MSG_ID)
);

CREATE TABLE IF NOT EXISTS EPIC_UPLOADS (
    ID bigserial not null,
    ORG_ID int8,
    FILE_NAME text,
    TIME_ZONE text,
    STATUS text,
    DATA_TYPE text,
    MANIFEST text,
    WHEN_CREATED timestamp,
    FILE_TRANSFERRED timestamp,
    LOAD_STARTED timestamp,
    JOB_CONCLUDED timestamp,
    SYNCHRONIZER_NAME text,
    CLIENT_VERSION text,
    CLIENT_INTERNAL_ADDRESS text,
    CLIENT_EXTERNAL_ADDRESS text,
    TOTAL_ROW_FAILURES int4,
    TOTAL_DELETES int4,
    TOTAL_ADD_OR_UPDATES int4,
    TOTAL_FILES int4,
    CURRENT_OPERATION text,
    CURRENT_FILE text,
    CURRENT_FILE_NUMBER int4,
    PROCESSED_RECORDS int4,
    UPLOADED_RECORDS int4,
    SUBMITTER_ID int8,
    MAX_ERRORS int4,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS EV_DMN (
    EV_DMN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    DEFAULT_DOMAIN boolean,
    STANDARD_DOMAIN boolean,
    SCR_PKG_ID int8,
    ORG_ID int8,
    DELETED_ID int8,
    INTEGRATION_VERSION text,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    primary key (EV_DMN_ID)
);

CREATE TABLE IF NOT EXISTS EV_DMN_CONST (
    EV_DMN_CONST_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    VALUE text,
    DESCRIPTION text,
    EV_DMN_ID int8,
    WEB_UPDATED int8,
    primary key (EV_DMN_CONST_ID)
);

CREATE TABLE IF NOT EXISTS EV_DMN_PRED (
    PRED_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    TYPE text,
    RANKING_NUMBER int4,
    IMPORTANT boolean,
    REQUIRED boolean,
    VALIDATE_VALUES boolean,
    VALIDATE_REGULAR_EXPRESSION text,
    WEB_UPDATED int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    EV_DMN_ID int8,
    primary key (PRED_ID)
);

CREATE TABLE IF NOT EXISTS EV_DMN_PRED_VALUES (
    PRED_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    PRED_ID int8,
    PRED_VALUE text,
    WEB_UPDATED int8,
    primary key (PRED_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS EV_EMAIL_MSGS (
    EV_EMAIL_MSG_ID bigserial not null,
    EV_ID int8,
    MESSAGE_SUBJECT text,
    primary key (EV_EMAIL_MSG_ID)
);

CREATE TABLE IF NOT EXISTS EV_METADATA (
    EV_METADATA_ID bigserial not null,
    EV_ID int8,
    EV_TML_ID int8,
    BYPASS_PHONE_INTRO text,
    ESCALATION_OVERRIDE text,
    VOICE_MAIL_OPTIONS text,
    DURATION text,
    OVERRIDE_DEVICE_RESTRICTIONS text,
    PRIORITY text,
    REQUIRE_AUTHENTICATION text,
    DEVICE_NAME_FILTER text,
    X_M_WEB_SERVICE_INITIATED text,
    CONFERENCE_BRIDGE_NAME text,
    FILL_COUNT text,
    CALLBACKS text,
    RESPONSE_CHOICES text,
    WEB_UPDATED int8,
    VOICEMAIL_NUM_RETRIES int4,
    VOICEMAIL_RETRY_INTERVAL int4,
    PREVIEW boolean,
    USE_RUNTIME_RESPONSES boolean,
    WHEN_UPDATED timestamp,
    primary key (EV_METADATA_ID)
);

CREATE TABLE IF NOT EXISTS EV_RECIPIENT_SO (
    EV_ID int8 not null,
    RECIPIENT_ID int8 not null,
    SCR_OBJ_ID text,
    primary key (EV_ID, RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS EV_SUBS (
    EV_ID int8 not null,
    SUB_ID int8 not null,
    primary key (EV_ID, SUB_ID)
);

CREATE TABLE IF NOT EXISTS EVS_TML_SCHEDULE (
    EV_TML_SCHEDULE_ID int8 not null,
    SCHEDULED_JOB_ID uuid,
    PREVIOUS_FIRE_TIME timestamp,
    NEXT_FIRE_TIME timestamp,
    primary key (EV_TML_SCHEDULE_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_ANNOTATIONS (
    EVENT_ANNOTATION_ID numeric not null,
    CREATION_DATE timestamp,
    TEXT_ANNOTATION text,
    EV_ID int8,
    RESPONSE text,
    PERSON_ID int8,
    ORG_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (EVENT_ANNOTATION_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_CORRELATIONS (
    EVENT_CORRELATION_ID uuid not null,
    ROOT_EVENT_UUID uuid,
    CORRELATION_FILTER_UUID uuid,
    FILTER_NAME text,
    EV_ID int8,
    ORG_ID int8,
    ORG_UUID uuid,
    AT timestamp,
    primary key (EVENT_CORRELATION_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_MESSAGES (
    EVENT_MESSAGE_ID uuid not null,
    MESSAGE_KIND text not null,
    EVENT_UUID uuid,
    ORG_UUID uuid,
    LANGUAGE text,
    EMAIL_TEMPLATE_UUID uuid,
    SUBJECT text,
    BODY text,
    SMS_TEMPLATE_UUID uuid,
    MESSAGE text,
    primary key (EVENT_MESSAGE_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_PROPERTY_HIERARCHY_VALUES (
    EVENT_PROPERTY_VALUE_ID int8,
    ROW_INDEX int4,
    CATEGORY text,
    VALUE text
);

CREATE TABLE IF NOT EXISTS EVENT_PROPERTY_LIST_VALUES (
    EVENT_PROPERTY_VALUE_ID int8,
    ORDER_NUM int4,
    VALUE text
);

CREATE TABLE IF NOT EXISTS EVENT_PROPERTY_TEXT_VALUES (
    EVENT_PROPERTY_VALUE_ID int8 not null,
    LANGUAGE_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS EVENT_PROPERTY_VALUES (
    EVENT_PROPERTY_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    VALUE_KIND text not null,
    EV_ID int8,
    EV_TML_ID int8,
    NAME text,
    BASE_TYPE int4,
    WHEN_CREATED timestamp,
    INTEGRATED boolean,
    BOOLEAN_VALUE boolean,
    NUMBER_VALUE int8,
    PASSWORD_VALUE text,
    primary key (EVENT_PROPERTY_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_REPORT_STATUS (
    EVENT_REPORT_STATUS_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    EV_ID int8,
    NUM_CALLBACK_SENT int8,
    primary key (EVENT_REPORT_STATUS_ID)
);

CREATE TABLE IF NOT EXISTS EVENT_SUPPRESSIONS (
    EVENT_SUPPRESSION_ID uuid not null,
    ROOT_EVENT_UUID uuid,
    SUPPRESSION_FILTER_UUID uuid,
    FILTER_NAME text,
    EV_ID int8,
    ORG_ID int8,
    ORG_UUID uuid,
    AT timestamp,
    primary key (EVENT_SUPPRESSION_ID)
);

CREATE TABLE IF NOT EXISTS EVENTS_REPORT_FILTER_PERMS (
    EVENTS_REPORT_FILTER_PERM_ID numeric not null,
    EVENTS_REPORT_FILTER_ID numeric,
    ROLE_ID int8,
    PERSON_ID int8,
    NAME text,
    DESCRIPTION text,
    WEB_UPDATED int8,
    IS_PERSON_ACTIVE boolean,
    primary key (EVENTS_REPORT_FILTER_PERM_ID)
);

CREATE TABLE IF NOT EXISTS EVENTS_REPORT_FILTERS (
    EVENTS_REPORT_FILTER_ID numeric not null,
    NAME text,
    DESCRIPTION text,
    PERSON_ID int8,
    IS_PUBLIC boolean,
    LOADING_DATE timestamp,
    primary key (EVENTS_REPORT_FILTER_ID)
);

CREATE TABLE IF NOT EXISTS EVS (
    EV_ID bigserial not null,
    VERSION int8 not null,
    INCIDENT_ID text,
    COMPANY_ID int8,
    COMPANY_NAME text,
    LAST_ACTION_USER text,
    NODE_ID int8,
    VOICE_MSG_ID int8,
    CONFERENCE_ID int8,
    PRIORITY text,
    MESSAGE_PANEL_ID int8,
    PRESENTATION_ID int8,
    TERMINATION_DATE timestamp,
    SUPPRESSED_NOTIFICATIONS boolean,
    INTEGRATION_UUID text,
    FLOW_TRACE text,
    REVISION_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    MESSAGE_PANEL_NAME text,
    APPLICATION_NAME text,
    SYSTEM_MESSAGE_TYPE text,
    DMN_NAME text,
    EV_DMN_ID int8,
    CREATION_DATE timestamp,
    ENHANCED_MESSAGE_ID int8,
    SCR_VPKG_ID int8,
    SENDER text,
    STATUS text,
    APPLICATION_ID int8,
    PASS_RESPONSE_COUNT boolean,
    REQUEST_ID uuid,
    UUID uuid,
    WHEN_UPDATED timestamp,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (EV_ID)
);

CREATE TABLE IF NOT EXISTS EVS_TML (
    EV_TML_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    OWNER int8,
    CRON_EXPRESSION text,
    LAST_FIRE_TIME timestamp,
    SCHEDULE_OCCURRENCES int4,
    SCHDL_FREQ text,
    IS_CONFERENCE_BRIDGE boolean,
    CONFERENCE_ID int8,
    START_TIME timestamp,
    END_TIME timestamp,
    RECURRENCE_TYPE text,
    MESSAGE_PANEL_NAME text,
    APPLICATION_NAME text,
    SYSTEM_MESSAGE_TYPE text,
    DMN_NAME text,
    EV_DMN_ID int8,
    CREATION_DATE timestamp,
    ENHANCED_MESSAGE_ID int8,
    SCR_VPKG_ID int8,
    SENDER text,
    STATUS text,
    COMPANY_ID int8,
    COMPANY_NAME text,
    VOICE_MSG_ID int8,
    LAST_ACTION_USER text,
    PRIORITY text,
    MESSAGE_PANEL_ID int8,
    PRESENTATION_ID int8,
    APPLICATION_ID int8,
    PASS_RESPONSE_COUNT boolean,
    REQUEST_ID uuid,
    UUID uuid,
    VERSION uuid,
    primary key (EV_TML_ID)
);

CREATE TABLE IF NOT EXISTS EXTERNAL_CONFERENCES (
    EXT_CONF_ID numeric not null,
    NAME text,
    DESCRIPTION text,
    TOLL_NUMBER text,
    TOLL_FREE_NUMBER text,
    PREFERRED_PHONE_NUMBER text,
    PAUSE_SECONDS int8,
    BRIDGE_NUMBER text,
    STATIC_BRIDGE boolean,
    AFTER_BRIDGE_NUMBER text,
    COMPANY_ID int8,
    primary key (EXT_CONF_ID)
);

CREATE TABLE IF NOT EXISTS EXTERNAL_DATA_LOCKS (
    EXTERNAL_DATA_LOCK_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    NAME text,
    LIMITATION text,
    OVERRIDE_PERMISSION int8,
    WEB_UPDATED int8,
    primary key (EXTERNAL_DATA_LOCK_ID)
);

CREATE TABLE IF NOT EXISTS EXTERNAL_PROPERTY_SET (
    EXTERNAL_PROPERTY_SET_ID bigserial not null,
    NAME text,
    DESCRIPTION text,
    HELP_TEXT text,
    PROTOCOL text,
    INTEGRATION_SERVICE int8,
    ACTION_METHOD text,
    APPLICATION_ID int8,
    primary key (EXTERNAL_PROPERTY_SET_ID)
);

CREATE TABLE IF NOT EXISTS EXTERNAL_PROPERTY_SET_ITEM (
    EXTERNAL_PROPERTY_ID bigserial not null,
    IS_INPUT boolean,
    EXTERNAL_PROPERTY_SET_ID int8,
    IS_INCLUDE_IN_CALLBACKS char(1),
    primary key (EXTERNAL_PROPERTY_ID)
);

CREATE TABLE IF NOT EXISTS EXTERNAL_PROPERTY_SET_RESPONSES (
    REQUEST_UUID text not null,
    RESPONSE_RAW text,
    RESPONSE_PROPERTIES text,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (REQUEST_UUID)
);

CREATE TABLE IF NOT EXISTS FAST_ACCESS_SCENS (
    FAST_ACCESS_SCEN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    PERSON_ID int8,
    FAST_ACCESS_NUMBER int4,
    primary key (FAST_ACCESS_SCEN_ID)
);

CREATE TABLE IF NOT EXISTS FAX_DVC_DTL (
    DVC_ID int8 not null,
    FAX_NUMBER text,
    COUNTRY text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS FLOW_BLOCK_INPUT_MAPPINGS (
    FLOW_BLOCK_INPUT_MAPPING_ID uuid not null,
    FLOW_BLOCK_ID json,
    INPUT_PORT text,
    MAPPING text,
    SCRIPT_STEP_INPUT_ID uuid,
    SECTION_ITEM_KEY text,
    INPUT_ORDER int4,
    primary key (FLOW_BLOCK_INPUT_MAPPING_ID)
);

CREATE TABLE IF NOT EXISTS FLOW_BLOCKS (
    FLOW_BLOCK_ID uuid not null,
    FLOW_CANVAS_ID uuid,
    ENDPOINT uuid,
    LABEL text,
    PRESENTATION json,
    STEP_ID uuid,
    STEP_TYPE text,
    INTEGRATION_SCRIPT_STEP_ID int8,
    ENDPOINT_NAME text,
    primary key (FLOW_BLOCK_ID)
);

CREATE TABLE IF NOT EXISTS FLOW_CANVASES (
    FLOW_CANVAS_ID uuid not null,
    APPLICATION_ID uuid,
    primary key (FLOW_CANVAS_ID)
);

CREATE TABLE IF NOT EXISTS FLOW_EDGES (
    FLOW_EDGE_ID uuid not null,
    FLOW_CANVAS_ID uuid,
    FROM_BLOCK_ID uuid,
    FROM_PORT text,
    TO_BLOCK uuid,
    TO_PORT text,
    primary key (FLOW_EDGE_ID)
);

CREATE TABLE IF NOT EXISTS FORM_DEVICE_GROUPS (
    FORM_DEVICE_GROUP_ID numeric not null,
    FORM_TYPE text not null,
    GROUP_TYPE text,
    SELECTED boolean,
    VISIBLE boolean,
    SUB_FORM_DVC_FILTER_ID int8,
    MESSAGE_PANEL_DVC_FILTER_ID int8,
    REB_SCENARIO_DVC_FILTER_ID int8,
    primary key (FORM_DEVICE_GROUP_ID)
);

CREATE TABLE IF NOT EXISTS FORM_DEVICES (
    FORM_DEVICE_ID numeric not null,
    FORM_TYPE text not null,
    ORG_DEVICE_ID int8,
    SELECTED boolean,
    VISIBLE boolean,
    SUB_FORM_DVC_FILTER_ID int8,
    MESSAGE_PANEL_DVC_FILTER_ID int8,
    REB_SCENARIO_DVC_FILTER_ID int8,
    primary key (FORM_DEVICE_ID)
);

CREATE TABLE IF NOT EXISTS FORM_EMAIL_INITIATION (
    FORM_EMAIL_INITIATION_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    FROM_FIELD_PROPERTY_ID int8,
    SUBJECT_PROPERTY_ID int8,
    TEXT_BODY_PROPERTY_ID int8,
    HTML_BODY_PROPERTY_ID int8,
    MESSAGE_PANEL_CODE text,
    primary key (FORM_EMAIL_INITIATION_ID)
);

CREATE TABLE IF NOT EXISTS FORM_PERMS (
    FORM_PERM_ID numeric not null,
    PANEL_ID int8,
    ROLE_ID int8,
    PERSON_ID int8,
    NAME text,
    DESCRIPTION text,
    IS_SCENARIO_ADMIN boolean,
    IS_PERSON_ACTIVE boolean,
    primary key (FORM_PERM_ID)
);

CREATE TABLE IF NOT EXISTS GCM_PUSH_DVC_DTL (
    DVC_ID int8 not null,
    REGISTRATION_ID text,
    ACCOUNT_ID text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS GEN_DVC_DTL (
    DVC_ID int8 not null,
    PIN text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS GLOBAL_CONSTANTS (
    GLOBAL_CONSTANT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    VALUE text,
    DESCRIPTION text,
    WEB_UPDATED int8,
    primary key (GLOBAL_CONSTANT_ID)
);

CREATE TABLE IF NOT EXISTS GLOBAL_PINS (
    GLOBAL_PIN_ID bigserial not null,
    PIN text,
    COUNTRY_CODE text,
    COUNTRY_DIAL_CODE text,
    AREA_CODE text,
    PHONE_NUM text,
    EXTENSION text,
    ADDRESS text,
    TARGET_NAME text,
    primary key (GLOBAL_PIN_ID)
);

CREATE TABLE IF NOT EXISTS GLOBAL_SYSTEM_MESSAGE_PANEL (
    GLOBAL_SYSTEM_MESSAGE_PANEL_ID bigserial not null,
    DESCRIPTION text,
    GLOBAL_SYSTEM_MESSAGE_TYPE text,
    PRESENTATION_ID int8,
    primary key (GLOBAL_SYSTEM_MESSAGE_PANEL_ID)
);

CREATE TABLE IF NOT EXISTS GRP (
    GRP_ID int8 not null,
    DESCRION text,
    STATUS text,
    COMPLETE boolean,
    ORG_TZ_ID int8,
    USE_EMERGENCY_DEVICE boolean,
    ALLOWED_DUPLICATES boolean,
    WEB_CREATED int8,
    CREATED_DATE timestamp,
    SITE_ID int8,
    ALL_ROLES_OBSERVE boolean,
    GROUP_TYPE text,
    DELETED_ID int8 not null default -1,
    primary key (GRP_ID)
);

CREATE TABLE IF NOT EXISTS GRP_NTFN (
    NTFN_ID int8 not null,
    STATE text,
    USE_EMERGENCY_DEVICE boolean,
    PUBLISH_ON_ACTIVATE boolean,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS GRP_OBSERVERS (
    GRP_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (GRP_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS GRP_SUPS (
    GRP_ID int8 not null,
    PERSON_ID int8 not null,
    primary key (GRP_ID, PERSON_ID)
);

CREATE TABLE IF NOT EXISTS GRP_TF (
    GRP_TF_ID bigserial not null,
    TM_ID int8,
    GRP_ID int8,
    ROTATE_ASSIGNEES boolean,
    ROTATE_ASSIGNEES_COUNT int4,
    ROTATE_ASSIGNEES_FREQUENCY text,
    COVERING_DATE_RNG_ID int8,
    WEB_UPDATED int8,
    DELETED_ID int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    MEMBER_COUNT int4,
    UUID uuid,
    ORG_UUID uuid,
    GROUP_UUID uuid,
    NAME text,
    ORG_TZ_ID int8,
    DRS_ID int8,
    DATE_RNG_ID int8,
    WHEN_UPDATED timestamp,
    primary key (GRP_TF_ID)
);

CREATE TABLE IF NOT EXISTS HIERARCHY_POSSIBLE_VALUES (
    HIERARCHY_POSSIBLE_VALUES_ID bigserial not null,
    PARENT_NODE_ID int8,
    IS_CATEGORY boolean,
    PROPERTY_ID int8,
    VALUE text,
    IS_DEFAULT boolean,
    primary key (HIERARCHY_POSSIBLE_VALUES_ID)
);

CREATE TABLE IF NOT EXISTS HOLIDAY_CONTAINERS (
    HOLIDAY_CONTAINER_ID int8 not null,
    SITE_ID int8,
    DATE_RNG_ID int8,
    END_DATE timestamp,
    primary key (HOLIDAY_CONTAINER_ID)
);

CREATE TABLE IF NOT EXISTS HOLIDAYS (
    HOLIDAY_ID int8 not null,
    NAME text,
    TYPE text,
    STANDARD_HOLIDAY_ID int8,
    HOLIDAY_DATE_RULE_ID int8,
    ORG_ID int8,
    COUNTRY_ID int8,
    primary key (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS IM_DVC_DTL (
    DVC_ID int8 not null,
    ADDRESS text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS IMPORTED_RECIPIENT (
    IMPORT_JOB_ID int8,
    RECIPIENT_ID int8,
    OPERATION text
);

CREATE TABLE IF NOT EXISTS IMPORT_ERRORS (
    IMPORT_ERROR_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    IMPORT_JOB_ID int8,
    ROW_NUMBER int8,
    ERROR_MESSAGE text,
    FIELD_NAME text,
    STATE text,
    CLASSIFICATION text,
    CREATED timestamp,
    primary key (IMPORT_ERROR_ID)
);

CREATE TABLE IF NOT EXISTS IMPORT_JOB_COUNTRY_CODES (
    IMPORT_JOB_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS IMPORT_JOB_NEW_USER_ROLES (
    JOB_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (JOB_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS IMPORT_JOBS (
    IMPORT_JOB_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    PERSON_ID int8,
    NAME text,
    CREATION_TIME timestamp,
    FILENAME text,
    FILE_SIZE int8,
    USER_COUNT int8,
    CURRENT_USER_NUMBER int8,
    STATE text,
    START_TIME timestamp,
    primary key (IMPORT_JOB_ID)
);

CREATE TABLE IF NOT EXISTS IMPORTANT_PREDS (
    IMPORTANT_PRED_ID bigserial not null,
    IMPORTANT_RANKING_NUMBER int4,
    RANKING_NUMBER int4,
    EV_DMN_ID int8,
    primary key (IMPORTANT_PRED_ID)
);

CREATE TABLE IF NOT EXISTS INFO_CENTER_ORG_STATES (
    INFO_CENTER_ORG_STATE_ID uuid not null,
    ORG_ID int8,
    REGISTRAR_EMAIL text,
    COMM_PLAN_CREATED boolean,
    FORM_CREATED boolean,
    INTEGRATION_INSTALLED boolean,
    EXTENDED boolean,
    TRIAL_START_DATE timestamp,
    TRIAL_EXPIRY_DATE timestamp,
    primary key (INFO_CENTER_ORG_STATE_ID)
);

CREATE TABLE IF NOT EXISTS INFO_CENTER_USER_ROLES (
    INFO_CENTER_USER_STATE_ID json,
    ROLE_NAME text
);

CREATE TABLE IF NOT EXISTS INFO_CENTER_USER_STATES (
    INFO_CENTER_USER_STATE_ID uuid not null,
    PERSON_ID int8,
    GROUP_CREATED boolean,
    SCHEDULE_CREATED boolean,
    USER_INVITED boolean,
    NOTIFICATION_SENT boolean,
    DEVICE_ADDED boolean,
    MOBILE_APP boolean,
    CONFERENCE_BRIDGE_STARTED boolean,
    WEB_SESSION_COUNT int4,
    LAST_LOGIN timestamp,
    primary key (INFO_CENTER_USER_STATE_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_CONSTANTS (
    INTEGRATION_CONSTANT_ID bigserial not null,
    APPLICATION_ID int8,
    NAME text,
    DESCRIPTION text,
    VALUE text,
    WEB_UPDATED int8,
    primary key (INTEGRATION_CONSTANT_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_ENDPOINTS (
    INTEGRATION_ENDPOINT_ID bigserial not null,
    APPLICATION_ID int8,
    NAME text,
    URL text,
    TYPE text,
    AUTH_TYPE text,
    USERNAME text,
    PASSWORD text,
    API_PERSON_ID int8,
    API_KEY text,
    PREEMPTIVE boolean,
    WEB_UPDATED int8,
    O_AUTH_AUTHENTICATION_SCHEME text,
    O_AUTH_GRANT_TYPE text,
    O_AUTH_CLIENT_ID text,
    O_AUTH_CLIENT_SECRET text,
    O_AUTH_TOKEN_URL text,
    O_AUTH_ACCESS_TOKEN text,
    O_AUTH_REFRESH_TOKEN text,
    UUID uuid,
    TRUST_SELF_SIGNED boolean,
    CONNECT_STATUS text,
    primary key (INTEGRATION_ENDPOINT_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_LOG_COUNTERS (
    INTEGRATION_ID int8 not null,
    REQUESTS_TO_LOG int4,
    primary key (INTEGRATION_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_LOGS (
    INTEGRATION_LOG_ID bigserial not null,
    ORG_ID int8,
    APPLICATION_ID int8,
    INTEGRATION_ID int8,
    CREATED_DATE_UTC timestamp,
    WHEN_CREATED timestamp,
    JOB_COMPLETED_TIME timestamp,
    JOB_RESULT json,
    UUID uuid,
    primary key (INTEGRATION_LOG_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SCRIPT_STEP_FIELDS (
    INTEGRATION_SCRIPT_STEP_FIELD_ID bigserial not null,
    FIELD_KIND text not null,
    UUID uuid,
    INTEGRATION_SCRIPT_STEP_ID int8,
    NAME text,
    POSITION int4,
    WEB_UPDATED int8,
    primary key (INTEGRATION_SCRIPT_STEP_FIELD_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SCRIPT_STEPS (
    INTEGRATION_SCRIPT_STEP_ID bigserial not null,
    APPLICATION_ID int8,
    NAME text,
    DESCRIPTION text,
    SCRIPT_CODE text,
    WEB_UPDATED int8,
    UUID uuid,
    BUILT_IN_TYPE text,
    STEP_TYPE text,
    ICON text,
    ENDPOINT_LABEL text,
    ENDPOINT_AUTH_TYPE text,
    primary key (INTEGRATION_SCRIPT_STEP_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SCRIPT_STEPS_USED (
    INTEGRATION_ID int8,
    INTEGRATION_SCRIPT_STEP_ID int8 not null
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SCRIPTS (
    INTEGRATION_SCRIPT_ID bigserial not null,
    APPLICATION_ID int8,
    SCRIPT_CODE text,
    VERSION int8,
    WEB_UPDATED int8,
    primary key (INTEGRATION_SCRIPT_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SHARED_FUNCTIONS (
    INTEGRATION_SHARED_FUNCTION_ID bigserial not null,
    APPLICATION_ID int8,
    NAME text,
    SCRIPT_CODE text,
    WEB_UPDATED int8,
    primary key (INTEGRATION_SHARED_FUNCTION_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATIONS (
    INTEGRATION_ID bigserial not null,
    INTEGRATION_KIND text not null,
    APPLICATION_ID int8,
    UUID uuid,
    NAME text,
    EXECUTION_ENVIRONMENT text,
    OPERATION text,
    TYPE text,
    AUTH_TYPE text,
    MAIN_METHOD text,
    DEPLOYED boolean,
    DEFAULT_FORM_UUID uuid,
    INTEGRATION_SCRIPT text,
    WEB_UPDATED int8,
    FLOOD_CONTROL boolean,
    LEGACY_AUTH_EXPIRY timestamp,
    CREATED_BY text,
    INTEGRATION_SCRIPT_STEP_ID int8,
    TRIGGER_ID text,
    TRIGGERED_BY text,
    RESPONSE_CHOICE_ID numeric,
    INTEGRATION_AGENT_ID text,
    INTEGRATION_SERVICE text,
    ENDPOINT_ID int8,
    ENDPOINT_PATH text,
    primary key (INTEGRATION_ID)
);

CREATE TABLE IF NOT EXISTS INTEGRATIONS_XAGENTS (
    INTEGRATION_ID int8 not null,
    XAGENT_UUID uuid not null,
    FRIENDLY_NAME text,
    primary key (INTEGRATION_ID, XAGENT_UUID)
);

CREATE TABLE IF NOT EXISTS INTR_AGNT_ACCESS_CONTROL_AGNTS (
    INTR_AGNT_ACCESS_CONTROL_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS INTR_AGNT_ACCESS_CONTROLS (
    INTR_AGNT_ACCESS_CONTROL_ID bigserial not null,
    ACSS_CTRL_CHECKING boolean,
    primary key (INTR_AGNT_ACCESS_CONTROL_ID)
);

CREATE TABLE IF NOT EXISTS INTR_AGNT_INJECTION (
    INTR_AGNT_INJECTION_ID bigserial not null,
    ORG_ID int8,
    COUNT int4,
    WHEN_CREATED timestamp,
    primary key (INTR_AGNT_INJECTION_ID)
);

CREATE TABLE IF NOT EXISTS INTR_AGNT_SVC_STATES (
    INTR_AGNT_ID int8 not null,
    NAME text not null,
    STATUS text,
    URL text,
    primary key (INTR_AGNT_ID, NAME)
);

CREATE TABLE IF NOT EXISTS INTR_AGNT_SVCS (
    INTR_AGNT_ID int8 not null,
    INTR_SVC_ID int8 not null,
    primary key (INTR_AGNT_ID, INTR_SVC_ID)
);

CREATE TABLE IF NOT EXISTS INTR_AGNTS (
    INTR_AGNT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    EXTERNAL_IDENTIFIER text,
    URL text,
    PASSWORD text,
    STATUS text,
    HEARTBEAT_INTERVAL int4,
    LAST_ALIVE timestamp,
    TIMEOUT int8,
    ORG_ID int8,
    ALLOWS_DIRECT_ESR boolean,
    VERSION text,
    OS_NAME text,
    FRIENDLY_NAME text,
    primary key (INTR_AGNT_ID)
);

CREATE TABLE IF NOT EXISTS INTR_SVC_ROLES (
    INTR_SVC_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (INTR_SVC_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS INTR_SVCS (
    INTR_SVC_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    HOME_PAGE text,
    EV_DMN_ID int8,
    MOST_RECENT_HEARTBEAT timestamp,
    ANY_ROLE_ACCESS boolean,
    primary key (INTR_SVC_ID)
);

CREATE TABLE IF NOT EXISTS LANGUAGES (
    LANGUAGE_ID bigserial not null,
    NAME text,
    DESCRIPTION text,
    primary key (LANGUAGE_ID)
);

CREATE TABLE IF NOT EXISTS LIVE_NTFN (
    NTFN_ID int8 not null,
    ROOT_NTFN_ID int8,
    DEVICE2_WAY_CAPABILITY boolean,
    GLOBAL_PIN_ID int8,
    STATE text,
    DELIVERY_PROV_ID int8,
    RETRY_ATTEMPTS int4,
    DELIVERED boolean,
    SEQUENCE_NUMBER int4,
    MESSAGE_CODING int4,
    DVC_TYPE text,
    PRIORITY text,
    ERROR_MESSAGE text,
    LAST_ATTEMPTED_DATE timestamp,
    REPLY_RECEIVED boolean,
    LAST_QUERY_DATE timestamp,
    DVC_ID int8,
    DELIVERED_SEGMENTS int8,
    VOICEMAIL_RETRY_ATTEMPTS int4,
    TEXT_PHONE_USING_COUNTRY_CODE boolean,
    COUNTRY_DIAL_CODE text,
    COUNTRY_CODE text,
    GLOBAL_WEB_SERVER_URL text,
    PHONE_EXTENSION_ENABLED boolean,
    WAIT_BEFORE_EXTENSION_DIAL int8,
    HOSTNAME_PREFIX text,
    COMPANY_WEB_SERVER_URL text,
    VIRAL_TRAIL_TWILIO_SMS_CNS_CLIENT_ID text,
    POP_RESPONSE_INSTRUCTIONS text,
    WHEN_CREATED timestamp,
    DVC_NTFN_ID int8,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS LIVE_NTFN_CONTENT (
    NTFN_ID int8 not null,
    NAME text not null,
    COMM_FLD_ID int8 not null,
    primary key (NTFN_ID, NAME)
);

CREATE TABLE IF NOT EXISTS LIVE_NTFN_SENDER_OVERRIDES (
    NTFN_ID int8 not null,
    ORG_SENDER_OVERRIDE_ID int8 not null,
    primary key (NTFN_ID, ORG_SENDER_OVERRIDE_ID)
);

CREATE TABLE IF NOT EXISTS LOW_USE_USERS (
    LOW_USE_USER_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    PERSON_ID int8,
    DEVICE_TYPE text,
    MONTH int4,
    YEAR int4,
    NOTIFICATION_COUNT int8,
    REPLY_COUNT int8,
    primary key (LOW_USE_USER_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL (
    MESSAGE_PANEL_ID bigserial not null,
    NAME text,
    DESCRIPTION text,
    IS_ACTIVE boolean,
    IS_REST boolean,
    IS_SEND_REST boolean,
    IS_EMAIL_ENABLED boolean,
    IS_MOBILE_ENABLED boolean,
    APPLICATION_ID int8,
    PRESENTATION_ID int8,
    ORDER_NUM int2,
    IS_IMPORT boolean,
    ENABLE_FILL_COUNT boolean,
    GENERAL_FILL_COUNT int4,
    UUID text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (MESSAGE_PANEL_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_CALLBACKS (
    MESSAGE_PANEL_CALLBACK_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    STATUS_URL text,
    STATUS_CALLBACK_PROTOCOL text,
    STATUS_IA_ID text,
    STATUS_USERNAME text,
    STATUS_PASSWORD text,
    STATUS_INTEGRATION_ID int8,
    DELIVERY_URL text,
    DELIVERY_CALLBACK_PROTOCOL text,
    DELIVERY_IA_ID text,
    DELIVERY_USERNAME text,
    DELIVERY_PASSWORD text,
    DELIVERY_INTEGRATION_ID int8,
    RESPONSE_URL text,
    RESPONSE_CALLBACK_PROTOCOL text,
    RESPONSE_IA_ID text,
    RESPONSE_USERNAME text,
    RESPONSE_PASSWORD text,
    RESPONSE_INTEGRATION_ID int8,
    MIGRATION_ERROR text,
    primary key (MESSAGE_PANEL_CALLBACK_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_CONF_SETTINGS (
    MESSAGE_PANEL_CONF_SETTING_ID bigserial not null,
    MESSAGE_PANEL_ID int8,
    BRIDGE_TYPE_SETTING text,
    primary key (MESSAGE_PANEL_CONF_SETTING_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_DVC_FILTERS (
    MESSAGE_PANEL_DVC_FILTER_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    primary key (MESSAGE_PANEL_DVC_FILTER_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_HANDLING_OPTIONS (
    MESSAGE_PANEL_HANDLING_OPTION_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    VOICEMAIL_NUM_RETRIES int4,
    VOICEMAIL_RETRY_INTERVAL int4,
    primary key (MESSAGE_PANEL_HANDLING_OPTION_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_RECIPIENTS (
    MESSAGE_PANEL_RECIPIENT_ID numeric not null,
    RECIPIENT_ID int8,
    MESSAGE_PANEL_ID int8,
    FILL_COUNT int4,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    ORDER_NUM int2,
    primary key (MESSAGE_PANEL_RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_SENDER_OVERRIDE_DETAILS (
    MESSAGE_PANEL_SENDER_OVERRIDE_DETAIL_ID bigserial not null,
    TYPE text,
    DEFAULT_VALUE text,
    VISIBLE boolean,
    ORDER_NUM int4,
    MESSAGE_PANEL_SENDER_OVERRIDE_ID int8,
    primary key (MESSAGE_PANEL_SENDER_OVERRIDE_DETAIL_ID)
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL_SENDER_OVERRIDES (
    MESSAGE_PANEL_SENDER_OVERRIDE_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    primary key (MESSAGE_PANEL_SENDER_OVERRIDE_ID)
);

CREATE TABLE IF NOT EXISTS MS_TEAMS_DVC_DTL (
    DVC_ID int8 not null,
    CONVERSATION_URL text,
    TENANT_ID text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS MSG_BUS_MSGS (
    MSG_ID bigserial not null,
    MSG_BUS_ID int8,
    MESSAGE_XML text,
    POSTED boolean,
    ATTEMPT_TIME timestamp,
    PRIORITY text,
    STATUS text,
    WHEN_CREATED timestamp,
    primary key (MSG_ID)
);

CREATE TABLE IF NOT EXISTS MSG_DMN (
    MSG_DMN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    EV_DMN_ID int8,
    ORG_ID int8,
    DELETED_ID int8,
    LAST_MSG_NBR int8,
    primary key (MSG_DMN_ID)
);

CREATE TABLE IF NOT EXISTS MSG_DMN_PREDS (
    MSG_DMN_PRED_ID bigserial not null,
    MSG_DMN_ID int8,
    PRED_ID int8,
    WHEN_UPDATED timestamp,
    primary key (MSG_DMN_PRED_ID)
);

CREATE TABLE IF NOT EXISTS MSG_DMN_ROLES (
    MSG_DMN_ID int8,
    ROLE_ID int8 not null
);

CREATE TABLE IF NOT EXISTS NODE_COMM_STATS (
    NODE_COMM_STAT_ID bigserial not null,
    NODE_ID int8,
    PEER_NODE_ID int8,
    TYPE text,
    VALUE float8,
    CREATE_TIME timestamp,
    primary key (NODE_COMM_STAT_ID)
);

CREATE TABLE IF NOT EXISTS NODE_COMPONENTS (
    NODE_COMPONENT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    STATUS text,
    TYPE text,
    NODE_ID int8,
    ACTIVITY_STATUS text,
    WEB_UPDATED int8,
    primary key (NODE_COMPONENT_ID)
);

CREATE TABLE IF NOT EXISTS NOTIFICATION_FILTER_CONFIGS (
    NOTIFICATION_FILTER_CONFIG_ID uuid not null,
    ORG_ID int8,
    ORG_UUID uuid,
    NAME text,
    DESCRIPTION text,
    FILTER_TYPE text,
    IS_ACTIVE boolean,
    INTEGRATION_ID int8,
    APPLICATION_ID int8,
    CONFIG json,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (NOTIFICATION_FILTER_CONFIG_ID)
);

-- Read by the live notification report (NotificationsSummaryReportDAOImpl's SQL): one row per notification and state.
CREATE TABLE IF NOT EXISTS NOTIFICATIONS_SUMMARY (
    NTFN_ID int8 not null,
    EV_ID int8,
    COMPANY_ID int8,
    DVC_ID int8,
    AUDIT_TYPE text,
    CREATE_AUDIT_EV_ID int8,
    MIN_WHEN_CREATED timestamp,
    DELIVERED_WHEN_CREATED timestamp,
    RESPONDED_WHEN_CREATED timestamp,
    FAILED_WHEN_CREATED timestamp,
    RESPONSE text
);

CREATE TABLE IF NOT EXISTS NTFN (
    NTFN_ID bigserial not null,
    VERSION int8 not null,
    UUID text,
    CAT text,
    EV_ID int8,
    DELIVERY_STATUS text,
    FAILURE_TYPE text,
    COMPANY_NAME text,
    DELIVERY_STATUS_CHANGED_DATE timestamp,
    TYPE text,
    SUB_ID int8,
    ONE_WAY_SUBSCRIPTION boolean,
    WHEN_UPDATED timestamp,
    CREATION_DATE timestamp default current_timestamp,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS NTFN_EVS (
    NTFN_EV_ID bigserial not null,
    STATUS text,
    ORIGIN_NTFN_ID int8,
    NTFN_ID int8,
    TARGET_DATE timestamp,
    IN_COVERAGE_DATE timestamp,
    EV_ID int8,
    COMPANY_NAME text,
    CUS_FIELDS text,
    TARGETED_EV_ID int8,
    PRIORITY text,
    UUID uuid,
    primary key (NTFN_EV_ID)
);

CREATE TABLE IF NOT EXISTS NTFN_RESPONSES (
    NTFN_RESPONSE_ID bigserial not null,
    RESPONSE text,
    RESPONSE_TIME timestamp,
    DVC_TYPE text,
    CONTRIBUTION text,
    UUID uuid,
    NTFN_ID int8,
    primary key (NTFN_RESPONSE_ID)
);

CREATE TABLE IF NOT EXISTS NUM_PAGER_DVC_DTL (
    DVC_ID int8 not null,
    PAGER_NUMBER text,
    COUNTRY text,
    AREA_CODE text,
    PIN text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS ONCALL_REMINDERS (
    UUID uuid not null,
    PERSON_ID int8,
    REMINDERS_ENABLED boolean,
    primary key (UUID)
);

CREATE TABLE IF NOT EXISTS ONCALL_SHIFT_DATA (
    ONCALL_SHIFT_DATA_UUID uuid not null,
    PERSON_ID int8,
    GRP_ID int8,
    GRP_TF_ID int8,
    ORG_ID int8,
    NOTIFY_DATE timestamp,
    SHIFT_START_DATE timestamp,
    SHIFT_END_DATE timestamp,
    STATUS text,
    primary key (ONCALL_SHIFT_DATA_UUID)
);

CREATE TABLE IF NOT EXISTS ORG_CLUSTERS (
    ORG_CLUSTER_ID bigserial not null,
    ORG_ID int8,
    CLUSTER_ID int8,
    primary key (ORG_CLUSTER_ID)
);

CREATE TABLE IF NOT EXISTS ORG_COUNTRIES (
    ORG_ID int8 not null,
    COUNTRY_ID int8 not null,
    primary key (ORG_ID, COUNTRY_ID)
);

CREATE TABLE IF NOT EXISTS ORG_DVC_NAME_DOMAINS (
    ORG_DVC_NAME_ID int8 not null,
    DOMAIN text
);

CREATE TABLE IF NOT EXISTS ORG_DVC_NAMES (
    ORG_DVC_NAME_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    DESCRIPTION text,
    NAME text,
    NAME_LOWER text,
    DVC_TYPE text,
    STD_DVC_NAME_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    WEB_UPDATED int8,
    primary key (ORG_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS ORG_DVC_TYPES (
    ORG_ID int8 not null,
    DVC_TYPE text
);

CREATE TABLE IF NOT EXISTS ORG_FUNC (
    ORG_FUNC_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    FUNC_TYPE text not null,
    NAME text,
    DESCRIPTION text,
    LICENSE_TIE_IN_ID int4,
    WEB_UPDATED int8,
    ORG_ID int8,
    UUID uuid,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (ORG_FUNC_ID)
);

CREATE TABLE IF NOT EXISTS ORG_FUNC_PERMS (
    ORG_FUNC_ID int8,
    PERM_ID int8 not null
);

CREATE TABLE IF NOT EXISTS ORG_HOLIDAYS (
    HOLIDAY_ID int8 not null,
    primary key (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS ORG_LANGUAGES (
    ORG_LANGUAGE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    LANGUAGE_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (ORG_LANGUAGE_ID)
);

CREATE TABLE IF NOT EXISTS ORG_LDAPS (
    ORG_LDAP_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    SECONDARY_HOST text,
    PRIMARY_HOST text,
    PRIMARY_PORT int8,
    SECONDARY_PORT int8,
    SECONDARY_SECURE boolean,
    PRIMARY_SECURE boolean,
    TYPE text,
    BASE_DN text,
    SEARCH_FILTER text,
    BIND_DN text,
    BIND_PASSWORD text,
    ORG_ID int8,
    RANKING_NUMBER int4,
    WEB_UPDATED int8,
    primary key (ORG_LDAP_ID)
);

CREATE TABLE IF NOT EXISTS ORG_PASSWORD_POLICIES (
    ORG_PASSWORD_POLICY_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    MINIMUM_SIZE int8,
    HISTORY_SIZE int8,
    EXPIRY_PERIOD int8,
    PASSWORD_COMPLEXITY text,
    MINIMUM_PASSWORD_AGE int4,
    LOCKOUT_THRESHOLD int4,
    LOCKOUT_DURATION int4,
    LOCKOUT_RESET int4,
    EMAIL_PASSWORD_RESET boolean,
    PIN_LOCK_ENABLED boolean,
    LOCK_TIMEOUT_MINUTES int4,
    WEB_UPDATED int8,
    primary key (ORG_PASSWORD_POLICY_ID)
);

CREATE TABLE IF NOT EXISTS ORG_QUOTAS (
    ORG_QUOTA_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    QUOTA_TYPE text,
    QUOTA_VALUE int4,
    primary key (ORG_QUOTA_ID)
);

CREATE TABLE IF NOT EXISTS ORG_SENDER_OVERRIDES (
    ORG_SENDER_OVERRIDE_ID bigserial not null,
    CALLER_ID text,
    VALIDATED boolean,
    PROVISIONED boolean,
    RESOURCE_SID text,
    VALIDATION_CALL_SID text,
    ORG_ID int8,
    primary key (ORG_SENDER_OVERRIDE_ID)
);

CREATE TABLE IF NOT EXISTS ORG_SVC_PROV_PROTS (
    ORG_SVC_PROV_ID int8 not null,
    SEQ_NUM int4 not null,
    PROV_PROT_ID int8,
    IS_ENABLED boolean,
    primary key (ORG_SVC_PROV_ID, SEQ_NUM)
);

CREATE TABLE IF NOT EXISTS ORG_SVC_PROVS (
    ORG_SVC_PROV_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SVC_PROV_TYPE text not null,
    NAME text,
    DESCRIPTION text,
    DVC_TYPE text,
    PIN_MASK int4,
    CLIENT_ID text,
    API_KEY text,
    SYSTEM_USE boolean,
    WEB_UPDATED int8,
    ORG_ID int8,
    DELETED_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (ORG_SVC_PROV_ID)
);

CREATE TABLE IF NOT EXISTS ORG_TZ (
    ORG_TZ_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    TZ_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (ORG_TZ_ID)
);

CREATE TABLE IF NOT EXISTS ORG_VOICE_CALL_CONFIGS (
    ORG_VOICE_CALL_CONFIG_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    WAIT_BEFORE_INITIAL_PROMPT int8,
    WAIT_AFTER_PROMPT int8,
    NUMBER_OF_PROMPTS int8,
    CPA_DETECT_HUMAN boolean,
    CPA_DETECT_MACHINE boolean,
    CPA_DETECT_BEEP boolean,
    CPA_DETECT_MODEM boolean,
    CPA_DETECT_FAX boolean,
    CPA_DETECT_SIT boolean,
    CPA_MAX_SILENCE int8,
    CPA_MAXTIME int8,
    CPA_RUNTIME int8,
    BEEP_FREQUENCY_TOLERANCE float8,
    BEEP_MONOTONICITY float8,
    BEEP_MAX_NOISE_TIME int8,
    BEEP_MAX_CONSECUTIVE_NOISE int8,
    BEEP_SIGNAL_NOISE_RATIO float8,
    CPA_BEEP_ON_TIME int8,
    CPA_BEEP_OFF_TIME int8,
    MACHINE_BEEP_DETECTION_DELAY int8,
    WEB_UPDATED int8,
    primary key (ORG_VOICE_CALL_CONFIG_ID)
);

CREATE TABLE IF NOT EXISTS ORGS (
    ORG_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    CUSTOMER_ID uuid,
    NAME text,
    DESCRIPTION text,
    AVAILABLE text,
    CALL_IN_NUMBER text,
    CALLER_ID text,
    HOSTNAME_PREFIX text,
    TEMPORARY_HOSTNAME_PREFIX text,
    WHEN_CREATED timestamp,
    DEFAULT_COMPANY boolean,
    AUDIT_ENABLED boolean,
    SINGLE_SIGN_ON_ALLOWED boolean,
    SHORT_CODE_COMPLIANCE boolean,
    STATUS text,
    ORG_PASSWORD_POLICY_ID int8,
    SAML_ENABLED boolean,
    ID_P_ENTITY_ID text,
    SAML_AUDIENCE text,
    ID_P_CERTIFICATE_LOCATION text,
    ID_PSSO_URL text,
    SAML_IDENTIFIER_TYPE text,
    SAML_IDENTIFIER_LOCATION text,
    SAML_ATTRIBUTE_NAME text,
    IA_THROTTLE boolean,
    NUMBER_OF_EVENTS int8,
    CALL_IN_SCRIPT text,
    REPORT_STATUS_CALLBACK_THROTTLE boolean,
    REPORT_STATUS_NUMBER_OF_CALLBACKS int8,
    WEB_UPDATED int8,
    primary key (ORG_ID)
);

CREATE TABLE IF NOT EXISTS ORGS_CUSTOM_ATTRIBUTE_CATEGORIES (
    ORG_ID int8,
    ATTRIBUTE_CATEGORY_ID int8 not null
);

CREATE TABLE IF NOT EXISTS PANEL_SECTION (
    SECTION_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    ORDER_NUM int2,
    TYPE int2,
    CURRENT_SCENARIO_ID numeric,
    TITLE text,
    COLLAPSED boolean,
    VISIBLE boolean,
    EV_ID int8,
    EV_TML_ID text,
    PANEL_SECTION_UUID text,
    primary key (SECTION_ID)
);

CREATE TABLE IF NOT EXISTS PANEL_SECTION_EXTERNAL_PROPERTY_SET_ITEM (
    PANEL_SECTION_EXTERNAL_PROPERTY_SET_ITEM_ID bigserial not null,
    PANEL_SECTION_ID int8,
    EXTERNAL_PROPERTY_SET_ID int8,
    primary key (PANEL_SECTION_EXTERNAL_PROPERTY_SET_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS PANEL_SECTION_ITEM (
    ID numeric not null,
    PROPERTY_ID int8,
    PANEL_SECTION_ID int8,
    MULTI_LINE boolean,
    REQUIRED boolean,
    VISIBLE boolean,
    IS_INCLUDE_IN_CALLBACKS char(1),
    ORDER_NUM int2,
    PANEL_SECTION_ITEM_UUID text,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS PANEL_SECTION_LANGUAGES (
    SECTION_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS PASSWORD_RESETS (
    PASSWORD_RESET_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    REQUEST_TOKEN text,
    PERSON_ID int8,
    ORG_ID int8,
    SMS_TOKEN text,
    SMS_EXPIRATION timestamp,
    REQUEST_EXPIRATION timestamp,
    primary key (PASSWORD_RESET_ID)
);

CREATE TABLE IF NOT EXISTS PERMS (
    PERM_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    LICENSE_TIE_IN_ID int4,
    VISIBLE boolean,
    WEB_UPDATED int8,
    primary key (PERM_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_API_KEYS (
    PERSON_API_KEY_ID bigserial not null,
    INTEGRATION_ID int8,
    PERSON_ID int8,
    API_KEY text,
    WEB_UPDATED int8,
    primary key (PERSON_API_KEY_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_ATTRIBUTES (
    PERSON_ID int8,
    ATTRIBUTE_ID int8 not null
);

CREATE TABLE IF NOT EXISTS PERSON_CUSTOM_VALUES (
    PERSON_ID int8 not null,
    CUSTOM_FIELD_ID int8 not null,
    CUSTOM_VALUE_ID int8 not null,
    primary key (PERSON_ID, CUSTOM_FIELD_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_FAV_COVERAGES (
    PERSON_ID int8,
    COVERAGE int8,
    LAST_USED timestamp
);

CREATE TABLE IF NOT EXISTS PERSON_FAV_PERSONS (
    PERSON_ID int8,
    FAV_PERSON_ID int8,
    LAST_USED timestamp
);

CREATE TABLE IF NOT EXISTS PERSON_MAPPED_USERS (
    PERSON_ID int8 not null,
    MAPPED_PERSON_ID int8 not null,
    primary key (PERSON_ID, MAPPED_PERSON_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_NTFN (
    NTFN_ID int8 not null,
    STATE text,
    USE_EMERGENCY_DEVICE boolean,
    DVC_ID int8,
    REPLACEMENT_ID int8,
    PUBLISH_ON_ACTIVATE boolean,
    ESCALATE_ON_ACTIVATE boolean,
    REPLY_RECEIVED boolean,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_PLACE_SETTINGS (
    PERSON_PLACE_SETTINGS_ID bigserial not null,
    PERSON_ID int8,
    PLACE text,
    primary key (PERSON_PLACE_SETTINGS_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_PLACE_SETTING_VALUES (
    PERSON_PLACE_SETTINGS_ID int8 not null,
    NAME text not null,
    VALUE text,
    primary key (PERSON_PLACE_SETTINGS_ID, NAME)
);

CREATE TABLE IF NOT EXISTS PERSON_PROFILE_SECTION_ITEMS (
    PERSON_PROFILE_SECTION_ITEM_ID numeric not null,
    PROPERTY_ID int8,
    PERSON_PROFILE_SECTION_ID int8,
    MULTI_LINE boolean,
    REQUIRED boolean,
    ORDER_NUM int4,
    primary key (PERSON_PROFILE_SECTION_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_PROFILE_SECTIONS (
    PERSON_PROFILE_SECTION_ID numeric not null,
    TITLE text,
    PERSON_PROFILE_ID int8,
    ORDER_NUM int4,
    primary key (PERSON_PROFILE_SECTION_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_PROFILES (
    PERSON_PROFILE_ID numeric not null,
    NAME text,
    DESCRIPTION text,
    ORG_ID int8,
    IS_ACTIVE boolean,
    primary key (PERSON_PROFILE_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_PROPERTY_VALUES (
    PERSON_PROPERTY_VALUE_ID numeric not null,
    PROPERTY_VALUE_ID int8,
    PERSON_PROFILE_SECTION_ITEM_ID int8,
    PERSON_ID int8,
    primary key (PERSON_PROPERTY_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS PERSON_SUPS (
    PERSON_ID int8 not null,
    SUP_ID int8 not null,
    primary key (PERSON_ID, SUP_ID)
);

CREATE TABLE IF NOT EXISTS PERSONS (
    PERSON_ID int8 not null,
    FIRST_NAME text,
    LAST_NAME text,
    RECORDED_NAME text,
    WEB_CREDENTIAL_ID int8,
    PHONE_CREDENTIAL_ID int8,
    SITE_ID int8,
    ORG_LANGUAGE_ID int8,
    ORG_TZ_ID int8,
    AUTHENTICATED boolean,
    HAS_MOBILE_ACCESS boolean,
    STATUS text,
    LAST_LOGIN timestamp,
    CREATED_DATE timestamp,
    API_ACCESS_TOKEN text,
    LOCK_OUT_TIME timestamp,
    LOCK_OUT_COUNTER int4,
    DELETED_ID int8 not null default -1,
    primary key (PERSON_ID)
);

CREATE TABLE IF NOT EXISTS PERSONS_FUNC (
    PERSON_ID int8 not null,
    FUNC_ID int8 not null,
    primary key (PERSON_ID, FUNC_ID)
);

CREATE TABLE IF NOT EXISTS PN_ESC_DELAYS (
    NTFN_ID int8 not null,
    POSITION int4 not null,
    DELAY int4,
    primary key (NTFN_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS PN_ESC_NTNF (
    NTFN_ID int8 not null,
    POSITION int4 not null,
    DVC_NTFN_ID int8 not null,
    primary key (NTFN_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS POS_OBJS (
    PROC_ID int8 not null,
    SCR_OBJ_KEY text
);

CREATE TABLE IF NOT EXISTS PRED_EXAMPLES (
    PRED_ID int8,
    REGULAR_EXPRESSION text,
    DESCRIPTION text
);

CREATE TABLE IF NOT EXISTS PRESENTATION (
    PRESENTATION_ID bigserial not null,
    primary key (PRESENTATION_ID)
);

CREATE TABLE IF NOT EXISTS PROC_SHARED_OBJS (
    PROC_ID int8 not null,
    SCR_OBJ_KEY text
);

CREATE TABLE IF NOT EXISTS PROCES (
    PROC_ID bigserial not null,
    PROC_TYPE text,
    STATUS text,
    EV_ID int8,
    INTERPRETER_ID text,
    PARENT_PROC_ID int8,
    RESPONSE_SCR_ID int8,
    MAIN_SCR_ID int8,
    SCR_VPKG_ID int8,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (PROC_ID)
);

CREATE TABLE IF NOT EXISTS PROPERTY (
    PROPERTY_ID bigserial not null,
    PROPERTY_TYPE text not null,
    NAME text,
    BASE_TYPE text,
    APPLICATION_ID int8,
    PERSON_PROFILE_ID numeric,
    DESCRIPTION text,
    HELP_TEXT text,
    VALIDATE boolean,
    DEFAULT_VALUE text,
    IS_SYSTEM boolean,
    IS_EXTERNAL boolean,
    UUID text,
    DELIMITER text,
    MIN_VALUE int8,
    MAX_VALUE int8,
    UNITS text,
    MAX_LENGTH int4,
    MIN_LENGTH int4,
    VALIDATION_REGULAR_EXPRESSION text,
    MAX_LENGTH_DEFAULT int4,
    RECORDING text,
    primary key (PROPERTY_ID)
);

CREATE TABLE IF NOT EXISTS PROPERTY_CATEGORIES (
    PROPERTY_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS PROPERTY_VALUE_HIERARCHY (
    PROPERTY_VALUE_ID int8 not null,
    VALUE text,
    PROPERTY_VALUE_ITEM_ID int8 not null,
    primary key (PROPERTY_VALUE_ID, PROPERTY_VALUE_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS PROPERTY_VALUE_ITEMS (
    PROPERTY_VALUE_ITEM_ID numeric not null,
    LIST_VALUE text,
    PROPERTY_VALUE_ID numeric,
    primary key (PROPERTY_VALUE_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS PROPERTY_VALUES (
    PROPERTY_VALUE_ID numeric not null,
    VALUE_KIND text not null,
    PROPERTY_ID int8,
    REQUIRED boolean,
    VALUE boolean,
    IS_RECORDING_LAUNCHED boolean,
    primary key (PROPERTY_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS PROT_HTTPXMCONF (
    PROV_PROT_ID int8 not null,
    CALLER_ID_VALIDATION_URL text,
    STATUS_WEBHOOK_URL text,
    primary key (PROV_PROT_ID)
);

CREATE TABLE IF NOT EXISTS PROV_PROTS (
    PROV_PROT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    PROV_TYPE text not null,
    DESCRIPTION text,
    NAME text,
    PROT_CAT text,
    DELETED_ID int8,
    RETRY_TIMES int4,
    RETRY_INTERVAL int4,
    SESSION_MAX_SIZE int4,
    WEB_UPDATED int8,
    URL text,
    RESPONSE_URL text,
    USERNAME text,
    PASSWORD text,
    TO_NUMBER text,
    FROM_NUMBER text,
    STATUS_CALL_BACK_URL text,
    INTERACTION_SCRIPT_URL text,
    INITIAL_PAUSE int8,
    MAX_MESSAGE_LENGTH int4,
    SPLIT_LONG_MESSAGES boolean,
    SPLIT_SIZE int4,
    MAX_PIN_LENGTH int4,
    SINGLE_DELIVERY boolean,
    MDS_HOST_ADDRESS text,
    MDS_HOST_PORT int4,
    DEVICE_PORT int4,
    NOTIFICATION_URL text,
    POST_METHOD text,
    ACCOUNT text,
    SERVER_ADDRESS text,
    SERVER_PORT int4,
    USING_SSL boolean,
    CALLBACK_URL text,
    USER_SERVICE_PROVIDER_NAME text,
    CONTENT text,
    TOKEN_ID text,
    PROXY_URL text,
    SOURCE_TON int4,
    ENCODING_TYPE text,
    SHORT_CODE_COMPLIANCE text,
    REQUEST_TYPE text,
    CONTENT_TYPE text,
    AUTHENTICATE boolean,
    DOMAIN_NAME text,
    SENDER text,
    REPLY_TO text,
    POLL_FREQUENCY int4,
    SERVER_IP text,
    DEFAULT_POLL_PERIOD int4,
    TWO_WAY boolean,
    SUPPORT_MULTIPLE_MESSAGES boolean,
    ENCODED int4,
    ORIGINATOR text,
    USER_NAME text,
    COMMAND_LEVEL text,
    DEST_PREPEND_PLUS boolean,
    PORT int4,
    IP_ADDRESS text,
    SERVER_URL text,
    XML_VARIABLE text,
    CALLOUT_SCRIPT text,
    PHONE_CLASS_STRING text,
    LOCAL_ADDRESS text,
    AFTER_GREETING_SILENCE int4,
    BETWEEN_WORDS_SILENCE int4,
    GREETING int4,
    INITIAL_SILENCE int4,
    MAXIMUM_NUMBER_OF_WORDS int4,
    MAXIMUM_WORD_LENGTH int4,
    MINIMUM_WORD_LENGTH int4,
    SILENCE_THRESHOLD int4,
    TOTAL_ANALYSIS_TIME int4,
    primary key (PROV_PROT_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO (
    REB_SCENARIO_ID numeric not null,
    MESSAGE_PANEL_ID int8,
    NAME text,
    DESCRIPTION text,
    ORDER_NUM int2,
    OWNER_ID int8,
    GENERAL_FILL_COUNT int4,
    BRIDGE_NUMBER text,
    EXT_CONF_ID numeric,
    primary key (REB_SCENARIO_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_DVC_FILTERS (
    REB_SCENARIO_DVC_FILTER_ID numeric not null,
    REB_SCENARIO_ID numeric,
    primary key (REB_SCENARIO_DVC_FILTER_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_OPTION_HANDLING (
    REB_SCENARIO_OPTION_HANDLING_ID numeric not null,
    REB_SCENARIO_ID numeric,
    OVERRIDE_DEVICE_RESTRICTION boolean,
    BYPASS_PHONE_INTRO boolean,
    REQUIRE_PHONE_PASSWORD boolean,
    ESCALATION_OVERRIDE boolean,
    PRIORITY text,
    EXPIRATION int8,
    EXPIRATION_UNIT text,
    VOICEMAIL_NUM_RETRIES int4,
    VOICEMAIL_RETRY_INTERVAL int4,
    primary key (REB_SCENARIO_OPTION_HANDLING_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_PERMS (
    REB_SCENARIO_PERM_ID numeric not null,
    REB_SCENARIO_ID numeric,
    IS_SCENARIO_SUPER boolean,
    ROLE_ID int8,
    PERSON_ID int8,
    NAME text,
    DESCRIPTION text,
    IS_PERSON_ACTIVE boolean,
    primary key (REB_SCENARIO_PERM_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_PROPERTY_VALUE (
    REB_SCENARIO_PROPERTY_VALUE_ID numeric not null,
    PROPERTY_ID int8,
    VALUE_BOOLEAN boolean,
    VALUE_NUMBER int8,
    HIERARCHY_VALUE text,
    REC_PHRASE text,
    REB_SCENARIO_ID int8,
    primary key (REB_SCENARIO_PROPERTY_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_RECIPIENTS (
    REB_SCENARIO_RECIPIENT_ID numeric not null,
    RECIPIENT_ID int8,
    FILL_COUNT int4,
    REB_SCENARIO_ID int8,
    primary key (REB_SCENARIO_RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_SENDER_OVERRIDES (
    REB_SCENARIO_SENDER_OVERRIDE_ID numeric not null,
    REB_SCENARIO_ID numeric,
    CALLER_ID text,
    EMAIL_DISPLAY_NAME text,
    primary key (REB_SCENARIO_SENDER_OVERRIDE_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_TRANSLATIONS (
    REB_SCENARIO_TRANSLATION_ID numeric not null,
    LANGUAGE_CODE text,
    TEXT_VALUE text,
    REB_SCENARIO_PROPERTY_VALUE_ID int8,
    primary key (REB_SCENARIO_TRANSLATION_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_VALUE_ITEMS (
    REB_SCENARIO_VALUE_ITEM_ID numeric not null,
    LIST_VALUE text,
    REB_SCENARIO_PROPERTY_VALUE_ID int8,
    primary key (REB_SCENARIO_VALUE_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS REB_SCENARIO_VOICE_MAIL_OPTIONS (
    REB_SCENARIO_VOICE_MAIL_OPTION_ID numeric not null,
    VOICE_MAIL_OPTION text,
    SELECTED boolean,
    REB_SCENARIO_OPTION_HANDLING_ID int8,
    primary key (REB_SCENARIO_VOICE_MAIL_OPTION_ID)
);

CREATE TABLE IF NOT EXISTS RECIP_RESP_STATS (
    RECIP_RESP_STAT_ID bigserial not null,
    EV_ID int8,
    EVENT_ID text,
    EVENT_CREATED timestamp,
    RECIP_ID int8,
    PARENT_ID int8,
    DISPLAY_NAME text,
    RECIPIENT_TYPE text,
    RESPONSE text,
    CONTRIBUTION text,
    RESPONSE_RECEIVED timestamp,
    HAS_PEER_ESCALATION boolean,
    HAS_MANAGER_ESCALATION boolean,
    FIRST_SCHEDULED timestamp,
    LATEST boolean,
    FIRST_RESPONSE_RECEIVED timestamp,
    FIRST_RESPONSE_SCHEDULED timestamp,
    primary key (RECIP_RESP_STAT_ID)
);

CREATE TABLE IF NOT EXISTS RECIPIENT_NTFN (
    NTFN_ID int8 not null,
    RECIPIENT_ID int8,
    ROOT_NTFN_ID int8,
    IS_DELIVERED boolean,
    IS_ACTIVE boolean,
    NUMBER_OF_ATTEMPTS_MADE int4,
    IS_ATTEMPTED boolean,
    IS_ESCALATED boolean,
    IS_ALLOW_DUPLICATED boolean,
    ORDER_NUM int4,
    ESCALATION_LEVEL int4,
    ESCALATION_TYPE text,
    TARGET_DATE timestamp,
    LAST_RESP_VALUE text,
    LAST_RESP_RECEIVED timestamp,
    LAST_RESPONSE_CONTRIBUTION text,
    FIRST_SCHEDULED timestamp,
    HAS_PEER_ESCALATION boolean,
    HAS_MANAGER_ESCALATION boolean,
    DELINK_REASON text,
    IS_TRACK_PERFORMANCE boolean,
    INVALID_RESPONSE_COUNT int4,
    WHEN_CREATED timestamp,
    PARENT_NTFN_ID int8,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS RECIPIENTS (
    RECIPIENT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    TARGET_NAME text,
    TARGET_NAME_LOWER text,
    ORG_DVC_NAME_ID int8,
    SUB_TARGET_NAME text,
    LOWER_SUB_TARGET_NAME text,
    ORG_ID int8,
    RECIPIENT_CAT text,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    WEB_UPDATED int8,
    LAST_CHECK_REACHABLE_RESULT boolean,
    DELETED_ID int8,
    UUID text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS REGIONS (
    REGION_ID bigserial not null,
    REGION_TYPE text not null,
    NAME text,
    ABBREVIATED_NAME text,
    REGION_CATEGORY text,
    COUNTRY_ID int8,
    primary key (REGION_ID)
);

CREATE TABLE IF NOT EXISTS REGISTRATION_TRIALS (
    UUID text not null,
    EMAIL_ADDRESS text,
    STAGE text,
    IS_COMPLETED boolean,
    SUB_ACCOUNT_SID text,
    SUB_ACCOUNT_TOKEN text,
    SUB_ACCOUNT_CALLER_ID text,
    HOSTNAME_PREFIX text,
    USER_SUPPLIED_DATA text,
    LAST_EXPORTED_MARKETO_CHECKSUM int8,
    FREE_DELETION_DATE date,
    ORG_ID int8,
    PERSON_ID int8,
    ACCOUNT_CREATED_DATE timestamp,
    EXPIRY_DATE timestamp,
    primary key (UUID)
);

CREATE TABLE IF NOT EXISTS RESPONSE_CHOICES (
    RESPONSE_CHOICE_ID numeric not null,
    INTEGRATION_ID int8,
    ORIGIN_TYPE text,
    IS_JOIN_CONFERENCE boolean,
    TEXT_RESPONSE_LANGUAGE_CODE text,
    DESCRIPTION_LANGUAGE_CODE text,
    VOICE_PROMPT_LANGUAGE_CODE text,
    REC_PHRASE text,
    IS_RECORDING_IN_PROGRESS boolean,
    REDIRECT_URL text,
    ALLOW_COMMENTS boolean,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    TEXT_RESPONSE text,
    VOICE_PROMPT text,
    DIGIT int4,
    CONTRIBUTION text,
    ACTION text,
    ORDER_NUM int4,
    PRESENTATION_ID int8,
    DESCRIPTION text,
    primary key (RESPONSE_CHOICE_ID)
);

CREATE TABLE IF NOT EXISTS RESPONSE_CHOICES_TRANSL (
    RESPONSE_CHOICE_TRANSL_ID numeric not null,
    ORG_LANGUAGE_ID int8,
    LANGUAGE_CODE text,
    TEXT_RESPONSE text,
    VOICE_PROMPT text,
    DESCRIPTION text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    RESPONSE_CHOICE_ID int8,
    primary key (RESPONSE_CHOICE_TRANSL_ID)
);

CREATE TABLE IF NOT EXISTS RESPONSE_CONFIG (
    RESPONSE_CONFIG_ID bigserial not null,
    EV_DMN_ID int8,
    FULL_TEXT text,
    SHORT_TEXT text,
    DIGIT int4,
    CONTRIBUTION text,
    primary key (RESPONSE_CONFIG_ID)
);

CREATE TABLE IF NOT EXISTS RESRC_CATEGORIES (
    RESRC_CATEGORY_ID bigserial not null,
    TYPE text,
    DESCRIPTION text,
    primary key (RESRC_CATEGORY_ID)
);

CREATE TABLE IF NOT EXISTS RESRC_ITEM_DETAIL (
    RESRC_ITEM_DETAIL_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    RESOURCE_ITEM_TYPE text,
    ORG_ID int8,
    EVENT_DOMAIN text,
    RECORDING_PHRASE text,
    RESOURCE_IDENTIFIER text,
    DESCRIPTION text,
    IS_CACHEABLE boolean,
    IS_TRANSIENT boolean,
    DELETED_ID int8,
    primary key (RESRC_ITEM_DETAIL_ID)
);

CREATE TABLE IF NOT EXISTS RESRC_ITEMS (
    RESRC_ITEM_ID bigserial not null,
    RESRC_ITEM_DETAIL_ID int8,
    RESRC_SET_ID int8,
    RESRC_VALUE_ID int8,
    VERSION int8,
    primary key (RESRC_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS RESRC_SETS (
    RESRC_SET_ID bigserial not null,
    TYPE text,
    RESOURCE_URL text,
    DATASTORE_URL text,
    IS_CACHABLE_TMPL boolean,
    IS_TRANSIENT_TMPL boolean,
    RESRC_CATEGORY_ID int8,
    primary key (RESRC_SET_ID)
);

CREATE TABLE IF NOT EXISTS RESRC_VALUES (
    RESRC_VALUE_ID bigserial not null,
    VALUE oid,
    primary key (RESRC_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS ROLE (
    ROLE_ID bigserial not null,
    WHEN_UPDATED timestamp not null default current_timestamp,
    ROLE_TYPE text not null default 'DEFAULT',
    NAME text,
    DESCRION text,
    UUID text,
    LICENSE_TIE_IN_ID int4,
    WEB_UPDATED int8,
    ORG_ID int8,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (ROLE_ID)
);

CREATE TABLE IF NOT EXISTS ROLE_FUNC (
    ROLE_ID int8,
    ORG_FUNC_ID int8 not null
);

CREATE TABLE IF NOT EXISTS ROLE_PERM_GRANTS (
    SRC_ROLE_ID int8,
    TARGET_ROLE_ID int8,
    ROLE_PERM_ID int8,
    WEB_UPDATED int8,
    unique (SRC_ROLE_ID, TARGET_ROLE_ID, ROLE_PERM_ID)
);

CREATE TABLE IF NOT EXISTS ROLE_PERMS (
    ROLE_PERM_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    DESCRIPTION text,
    WEB_UPDATED int8,
    primary key (ROLE_PERM_ID)
);

CREATE TABLE IF NOT EXISTS RPT_PATTERNS (
    RPT_PATTERN_ID int8 not null,
    TIME_ZONE_ID text,
    EXTERNAL_KEY text,
    LAST_SYNC_DATE timestamp,
    EXTERNALLY_OWNED boolean,
    TWENTY_FOUR_SEVEN boolean,
    HOLIDAY_START_HOUR int4,
    HOLIDAY_START_MINUTE int4,
    HOLIDAY_DURATION int4,
    primary key (RPT_PATTERN_ID)
);

CREATE TABLE IF NOT EXISTS RUNTIME_RESPONSE_CHOICES (
    RUNTIME_RESPONSE_CHOICE_ID numeric not null,
    EV_ID int8,
    EV_TML_ID int8,
    RESPONSE_CHOICE_UUID numeric,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    INTEGRATION_ID int8,
    ORIGIN_TYPE text,
    IS_JOIN_CONFERENCE boolean,
    TEXT_RESPONSE_LANGUAGE_CODE text,
    DESCRIPTION_LANGUAGE_CODE text,
    VOICE_PROMPT_LANGUAGE_CODE text,
    REC_PHRASE text,
    IS_RECORDING_IN_PROGRESS boolean,
    REDIRECT_URL text,
    ALLOW_COMMENTS boolean,
    TEXT_RESPONSE text,
    VOICE_PROMPT text,
    DIGIT int4,
    CONTRIBUTION text,
    ACTION text,
    ORDER_NUM int4,
    PRESENTATION_ID int8,
    DESCRIPTION text,
    primary key (RUNTIME_RESPONSE_CHOICE_ID)
);

CREATE TABLE IF NOT EXISTS RUNTIME_RESPONSE_CHOICES_TRANSL (
    RUNTIME_RESPONSE_CHOICE_TRANSL_ID numeric not null,
    ORG_LANGUAGE_ID int8,
    LANGUAGE_CODE text,
    TEXT_RESPONSE text,
    VOICE_PROMPT text,
    DESCRIPTION text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    RUNTIME_RESPONSE_CHOICE_ID int8,
    primary key (RUNTIME_RESPONSE_CHOICE_TRANSL_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_ATTACHMENTS (
    SCEN_ATTACHMENT_ID bigserial not null,
    SCEN_ID int8,
    FILE_NAME text,
    RELATIVE_PATH text,
    DELETED_ID int8,
    primary key (SCEN_ATTACHMENT_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_DVC_FILTERS (
    SCEN_ID int8 not null,
    ORG_DVC_NAME_ID int8 not null,
    primary key (SCEN_ID, ORG_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_FAVS (
    SCEN_ID int8 not null,
    PERSON_ID int8 not null,
    primary key (SCEN_ID, PERSON_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_INITIATORS (
    SCEN_INIT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    PERSON_ID int8,
    ROLE_ID int8,
    TEST boolean,
    LAUNCH boolean,
    EDIT_CONFERENCE_BRIDGE_ALLOWED boolean,
    EDIT_MESSAGE_ALLOWED boolean,
    EDIT_ATTACHMENTS_ALLOWED boolean,
    EDIT_PREDICATES_ALLOWED boolean,
    EDIT_RECIPIENTS_ALLOWED boolean,
    EDIT_RESPONSES_ALLOWED boolean,
    EDIT_HANDLING_ALLOWED boolean,
    EDIT_DEVICES_ALLOWED boolean,
    EDIT_STATUS_MESSAGES_ALLOWED boolean,
    primary key (SCEN_INIT_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_PRED_LIST_VALUES (
    SCEN_PRED_LIST_VALUE_ID bigserial not null,
    SCEN_PRED_ID int8,
    PRED_VALUE_ID int8,
    WHEN_UPDATED timestamp,
    primary key (SCEN_PRED_LIST_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_PRED_TEXT_VALUES (
    SCEN_PRED_TEXT_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_PRED_ID int8,
    VALUE text,
    primary key (SCEN_PRED_TEXT_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_PREDICATES (
    SCEN_ID int8,
    PRED_ID int8 not null
);

CREATE TABLE IF NOT EXISTS SCEN_PREDS (
    SCEN_PRED_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    MSG_DMN_PRED_ID int8,
    primary key (SCEN_PRED_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_RECIPIENTS (
    SCEN_RECIPIENT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    RECIPIENT_ID int8,
    FILL_COUNT int4,
    primary key (SCEN_RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_RESPONSES (
    SCEN_RESPONSE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    NAME text,
    DESCRIPTION text,
    AFFECTS_FILL boolean,
    PHONE_MENU_CHOICE int4,
    primary key (SCEN_RESPONSE_ID)
);

CREATE TABLE IF NOT EXISTS SCEN_SUPS (
    SCEN_ID int8 not null,
    PERSON_ID int8 not null,
    primary key (SCEN_ID, PERSON_ID)
);

CREATE TABLE IF NOT EXISTS SCENS (
    SCEN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    DELETED_ID int8,
    ORG_ID int8,
    NAME text,
    DESCRION text,
    ADDITIONAL_FILL_COUNT int4,
    MSG_DMN_ID int8,
    MSG text,
    OVERRIDE_DEVICE_HANDLING boolean,
    NOTIFY_INITIATION boolean,
    NOTIFY_CONCLUSION boolean,
    UNIQUE_RECIPIENTS boolean,
    PRIORITY text,
    DURATION int4,
    DURATION_DISPLAY text,
    VISIBLE boolean,
    ESCALATION_OVERRIDE boolean,
    REQUIRE_AUTHENTICATION boolean,
    BYPASS_PHONE_INTRO boolean,
    VOICE_MAIL_OPTIONS text,
    VOICE_MSG_ID int8,
    CONFERENCE_BRIDGE_TYPE text,
    EXTERNAL_CONFERENCE_PHONE_NUMBER text,
    PAUSE_BEFORE_BRIDGE_NUMBER int8,
    EXTERNAL_BRIDGE_NUMBER text,
    DIAL_AFTER_BRIDGE_NUMBER text,
    primary key (SCEN_ID)
);

CREATE TABLE IF NOT EXISTS SCHEDULED_SCENS (
    SCHEDULED_SCEN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SCEN_ID int8,
    DATE_RULE_ID int8,
    primary key (SCHEDULED_SCEN_ID)
);

CREATE TABLE IF NOT EXISTS SCR (
    ID bigserial not null,
    TYPE text,
    NAME text,
    NOTES text,
    CODE text,
    VER_ID int8,
    META_DATA text,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS SCR_OBJS (
    OBJ_ID bigserial not null,
    OBJ_NAME text,
    OBJ_KEY text,
    OBJ_XML text,
    SHARABLE boolean,
    CLASS_PATH text,
    primary key (OBJ_ID)
);

CREATE TABLE IF NOT EXISTS SCR_PKG_VERS (
    ID bigserial not null,
    REVISION int8,
    VER text,
    STATUS text,
    NOTES text,
    PKG_ID int8,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS SCR_PKGS (
    ID bigserial not null,
    ORG_ID int8,
    NAME text,
    TYPE text,
    DESCRION text,
    primary key (ID)
);

CREATE TABLE IF NOT EXISTS SCS (
    CONTXT_ID bigserial not null,
    INTERPRETER_ID text,
    GEN_ID text,
    WAKEUP_TIME timestamp,
    START_NOW boolean,
    PERSISTENT boolean,
    SLEEP_TIME int8,
    primary key (CONTXT_ID)
);

CREATE TABLE IF NOT EXISTS SCS_OBJ_KEYS (
    CONTXT_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SCS_WHILE_STACK (
    CONTXT_ID int8 not null,
    POSITION int4 not null,
    VALUE int4,
    primary key (CONTXT_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS SEARCH_CRITERIA (
    SEARCH_CRITERIA_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SEARCH_CRITERIA_LOGIC text,
    TEMPLATE text,
    SELECT_CLAUSE text,
    STATIC_WHERE text,
    ORDER_BY text,
    primary key (SEARCH_CRITERIA_ID)
);

CREATE TABLE IF NOT EXISTS SEARCH_CRITERION (
    SEARCH_CRITERION_ID bigserial not null,
    CRITERION_KIND text not null,
    CASE_INSENSITIVE boolean,
    NEGATE boolean,
    ESCAPE_WILDCARDS boolean,
    ORG_ID int8,
    SEARCH_CRITERIA_ID int8,
    SEARCH_CRITERION_TYPE text,
    SEARCH_FIELD_NAME text,
    OPERATOR text,
    ATTRIBUTE_ID int8,
    CUSTOM_FIELD_ID int8,
    FIELD_NAME text,
    PREDICATE_NAME text,
    PREDICATE_VALUE text,
    CONTAINED_SEARCH_CRITERIA_ID int8,
    primary key (SEARCH_CRITERION_ID)
);

CREATE TABLE IF NOT EXISTS SEARCH_FILTER_USAGES (
    SEARCH_FILTER_USAGE_ID numeric not null,
    EVENTS_REPORT_FILTER_ID numeric,
    PERSON_ID int8,
    LOADING_DATE timestamp,
    primary key (SEARCH_FILTER_USAGE_ID)
);

CREATE TABLE IF NOT EXISTS SECURITY_AUDITS (
    SECURITY_AUDIT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    SECURITY_AUDIT_TYPE text,
    AUDIT_TIME timestamp,
    AUDIT_MESSAGE text,
    AUDIT_USERNAME text,
    SUDO_USERNAME text,
    AUDIT_RESULT text,
    ORG_ID int8,
    AUDIT_PERSON_ID int8,
    primary key (SECURITY_AUDIT_ID)
);

CREATE TABLE IF NOT EXISTS SHARED_LIST_VALUES (
    SHARED_LIST_VALUE_ID bigserial not null,
    SHARED_LIST_ID int8,
    VALUE text,
    primary key (SHARED_LIST_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS SHARED_LISTS (
    SHARED_LIST_ID bigserial not null,
    COMPANY_ID int8,
    NAME text,
    DESCRIPTION text,
    primary key (SHARED_LIST_ID)
);

CREATE TABLE IF NOT EXISTS SIMP_SMS_RESPS (
    SIMPLE_RESPONSE_CHOICE_ID bigserial not null,
    PHONE_NUMBER text,
    SIMPLE_RESPONSE_CHOICE int4,
    RESPONSE_CHOICE text,
    NTFN_ID int8,
    WHEN_CREATED timestamp,
    EV_ID int8,
    primary key (SIMPLE_RESPONSE_CHOICE_ID)
);

CREATE TABLE IF NOT EXISTS SITE_HOLIDAYS (
    HOLIDAY_ID int8 not null,
    SITE_ID int8,
    primary key (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS SITES (
    SITE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    STATUS text,
    ORG_ID int8,
    ORG_LANGUAGE_ID int8,
    ADDRESS_ID int8,
    DRS_ID int8,
    ORG_TZ_ID int8,
    EXTERNAL_KEY text,
    EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    LATITUDE text,
    LONGITUDE text,
    GEO_LOCATED boolean,
    UUID text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    WEB_UPDATED int8,
    primary key (SITE_ID)
);

CREATE TABLE IF NOT EXISTS SLACK_DVC_DTL (
    DVC_ID int8 not null,
    CHANNEL_ID text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS SMS_KEYWORDS (
    SMS_KEYWORD_ID numeric not null,
    SYNONYM text,
    KEYWORD text,
    primary key (SMS_KEYWORD_ID)
);

CREATE TABLE IF NOT EXISTS SMS_TEMPLATE (
    SMS_TEMPLATE_ID numeric not null,
    LANGUAGE_CODE text,
    SMS text,
    ORG_LANGUAGE_ID int8,
    PRESENTATION_ID int8,
    primary key (SMS_TEMPLATE_ID)
);

CREATE TABLE IF NOT EXISTS SNS (
    NTFN_ID int8 not null,
    PRESENTATION_SCR_ID int8,
    RESPONSE_SCR_ID int8,
    STATE text,
    TIMEFRAME_OVERRIDE boolean,
    IGNORE_DEVICE_DELAYS boolean,
    EMERGENCY_DEVICE_USAGE boolean,
    ESCALATION_OVERRIDE text,
    ALLOW_DUPLICATE_OVERRIDE boolean,
    ALLOW_DUPLICATE boolean,
    LAST_UPDATE_RECIPIENT_ID int8,
    LAST_UPDATE_DATE timestamp,
    SUB_ID int8,
    ACTIVE boolean,
    HANDLE_DELIVERY_EVENTS boolean,
    CURRENT_ORDER int4,
    PRIORITY text,
    POLL_INTERVAL int4,
    POLL_PERIOD int4,
    NOTIFICATION_END_DATE timestamp,
    SCRIPT_OBJECT_KEY text,
    EMERGENCY_DEVICE_USAGE_OVERRIDE boolean,
    ALLOW_OUT_OF_COVERAGE_NOTIFICATIONS boolean,
    DEVICE_FILTERED_OUT_BY_SCRIPT boolean,
    WHEN_CREATED timestamp,
    OWNER_EV_ID int8,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS SNS_DVC_FILTERS (
    NTFN_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SNS_DVC_TYPE_SCRS (
    NTFN_ID int8 not null,
    DVC_TYPE text not null,
    SCR_ID int8 not null,
    primary key (NTFN_ID, DVC_TYPE)
);

CREATE TABLE IF NOT EXISTS SNS_RECIPIENTS (
    NTFN_ID int8 not null,
    RECIPIENT_ID int8 not null,
    primary key (NTFN_ID, RECIPIENT_ID)
);

CREATE TABLE IF NOT EXISTS SNS_VALIDATED_DVC_NAMES (
    NTFN_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SRC_NOT_TARGETS (
    NTFN_ID int8 not null,
    TARGET_NAME text
);

CREATE TABLE IF NOT EXISTS STANDARD_HOLIDAYS (
    HOLIDAY_ID int8 not null,
    primary key (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS STD_DVC_NAMES (
    STD_DVC_NAME_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    DESCRIPTION text,
    NAME text,
    DVC_TYPE text,
    WEB_UPDATED int8,
    primary key (STD_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS SUB_DMN (
    SUB_DMN_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    ORG_ID int8,
    DESCRION text,
    CUSTOM_PAGE_URL text,
    EV_DMN_ID int8,
    IS_FYI boolean,
    IS_SELF_MANAGED boolean,
    IS_MANAGED boolean,
    DELETED_ID int8,
    TIMEFRAME_SUPPRESSED boolean,
    GROUP_ESCALATION_SUPPRESSED boolean,
    NOTIFICATION_DELAY_SUPPRESSED boolean,
    OVERRIDE_TIMEFRAME_SUPPRESSED boolean,
    IGNORE_DEVICE_DELAYS_SUPPRESSED boolean,
    OVERRIDE_DEVICE_SEVERITY_SUPPRESSED boolean,
    OVERRIDE_TIMEFRAME_DEFAULT boolean,
    IGNORE_DEVICE_DELAYS_DEFAULT boolean,
    OVERRIDE_DEVICE_SEVERITY_DEFAULT boolean,
    APPLICATION_ID int8,
    MESSAGE_PANEL_ID int8,
    NOTIFICATION_DELAY int4,
    UUID text,
    primary key (SUB_DMN_ID)
);

CREATE TABLE IF NOT EXISTS SUB_DMN_ACTIONS (
    SUB_DMN_ID int8,
    ACTION text
);

CREATE TABLE IF NOT EXISTS SUB_DMN_IMPORTANT_PREDICATES (
    SUB_DMN_ID int8,
    IMPORTANT_PRED_ID int8 not null
);

CREATE TABLE IF NOT EXISTS SUB_DMN_PRED (
    SUB_DMN_ID int8,
    PRED_ID int8 not null
);

CREATE TABLE IF NOT EXISTS SUB_DMN_PROP (
    SUB_DMN_ID int8,
    PROPERTY_ID int8 not null
);

CREATE TABLE IF NOT EXISTS SUB_DMN_SUPPRESSED_DVC_NAMES (
    SUB_DMN_ID int8 not null,
    ORG_DVC_NAME_ID int8 not null,
    primary key (SUB_DMN_ID, ORG_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS SUB_DVC_NAME_OVERRIDES (
    SUB_ID int8 not null,
    ORG_DVC_NAME_ID int8 not null,
    primary key (SUB_ID, ORG_DVC_NAME_ID)
);

CREATE TABLE IF NOT EXISTS SUB_FORM_DVC_FILTERS (
    SUB_FORM_DVC_FILTER_ID numeric not null,
    SUB_DMN_ID int8,
    primary key (SUB_FORM_DVC_FILTER_ID)
);

CREATE TABLE IF NOT EXISTS SUB_FORM_SECTION_LANGUAGES (
    SUB_FORM_SECTION_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SUB_FORM_SECTIONS (
    SUB_FORM_SECTION_ID numeric not null,
    SUB_DMN_ID int8,
    ORDER_NUM int2,
    SECTION_TYPE text,
    COLLAPSED boolean,
    VISIBLE boolean,
    primary key (SUB_FORM_SECTION_ID)
);

CREATE TABLE IF NOT EXISTS SUB_MANAGERS (
    SUB_ID int8 not null,
    PERSON_ID int8 not null,
    primary key (SUB_ID, PERSON_ID)
);

CREATE TABLE IF NOT EXISTS SUB_PERMS (
    SUB_PERMS_ID bigserial not null,
    SUB_ID int8,
    PERSON_ID int8,
    ROLE_ID int8,
    IS_SELF_SUBSCRIBE boolean,
    IS_SUBSCRIBE_OTHERS boolean,
    IS_VIEW_RULES boolean,
    IS_EDIT_SUB boolean,
    PERSON_STATUS text,
    WEB_UPDATED int8,
    primary key (SUB_PERMS_ID)
);

CREATE TABLE IF NOT EXISTS SUB_PRED_VALUE_UPPER_VALUES (
    SUB_PRED_VALUE_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SUB_PRED_VALUE_VALUES (
    SUB_PRED_VALUE_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SUB_PRED_VALUES (
    SUB_PRED_VALUE_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    PRED_ID int8,
    OPERATOR_TYPE text,
    WEB_UPDATED int8,
    SUB_ID int8,
    primary key (SUB_PRED_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS SUB_PROP_UPPER_VALUES (
    SUB_PROP_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SUB_PROP_VALUES (
    SUB_PROP_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS SUB_PROPS (
    SUB_PROP_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    PROPERTY_ID int8,
    OPERATOR_TYPE text,
    WEB_UPDATED int8,
    SUB_ID int8,
    primary key (SUB_PROP_ID)
);

CREATE TABLE IF NOT EXISTS SUB_RECIPIENTS (
    SUB_ID int8 not null,
    RECIPIENT_ID int8
);

CREATE TABLE IF NOT EXISTS SUB_TF (
    SUB_TF_ID bigserial not null,
    NAME text,
    ORG_TZ_ID int8,
    DRS_ID int8,
    DATE_RNG_ID int8,
    primary key (SUB_TF_ID)
);

CREATE TABLE IF NOT EXISTS SUBS (
    SUB_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    OVERRIDE_DEVICE_TIMEFRAMES boolean,
    IGNORE_DEVICE_DELAYS boolean,
    OVERRIDE_DEVICE_SEVERITIES boolean,
    NOTIFICATION_DELAY int8,
    SUB_TF_ID int8,
    ESCALATION_OVERRIDE text,
    SUB_DMN_ID int8,
    WEB_UPDATED int8,
    DELETED_ID int8,
    OWNER_ID int8,
    DESCRIPTION text,
    UUID text,
    primary key (SUB_ID)
);

CREATE TABLE IF NOT EXISTS SUBSCR_DMN_ROLES (
    SUB_DMN_ID int8,
    ROLE_ID int8 not null
);

CREATE TABLE IF NOT EXISTS SYSTEM_MESSAGE_PANEL (
    SYSTEM_MESSAGE_PANEL_ID bigserial not null,
    SYSTEM_MESSAGE_TYPE text,
    PRESENTATION_ID int8,
    APPLICATION_ID int8,
    primary key (SYSTEM_MESSAGE_PANEL_ID)
);

CREATE TABLE IF NOT EXISTS SYSTEM_PANEL_SECTION (
    SYSTEM_PANEL_SECTION_ID numeric not null,
    SYSTEM_MESSAGE_PANEL_ID int8,
    ORDER_NUM int2,
    TITLE text,
    TYPE int2,
    CURRENT_SCENARIO_ID numeric,
    COLLAPSED boolean,
    VISIBLE boolean,
    primary key (SYSTEM_PANEL_SECTION_ID)
);

CREATE TABLE IF NOT EXISTS SYSTEM_PANEL_SECTION_ITEM (
    SYSTEM_PANEL_SECTION_ITEM_ID numeric not null,
    PROPERTY_ID int8,
    SYSTEM_PANEL_SECTION_ID int8,
    MULTI_LINE boolean,
    REQUIRED boolean,
    VISIBLE boolean,
    IS_INCLUDE_IN_CALLBACKS char(1),
    ORDER_NUM int2,
    primary key (SYSTEM_PANEL_SECTION_ITEM_ID)
);

CREATE TABLE IF NOT EXISTS SYSTEM_PANEL_SECTION_LANGUAGES (
    SYSTEM_PANEL_SECTION_ID int8,
    VALUE text
);

CREATE TABLE IF NOT EXISTS TM (
    TM_ID int8 not null,
    SHIFT_ROTATION_VERSION uuid,
    GRP_ID int8,
    TM_TMPL_ID int8,
    DESCRIPTION text,
    TYPE text,
    USE_EMERGENCY_DEVICE boolean,
    ESCALATED boolean,
    VISIBLE boolean,
    LAST_CONTACTED_INDEX int4,
    ROTATION_DIRECTION text,
    ROTATION_INTERVAL_VALUE int4,
    ROTATION_INTERVAL_UNITS text,
    ROTATION_GRP_TF_ID int8,
    ROTATION_START timestamp,
    LAST_ROTATED timestamp,
    NEXT_ROTATION timestamp,
    DELETED_ID int8 not null default -1,
    primary key (TM_ID)
);

CREATE TABLE IF NOT EXISTS TM_ESCALATION (
    TM_ID int8 not null,
    ESC_SEQ_NUM int4 not null,
    DELAY int4,
    ESCALATION text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (TM_ID, ESC_SEQ_NUM)
);

CREATE TABLE IF NOT EXISTS TM_MBRSHIPS (
    RECIPIENT_ID int8,
    TM_ID int8 not null,
    MBR_SEQ_NUM int4 not null,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (TM_ID, MBR_SEQ_NUM)
);

CREATE TABLE IF NOT EXISTS TM_NTFN (
    NTFN_ID int8 not null,
    STATE text,
    USE_EMERGENCY_DEVICE boolean,
    TIMEFRAME_ID int8,
    PUBLISH_ON_ACTIVATE boolean,
    ESCALATE_ON_ACTIVATE boolean,
    RECIPIENT_BATCH_SIZE int4,
    ESCALATION_INDEX int4,
    primary key (NTFN_ID)
);

CREATE TABLE IF NOT EXISTS TM_ROTATIONS (
    TM_ID int8 not null,
    POSITION int4 not null,
    IN_ROTATION boolean,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (TM_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS TM_TMPL_ESCALATION (
    TM_TMPL_ID int8 not null,
    ESC_SEQ_NUM int4 not null,
    DELAY int4,
    ESCALATION text,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    primary key (TM_TMPL_ID, ESC_SEQ_NUM)
);

CREATE TABLE IF NOT EXISTS TM_TMPL_MEMBERS (
    RECIPIENT_ID int8,
    TM_TMPL_ID int8 not null,
    POSITION int4 not null,
    primary key (TM_TMPL_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS TM_TMPLS (
    TM_TMPL_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    NAME text,
    OWNER_ID int8,
    DESCRIPTION text,
    USE_EMERGENCY_DEVICE boolean,
    WEB_UPDATED int8,
    primary key (TM_TMPL_ID)
);

CREATE TABLE IF NOT EXISTS TMP_RPMT (
    TMP_RPMT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    RPMT_TYPE text not null,
    UUID uuid,
    NAME text,
    TMPER_ID int8,
    RPMT_ID int8,
    DATE_RNG_ID int8,
    WEB_UPDATED int8,
    EXTERNAL_KEY text,
    IS_EXTERNALLY_OWNED boolean,
    LAST_SYNC_DATE timestamp,
    ORG_UUID uuid,
    UPDATED_BY_UUID uuid,
    GRP_ID int8,
    primary key (TMP_RPMT_ID)
);

CREATE TABLE IF NOT EXISTS TN_ESC_DELAYS (
    NTFN_ID int8 not null,
    POSITION int4 not null,
    DELAY int4,
    primary key (NTFN_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS TN_ESC_NTNF (
    NTFN_ID int8 not null,
    POSITION int4 not null,
    ESC_NTFN_ID int8 not null,
    primary key (NTFN_ID, POSITION)
);

CREATE TABLE IF NOT EXISTS TOKENIZED_LIVE_NTFN (
    TOKENIZED_LIVE_NTFN_ID bigserial not null,
    LIVE_NTFN_ID int8,
    TOKEN text,
    primary key (TOKENIZED_LIVE_NTFN_ID)
);

CREATE TABLE IF NOT EXISTS TXT_PAGER_DVC_DTL (
    DVC_ID int8 not null,
    PIN text,
    IS_TWO_WAY boolean,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS TXT_PHONE_DVC_DTL (
    DVC_ID int8 not null,
    PIN text,
    COUNTRY_CODE text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS TZ (
    TZ_ID bigserial not null,
    NAME text,
    primary key (TZ_ID)
);

CREATE TABLE IF NOT EXISTS URL_ALIAS_PARAMETERS (
    URL_ALIAS_ID int8 not null,
    NAME text not null,
    VALUE text,
    primary key (URL_ALIAS_ID, NAME)
);

CREATE TABLE IF NOT EXISTS URL_ALIASES (
    URL_ALIAS_ID bigserial not null,
    ALIAS_KEY text,
    TARGET_URL text,
    HOST text,
    EXPIRY_DATE timestamp,
    URL_ALIAS_CONTEXT text,
    primary key (URL_ALIAS_ID)
);

CREATE TABLE IF NOT EXISTS USER_SESSIONS (
    USER_SESSION_ID bigserial not null,
    SESSION_ID text,
    USER_NAME text,
    LOGIN_TIME timestamp,
    IP_ADDRESS text,
    WEB_LOGIN text,
    USER_AGENT text,
    PERSON_ID int8,
    primary key (USER_SESSION_ID)
);

CREATE TABLE IF NOT EXISTS VIRTUAL_DVC_DTL (
    DVC_ID int8 not null,
    VIRTUAL_TYPE text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS VOC_DVC_DTL (
    DVC_ID int8 not null,
    COUNTRY_CODE text,
    COUNTRY_DIAL_CODE text,
    AREA_CODE text,
    PHONE_NUM text,
    EXTENSION text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS VOICE_IVR_DVC_DTL (
    DVC_ID int8 not null,
    COUNTRY_CODE text,
    COUNTRY_DIAL_CODE text,
    AREA_CODE text,
    PHONE_NUM text,
    EXTENSION text,
    primary key (DVC_ID)
);

CREATE TABLE IF NOT EXISTS VOICE_MSGS (
    VOICE_MSG_ID bigserial not null,
    PHRASE text,
    ORG_ID int8,
    DOMAIN text,
    LANGUAGE text,
    DEPEND_TYPE text,
    DEPEND_ID int8,
    WHEN_CREATED timestamp default current_timestamp,
    primary key (VOICE_MSG_ID)
);

CREATE TABLE IF NOT EXISTS VOICE_SCRIPT_STEPS (
    VOICE_SCRIPT_STEP_ID numeric not null,
    STEP_KIND text not null,
    PLAY_TYPE text,
    VOICE_SCRIPT_STEP_TYPE text,
    PROPERTY_NAME text,
    PHRASE text,
    RECORDING_STATUS text,
    PROPERTY_ID int8,
    VOICE_SCRIPT_STEP_TRANSL_ID int8,
    primary key (VOICE_SCRIPT_STEP_ID)
);

CREATE TABLE IF NOT EXISTS VOICE_SCRIPT_STEPS_TRANSL (
    VOICE_SCRIPT_STEP_TRANSL_ID numeric not null,
    ORG_LANGUAGE_ID int8,
    LANGUAGE_CODE text,
    PRESENTATION_ID int8,
    primary key (VOICE_SCRIPT_STEP_TRANSL_ID)
);

CREATE TABLE IF NOT EXISTS WEB_SVC_AUDITS (
    WEB_SVC_AUDIT_ID bigserial not null,
    WHEN_UPDATED timestamp not null,
    ORG_ID int8,
    AUDIT_TIME timestamp,
    WEB_SERVICE_USER_NAME text,
    METHOD_NAME text,
    RETURN_STATUS text,
    CLIENT_TIME timestamp,
    CLIENT_IP text,
    CLIENT_OS_USER text,
    primary key (WEB_SVC_AUDIT_ID)
);

CREATE TABLE IF NOT EXISTS WEB_SVC_USER_DENIED (
    WEB_SVC_USER_ID int8 not null,
    VALUE text
);

CREATE TABLE IF NOT EXISTS WEB_SVC_USER_ROLES (
    WEB_SVC_USER_ID int8 not null,
    ROLE_ID int8 not null,
    primary key (WEB_SVC_USER_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS WEB_SVC_USERS (
    WEB_SVC_USER_ID int8 not null,
    PASSWORD text,
    PASSWORD_SALT text,
    BCRYPT_CRED text,
    DESCRIPTION text,
    primary key (WEB_SVC_USER_ID)
);

-- deep links (DeepLinksDAOImpl purges those older than node.deeplinks.purge.days)
CREATE TABLE IF NOT EXISTS DEEPLINKS (
    DEEPLINK_ID bigserial not null,
    WHEN_CREATED timestamp not null,
    primary key (DEEPLINK_ID)
);

-- Tables only the JDBC and native SQL of the DAOs uses (no mapping), with the columns that SQL names.
-- OAuth clients and tokens (OauthCredentialsDAOImpl, OrganizationDAOImpl, PersonDAOImpl) and integration agent secrets
CREATE TABLE IF NOT EXISTS OAUTH_CLIENTS (
    CLIENT_ID text,
    ORG_ID int8,
    WEB_UPDATED int8
);

CREATE TABLE IF NOT EXISTS OAUTH_ACCESS_TOKEN (
    USER_NAME text,
    CLIENT_ID text
);

CREATE TABLE IF NOT EXISTS INTEGRATION_SECRETS (
    ORG_ID int8,
    SECRET text,
    EXPIRY timestamp
);

-- EventPropertyKeyAutocompleteDAOImpl
CREATE TABLE IF NOT EXISTS EVENT_PROPERTY_KEY_AUTOCOMPLETE (
    ORG_ID int8,
    PROPERTY_KEY text,
    LAST_UPDATED_DATE timestamp
);

-- EventDAOImpl.terminateExpiredEvents (the archive retention, in milliseconds)
CREATE TABLE IF NOT EXISTS DATA_RETENTION_POLICY (
    ARCHIVE_RUNTIME int8
);

-- OncallReminderDAOImpl
CREATE TABLE IF NOT EXISTS ONCALL_REMINDERS_CONFIGURED_DEVICES (
    ONCALL_REMINDERS_UUID uuid,
    DVC_ID int8
);

CREATE TABLE IF NOT EXISTS ONCALL_REMINDERS_CONFIGURED_START_TIMES (
    ONCALL_REMINDERS_UUID uuid,
    REMIND_TIME_BEFORE_SHIFT_START_IN_MINUTES int8
);

-- integration agents (IntegrationDAO, XAgentNotificationServiceImpl) and integration tickets (IntegrationDAO)
CREATE TABLE IF NOT EXISTS XAGENTS (
    UUID uuid not null,
    FRIENDLY_NAME text,
    IPADDRESS text,
    ORG_ID int8,
    DISCONNECTED_TIME timestamp,
    DISCONNECTED_NOTIFICATION_TIME timestamp,
    primary key (UUID)
);

CREATE TABLE IF NOT EXISTS XAGENTS_API_KEYS (
    XAGENT_UUID uuid,
    PERSON_API_KEY text
);

CREATE TABLE IF NOT EXISTS XAGENTS_MONITORS (
    XAGENT_UUID uuid,
    RECIPIENT_ID int8
);

CREATE TABLE IF NOT EXISTS INTEGRATION_TICKETS (
    EXPIRY_TIME timestamp
);

-- ServiceDAOImpl
CREATE TABLE IF NOT EXISTS INCIDENT_SERVICES (
    SERVICE_NAME text,
    SERVICE_ID int8,
    ORG_UUID uuid,
    WHEN_CREATED timestamp
);

-- SignalDAOImpl (its trigger suppression purge joins SIGNALS)
CREATE TABLE IF NOT EXISTS SIGNALS (
    SIGNAL_ID uuid not null,
    RECEIVED_AT timestamp,
    primary key (SIGNAL_ID)
);

CREATE TABLE IF NOT EXISTS TRIGGER_SUPPRESSIONS (
    TRIGGER_SUPPRESSION_ID bigserial not null,
    ROOT_REQUEST_UUID uuid,
    primary key (TRIGGER_SUPPRESSION_ID)
);

-- id counters: SpringJDBCDAOImpl.generateUniqueId and ScriptPackageAdminDAOImpl read SEQ_COUNT of their one row
-- (NodeSchemaStep puts it there) and increment it
CREATE TABLE IF NOT EXISTS HIBERNATE_SEQUENCES (
    SEQ_COUNT int8 not null
);

CREATE TABLE IF NOT EXISTS SCR_IDS (
    SEQ_COUNT int8 not null
);

-- NotificationTimingDAO
CREATE TABLE IF NOT EXISTS NOTIFICATION_TIMING (
    LIVE_NTFN_ID int8,
    TOTAL_WALL_TIME int8,
    INJECTION_TO_RESOLUTION_TIME int8,
    TOTAL_RESOLUTION_TIME int8,
    DEVICE_ENGINE_QUEUE_TIME int8,
    TOTAL_DELIVERY_TIME int8,
    INDIVIDUAL_DELIVERY_TIME int8,
    TOTAL_EV_SUSPENSION_DELAY int8,
    TOTAL_TIMEFRAME_DELAY int8,
    TOTAL_DEVICE_DELAY int8,
    TOTAL_ESCALATION_DELAY int8,
    UNNACOUNTED_TIME int8,
    OVERLAPPED_TIME int8,
    ORG_ID int8,
    ORG_NAME text,
    EV_ID int8,
    EV_CREATION_DATE timestamp,
    EV_RESOLUTION_NODE_ID int8,
    DELIVERY_NODE_ID int8,
    PROVIDER_ID int8,
    EV_DMN_ID int8,
    DVC_TYPE text
);

-- CommitPointDAOImpl (a new row's commit time comes from the default)
CREATE TABLE IF NOT EXISTS EVS_COMMIT_POINT (
    EV_ID int8,
    ORG_ID int8,
    COMMIT_POINT_TYPE text,
    COMMIT_TIME timestamp default current_timestamp
);

-- B2CAuditDAOImpl's reads (its writes go through the database procedure insert_new_audit_event)
CREATE TABLE IF NOT EXISTS AUDIT_EVENTS (
    EVENT_ID int8,
    ORG_ID int8,
    DATE_UTC date,
    TSTAMP_UTC timestamp,
    TYPE text,
    STATUS text,
    RESPONSE text,
    MESSAGE text
);

-- B2CEventDAOImpl's reads of the B2C events and their property keys (its writes go through the database procedure
-- insert_new_event), and the notifications summary that B2CNotificationDAOImpl reads with them
CREATE TABLE IF NOT EXISTS EVENT (
    ID int8,
    UUID uuid,
    ORG_ID int8,
    TSTAMP_UTC timestamp,
    DEVICE text,
    PROVIDER text,
    FORM text,
    ENGINE text,
    USER_SERVICE_PROVIDER text,
    SENDER text,
    PROPERTIES text,
    DELIVERY_WINDOWS text,
    CALLBACKURLS text
);

CREATE TABLE IF NOT EXISTS EVENT_PROPERTIES_KEYS (
    ORG_ID int8,
    KEY text
);

CREATE SCHEMA IF NOT EXISTS SUMMARY;

CREATE TABLE IF NOT EXISTS SUMMARY.NOTIFICATIONS (
    EVENT_ID int8,
    ORG_ID int8,
    STATUS text,
    EVENT_CREATION_TSTAMP_UTC timestamp,
    EVENT_DATE_UTC date,
    TSTAMP_UTC timestamp,
    DELIVERY_TSTAMP_UTC timestamp,
    RESPONDED_TSTAMP_UTC timestamp,
    RESPONSE text,
    DEVICE text,
    DEVICE_TYPE_ID int2,
    PROVIDER text,
    USER_SERVICE_PROVIDER text,
    FORM text,
    ENGINE text,
    SENDER text
);

-- Archive tables: the SQL of AuditDAOImpl, EventDAOImpl, NotificationDAOImpl, PastAlertReportingDAOImpl and
-- VoiceMessageDAOImpl reads them as it reads the live tables, so each has its live table's columns.
CREATE TABLE IF NOT EXISTS EVS_ARC (LIKE EVS);

CREATE TABLE IF NOT EXISTS PROCES_ARC (LIKE PROCES);

CREATE TABLE IF NOT EXISTS NTFN_ARC (LIKE NTFN);

CREATE TABLE IF NOT EXISTS RECIPIENT_NTFN_ARC (LIKE RECIPIENT_NTFN);

CREATE TABLE IF NOT EXISTS LIVE_NTFN_ARC (LIKE LIVE_NTFN);

CREATE TABLE IF NOT EXISTS SNS_ARC (LIKE SNS);
