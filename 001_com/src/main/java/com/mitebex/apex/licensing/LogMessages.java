/*
 * Fixed texts of licensing log messages: exceeded limits for roles, nodes, devices, groups,
 * persons, integration services, mobile gateway users, organizations, domains and language packs,
 * plus a missing, empty, invalid or undecodable license and expiry against quotas. Each constant
 * stores its text through a private setter called from the constructor, and callers read it
 * through getLogMessage.
 */
package com.mitebex.apex.licensing;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    /**
     * In each limit message, {0} marks where the allowed maximum is placed.
     */
    ROLE_EXCEED("Maximum number of Roles Allowed ({0}) exceeded."),
    NODES_EXCEED("Maximum number of Notification Server Nodes Allowed ({0}) exceeded."),
    NODEA_EXCEED("Maximum number of Application Server Nodes Allowed ({0}) exceeded."),
    DEVICE_EXCEED("Maximum number of Devices per Person Allowed ({0}) exceeded."),
    GROUP_EXCEED("Maximum number of Groups Allowed ({0}) exceeded."),
    PERSON_EXCEED("Maximum number of Persons Allowed ({0}) exceeded."),
    INTEGRATION_SERVICES_EXCEED("Maximum number of Integration Services Allowed ({0}) exceeded."),
    MOBILE_GATEWAY_USER_EXCEED("Maximum number of Mobile Gateway Users Allowed ({0}) exceeded."),
    ORG_EXCEED("Maximum number of Organizations Allowed ({0}) exceeded."),
    EDOMAIN_EXCEED("Maximum number of Event Domains Allowed ({0}) exceeded."),
    SUBDOMAIN_EXCEED("Maximum number of Subscription Domains Allowed ({0}) exceeded."),
    CEDOMAIN_EXCEED("Maximum number of Custom Event Domains Allowed ({0}) exceeded."),
    LANGUAGE_EXCEED("The maximum of ({0}) language packs has been exceeded (this maximum does not include the English pack)."),
    /**
     * These texts have no placeholder, except INVALID_LICENS_CODE, whose {0} follows the fixed
     * sentence.
     */
    NO_LICNESE("There is currently no License installed to run quabeLor."),
    INVALID_CODE("Cannot build a License from the given NULL or EMPTY code."),
    INVALID_DATE("Could not pass Date with the provided code."),
    INVALID_LICENS("License is invalid, corrupt, or has been tampered with."),
    LICENSE_ENCRYPTION_PROBLEM("General Problem with the encryption.  NOT fatal, continuing..."),
    INVALID_LICENS_CODE("Could not create a License with the provided code. {0}"),
    /**
     * The three expiry constants share one text, so only the constant tells user, group and mobile
     * user quotas apart.
     */
    LICENSE_EXPIRE_LESS_THAN_USER_QUOTAS("License expires ({0}) downwards from quotas."),
    LICENSE_EXPIRE_LESS_THAN_GROUP_QUOTAS("License expires ({0}) downwards from quotas."),
    LICENSE_EXPIRE_LESS_THAN_MOBILE_USER_QUOTAS("License expires ({0}) downwards from quotas.");

    private String logMessage;

    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
