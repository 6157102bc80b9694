/*
 * Enumerates the keys of structured log metadata, each paired with the text used in output.
 * toString returns that text, so a constant can serve directly as an MDC key, as FormattedLogging
 * does for PID. Keys starting with an underscore count as private and are left out of the META
 * string that FormattedLogging builds from the MDC.
 */
package com.mitebex.foundation.log;

public enum MetaKeys {
    EVENT_ID("eventId"),
    COMPANY_NAME("companyName"),
    NOTIFICATION_ID("notificationId"),
    PID("PID"),
    TRACE("trace"),
    DURATION("duration"),
    REQUEST_DURATION("requestDuration"),
    REQUEST_LENGTH("requestBytes"),
    REMOTE_HOST("remoteAddress"),
    RESPONSE_LENGTH("responseBytes"),
    URI("uri"),
    METHOD("method"),
    STATUS("status"),
    REASON("reason"),
    EVENT_DOMAIN("eventDomain"),
    EVENT_PRIORITY("eventPriority"),
    DEVICE_TYPE("deviceType"),
    INCIDENT_ID("incidentId"),
    DOMAIN("domain"),
    PLAN("plan"),
    BRIDGE("bridge"),
    INTERPRETER_ID("interpreterId"),
    RETRIES("retries"),

    PROTOCOL("protocol"),
    MESSAGE("message"),
    VERSION("version"),
    TENANT_INSTANCE("instance"),
    CUSTOMER_ID("customer"),
    NOTIFICATION_UUID("notificationUUID"),
    RECIPIENT_TYPE("recipientType"),
    TARGET_PATH("targetPath"),
    TARGET_NAME("targetName");

    private static final String PRIVATE_KEY_PREFIX = "_";

    /**
     * A null key is not private; for example "_trace" is private and "trace" is not.
     */
    public static boolean isPrivateKey(String key) {
        return key != null && key.startsWith(PRIVATE_KEY_PREFIX);
    }

    private final String key;

    MetaKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Prefixes the text with an underscore, e.g. TRACE gives "_trace", so a value stored under it
     * stays in the MDC but is kept out of META.
     */
    public String toPrivatizedKey() {
        return PRIVATE_KEY_PREFIX + key;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
