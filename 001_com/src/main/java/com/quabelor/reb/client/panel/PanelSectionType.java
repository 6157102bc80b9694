package com.quabelor.reb.client.panel;

/**
 * Kinds of panel section, each stored in the database as a short id.
 */
public enum PanelSectionType {
    /** A section holding custom property items */
    CUSTOM_SECTION((short) 1),
    /** The section for setting who to send the message to */
    RECIPIENTS((short) 2),
    /** The section for setting device filters and ways to filter devices */
    DEVICE_FILTER((short) 3),
    /** The section for setting handling options like retry behavior */
    HANDLING_OPTIONS((short) 4),
    /** The section for a conference bridge */
    CONFERENCE_BRIDGE((short) 5),
    /** The section for attaching documents */
    DOCUMENT_UPLOAD((short) 6),
    /** The section for sending a message to sites */
    SITE_RECIPIENTS((short) 7),
    /** The section for setting sender overrides including displayed email name and caller Id. */
    SENDER_OVERRIDES((short) 8),
    /**
     * Ids must stay unique, as createFromDbValue returns the first match.
     */
    EXTERNAL_PROPERTY_SET((short)9),
    RESPONSE_CHOICES((short)10);

    private final short dbTypeId;

    PanelSectionType(short dbTypeId) {
        this.dbTypeId = dbTypeId;
    }

    public short getDBTypeId() {
        return dbTypeId;
    }

    /**
     * Linear search over all values; an unknown id throws instead of returning null.
     */
    public static PanelSectionType createFromDbValue(short dbTypeId) {
        for (PanelSectionType candidateValue : PanelSectionType.values()) {
            if (candidateValue.dbTypeId == dbTypeId) {
                return candidateValue;
            }
        }
        // The message names PropertyBaseType although the enum is PanelSectionType.
        throw new IllegalArgumentException("dbValue does not map to PropertyBaseType possible value");
    }
}
