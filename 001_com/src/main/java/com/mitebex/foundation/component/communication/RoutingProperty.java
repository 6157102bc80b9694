package com.mitebex.foundation.component.communication;

/**
 * The properties used for routing messages.
 */
public enum RoutingProperty {

    /**
     * URL of the MessageBus that the Entity is logged into.
     */
    MESSAGE_BUS_URL,

    /**
     * Number of tasks that are running on the client
     */
    NUM_RESOURCES,

    /**
     * the protocol used to distribute the messages
     */
    PROTOCOL,

    /**
     * The number of jobs being processed
     */
    JOB_SIZE,

    /**
     * the provider id
     */
    PROVIDER_ID,

    /**
     * the batch id that is processed
     */
    BATCH_ID,

    /**
     * the external service request id that is processed
     */
    EXTERNAL_SERVICE_REQUEST_ID,

    /**
     * the external service providers who can handle the request
     */
    EXTERNAL_SERVICE_PROVIDERS,

    /**
     * the external service provider to handle an external service request
     */
    EXTERNAL_SERVICE_PROVIDER,

    /**
     * The external service the request is targeted for
     */
    EXTERNAL_SERVICE_NAME,

    /**
     * The id of the node
     */
    NODE_ID,

    /**
     * The destination that should receive the message
     */
    TARGET_DESTINATION,

    /**
     * the id of the component that handled the message
     */
    COMPONENT_ID,

    /**
     * The contact session's identifier.
     */
    CONTACT_SESSION_ID,

    /**
     * The incident id.
     */
    @Deprecated
    INCIDENT_ID

}
