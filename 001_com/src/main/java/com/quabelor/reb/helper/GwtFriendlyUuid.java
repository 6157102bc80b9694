package com.quabelor.reb.helper;

import java.io.Serializable;

/**
 * Data type for UUID.
 * Do not implement more java APIs as we have to be GWT compatible.
 *
 */
public class GwtFriendlyUuid implements Serializable, Comparable<GwtFriendlyUuid> {

    private static final long serialVersionUID = -2796940276226058949L;

    private String uuid;

    public GwtFriendlyUuid() {
        setUuidPrivate(UuidGeneratorHelper.uuid());
    }

    public GwtFriendlyUuid(String uuid) {
        setUuidPrivate(uuid);
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Input is lower-cased before validation, so upper-case hex is accepted and every stored uuid
     * is lower case. This makes equals, hashCode and compareTo case-insensitive toward the input.
     */
    private void setUuidPrivate(String uuid) {
        NullUtil.assertNotNull(uuid, "uuid");
        final String uuidLowerCase = uuid.toLowerCase();
        if (!isValidClientSide(uuidLowerCase)) {
            throw new IllegalStateException("invalid uuid " + uuidLowerCase);
        }
        this.uuid = uuidLowerCase;
    }

    @SuppressWarnings("RedundantIfStatement")
    public static boolean isValidClientSide(String uuid) {
        if (uuid.length() != 36) {
            return false;
        }
        boolean hasDashesInCorrectLocations = uuid.charAt(8) == '-' && uuid.charAt(13) == '-' && uuid.charAt(18) == '-'
                && uuid.charAt(23) == '-';
        if (!hasDashesInCorrectLocations) {
            return false;
        }

        final char[] uuidChars = uuid.toCharArray();
        for (char uuidChar : uuidChars) {
            if (uuidChar < '-' || uuidChar > 'f') {
                return false; // Outside the range '-' to 'f'
            }
            // Now reject the characters within that range that are neither '-' nor lowercase hex digits
            if (uuidChar > '-' && uuidChar < '0') {
                return false;
            }
            // Covers ':' through '`', which includes upper-case letters; callers must lower-case
            // the string first.
            if (uuidChar > '9' && uuidChar < 'a') {
                return false;
            }
        }
        return true;
    }

    /**
     * Just use the string form of the uuid.
     */
    @Override
    public String toString() {
        return getUuid();
    }

    /**
     * Compares by class and uuid string. HashCode needs to match as well, watch that!
     */
    @Override
    public boolean equals(Object rightSide) {
        if (this == rightSide) {
            return true;
        }
        if (rightSide == null) {
            return false;
        }
        if (getClass() != rightSide.getClass()) {
            return false;
        }
        GwtFriendlyUuid rightSideCasted = (GwtFriendlyUuid) rightSide;
        return getUuid().equals(rightSideCasted.getUuid());
    }

    /**
     * Based on the uuid string, consistent with equals.
     */
    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    /**
     * Similar to Integer.parseInt except returns null if it cannot be parsed (GWT).
     *
     * @param uuidInStringForm A UUID in its String form.
     * @return Null if the uuid could not be parsed, the GwtFriendlyUuid otherwise.
     */
    public static GwtFriendlyUuid tryParseUuid(String uuidInStringForm) {
        try {
            return new GwtFriendlyUuid(uuidInStringForm);
        } catch (RuntimeException ignore) {
        }
        return null;
    }

    @Override
    public int compareTo(GwtFriendlyUuid o) {
        // Lexical order of the lower-case strings; a null argument throws NullPointerException.
        return uuid.compareTo(o.uuid);
    }

}
