package com.mitebex.apex.model.event;

/**
 * The versions of the way events keep their data; an event records the version it was created with, and a
 * feature applies to the events of its version and later ones.
 */
public enum EventVersion {
    FORBID_RUNTIME_AUDIT_DATA_VERSION(1),
    ALERT_REPORT_FROM_AUDIT_REPORT_VERSION(2);

    private final long supportedVersion;

    EventVersion(long supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    public long getSupportedVersion() {
        return supportedVersion;
    }

    /**
     * @return true when an event of the given version has this feature
     */
    public boolean isVersionSupport(long version) {
        return version >= supportedVersion;
    }
}
