package com.quabelor.reb.services.deploy;

public interface SystemPropertyConstants
{
    /**
     * Every key below starts with this prefix, so "service" becomes "system.service".
     */
    String PREFIX = "system.";

    /**
     * Denotes the context object should go to the main service handler
     */
    String SERVICE_NAME = PREFIX + "service";

    /**
     * Names a list of services, alongside the single service name above.
     */
    String SERVICE_NAME_LIST = PREFIX + "serviceList";

    /**
     * On an internal response service invocation Denotes whether the incoming response is an quabelor PIN Code
     */
    String SMS_OPT_IN_PIN_CODE = PREFIX + "pincode";

    /**
     * On an external response service invocation Denotes the client's API Key
     */
    String CLIENT_API_KEY = PREFIX + "apiKey";

    /**
     * Used on both internal and external response service invocations. Denotes
     * the response value being submitted by the user
     */
    String RESPONSE = PREFIX + "response";
}
