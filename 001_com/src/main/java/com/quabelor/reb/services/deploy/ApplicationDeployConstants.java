/*
 * Collects the URL paths, path segments, header and parameter names and API version strings shared
 * by the REST deployment code, as implicitly public static final interface fields. Most are
 * literal compile-time constants, which are copied into the classes that use them at compile time,
 * so those classes must be rebuilt after a change. The version arrays feed the LATEST_ values and
 * the deployed URL patterns, which are built in field order when the interface is initialized.
 */
package com.quabelor.reb.services.deploy;

public interface ApplicationDeployConstants
{
    // Character set constants
    String REST_DEPLOYED_CHAR_SET = "UTF-8";

    // Services
    String QUABELOR_RESTAPI_PATH = "/reapi";
    String QUABELOR_VOXEO_PATH = "/voxeoapi";
    String REST_INTERNAL_GENERIC_SAML_SSO_PATH = "/spg";
    String QUABELOR_VOXEO_RECORDING_PATH = QUABELOR_VOXEO_PATH + "/recording";
    String REST_INTERNAL_CHATTER_PATH = "/chatter";
    String REST_INTERNAL_CHATTER_GROUP_PATH = "/chatter-group";
    String REST_INTERNAL_PATH = "/rest-internal";
    String REST_INTEGRATION_PATH = "/rest-integration";
    String REST_INTEGRATION_SENDGRID_PATH = REST_INTEGRATION_PATH + "/sendgrid";
    /**
     * Despite its name, this path is built on REST_INTERNAL_PATH, so it lives under
     * /rest-internal, not /rest-integration.
     */
    String REST_INTEGRATION_SENDGRID_INTERNAL_PATH = REST_INTERNAL_PATH + "/sendgrid";
    String REST_INTEGRATION_TWILIO_CALLOUT_PATH = REST_INTEGRATION_PATH + "/twiliocallout";
    String REST_INTEGRATION_TWILIO_CALLIN_PATH = REST_INTEGRATION_PATH + "/twiliocallin";
    String REST_INTEGRATION_TWILIO_CONFERENCE_PATH = REST_INTEGRATION_PATH + "/conference";
    String REST_INTEGRATION_TWILIO_VALIDATION_PATH = REST_INTEGRATION_PATH + "/callerid-validation";
    String REST_INTEGRATION_TWILIO_USAGE_TRIGGER_PATH = REST_INTEGRATION_PATH + "/usage-trigger";
    String REST_INTEGRATION_PLIVO_BRIDGE_PATH = REST_INTEGRATION_PATH + "/plivobridge";
    String REST_CALLBACK_PATH = "/callbacks";

    String REST_MOBILE_NAME = "rest-mobile";
    /**
     * Built as "/" plus REST_MOBILE_NAME, so the bare name and the path stay in step and give
     * "/rest-mobile".
     */
    String REST_MOBILE_PATH = "/" + REST_MOBILE_NAME;

    //Authentication parameter
    String AUTH_COMPANY_PARAM = "_authCompanyName";

    String API_KEY_PARAM = "api_key";
    String APP_ID_PARAM = "app_id";

    // Forwarding and Voxeo header values
    String CNS_FORWARD_TO_HEADER = "X-CNS-Forward-To";
    String VOXEO_FORWARD_TO_HEADER = "X-Voxeo-Forward-To";
    String VOXEO_CALLBACK_HEADER = "X-Voxeo-Callback-To";
    String VOXEO_ORG_HEADER = "x-voxeo-org";

    //API Service
    String API_NAME_PARAM = "apiName";
    /**
     * API_NAME_PARAM and VERSION_PARAM match the {apiName} and {version} placeholders in
     * PUBLIC_API_PATH, MOBILE_API_PATH and QUABELOR_RESTRICTED_RESTAPI_PATH.
     */
    String VERSION_PARAM = "version";

    // Rest API paths
    String PUBLIC_API_PATH = "/reapi/{version}";

    String REAPI_VERSION1 = "2012-03-01";
    String REAPI_VERSION2 = "2013-12-01";
    String REAPI_VERSION3 = "2014-06-01";
    String REAPI_VERSION4 = "2015-01-01";
    String REAPI_VERSION5 = "2015-04-01";

    /**
     * Order matters: LATEST_VERSION takes the last element, so a newer version has to be appended
     * at the end.
     */
    String[] ALL_VERSIONS = new String[]
    {
        REAPI_VERSION1,
        REAPI_VERSION2,
        REAPI_VERSION3,
        REAPI_VERSION4,
        REAPI_VERSION5
    };

    /**
     * Read when the interface is initialized, not at compile time; with five entries it takes
     * index 4, "2015-04-01".
     */
    String LATEST_VERSION = ALL_VERSIONS[ALL_VERSIONS.length - 1];

    // Rest Mobile API paths
    String MOBILE_API_PATH = "/{apiName}/{version}";

    // Consumer Mobile version
    // Please keep the ALL_MOBILE_VERSIONS variable sorted.
    String MOBILE_API_VERSION1 = "2014-11-01";
    String MOBILE_API_VERSION2 = "2015-05-04";

    String[] ALL_MOBILE_VERSIONS = new String[]
    {
        MOBILE_API_VERSION1,
        MOBILE_API_VERSION2
    };

    /**
     * Takes the last entry, "2015-05-04", which is why the array has to stay sorted.
     */
    String LATEST_MOBILE_VERSION = ALL_MOBILE_VERSIONS[ALL_MOBILE_VERSIONS.length - 1];

    // Restricted versions
    String[] ALL_RESTRICTED_VERSIONS = new String[]
    {
        REAPI_VERSION4
    };

    // Rest API path parts
    String FORMS = "/forms";
    String GROUPS = "/groups";
    String NOTIFICATIONS = "/notifications";
    String NOTIFICATION_STATUS = "/notification/eventstatus";
    String CNS_NOTIFICATIONS = "/cns/notifications";
    String PEOPLE = "/people";
    String PROFILES = "/profiles";
    String SITES = "/sites";
    String SMS_OPT_INS = "/opt-ins";
    String SMS_OPT_OUTS = "/opt-outs";
    String ATTACHMENTS = "/attachments";
    String ALERTS = "/alerts";
    String ALERT_COUNT = "/alertCount";
    String DEVICES = "/devices";
    String ENGINES = "/engines";
    String EMAIL_INITIATE = "/initiate";
    String EMAIL_INITIATE_INTERNAL = "/initiate-internal";
    String HOME = "/home";
    String RECIPIENTS = "/recipients";
    String SCHEDULE = "/schedule";
    String EVENTS = "/events";
    String USERS = "/users";
    String CNS = "/cns";
    String TRIGGERS = "/triggers";
    String CALLBACKS = "/callbacks";

    /**
     * Not a compile-time constant, since LATEST_VERSION reads an array. It becomes
     * "/reapi/2015-04-01/engines/%s", a String.format pattern with one slot after the engines
     * segment.
     */
    String REST_DEPLOYED_ENGINE_URL_BASE = "/reapi/" + LATEST_VERSION + ENGINES + "/%s";
    String REST_DEPLOYED_FORM_URL_BASE = "/reapi/" + LATEST_VERSION + FORMS + "/%s" + TRIGGERS;
    String DEFAULT_REST_DEPLOYED_ENGINE_URL_PATTERN = "https://%s" + REST_DEPLOYED_ENGINE_URL_BASE;
    String DEFAULT_REST_DEPLOYED_FORM_URL_PATTERN = "https://%s" + REST_DEPLOYED_FORM_URL_BASE;

    String SSO_ACCESS = "/SSO.saml2";
    String API_STATUS = "/apistatus";

    String REST_OPENMARKET_PATH = "/openmarket";
    /**
     * These two spell out "/rest-internal" and "/callbacks" rather than reusing REST_INTERNAL_PATH
     * and REST_CALLBACK_PATH, so a change to those constants does not reach them.
     */
    String REST_INTERNAL_OPENMARKET_PATH = "/rest-internal" + REST_OPENMARKET_PATH;
    String REST_CALLBACK_OPENMARKET_PATH = "/callbacks" + REST_OPENMARKET_PATH;
    String REST_CALLBACK_TWILIO_PATH = "/callbacks/twilio-sms";
    String OPENMARKET_RESPONSE = "/response";
    String OPENMARKET_USER_RESPONSE = "/userResponse";
    String OPENMARKET_DELIVERY_RECEIPT = "/deliveryReceipt";
    String OPENMARKET_API_USER_RESPONSE = "/api-userResponse";
    String OPENMARKET_API_DELIVERY_RECEIPT = "/api-deliveryReceipt";


    String REST_CLICKATELL_PATH = "/clickatell";
    String REST_CALLBACK_CLICKATELL_PATH = "/callbacks/clickatell";
    String CLICKATELL_API_PROCESS = "/api-process";

    // Api_Service
    String API_SERVICE_CONTEXT = "/apiservice";

    String CNS_REGISTRIES = "/cns-clients";

    String RESTRICTED_RESTAPI_PATH = "/restricted-reapi";
    String QUABELOR_RESTRICTED_RESTAPI_PATH = RESTRICTED_RESTAPI_PATH + "/{version}";
    String PROTOCOL_PROVIDERS = "/protocol-providers";
    String USER_PROVIDERS = "/user-providers";
    String ORGANIZATIONS = "/organizations";

    String REST_SAML_PATH = "/saml";

    String SAML_METADATA_PATH = "/metadata";
    String SAML_ENCRYPTIONKEY_PATH = "/encryptionkey";

    String REGISTRATION_API_PATH = "/trial/1/registration";

    String OAUTH = "/oauth";
    /**
     * Both sit under "/callbacks/oauth", which is REST_CALLBACK_PATH and OAUTH joined but written
     * out as one literal.
     */
    String SLACK_OAUTH_CALLBACK = "/callbacks/oauth/slack";
    String GOOGLE_OAUTH_CALLBACK = "/callbacks/oauth/google";

    String END_POINTS = "/endpoints";
}
