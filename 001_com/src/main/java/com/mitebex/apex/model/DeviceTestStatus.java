package com.mitebex.apex.model;

/**
 * Defines the various test statuses that a {@link DeviceTestState} can be in.
 * We typically care about the {@link DeviceTestStatus#TESTED} and
 * {@link DeviceTestStatus#PENDING} status types and use them as the
 * default/accepted status types for establishing device test states.
 */
public enum DeviceTestStatus {

    /**
     * This device has been tested. This typically applies to when a
     * {@link DeviceTest} is marked as passed or failed.
     */
    TESTED,

    /**
     * This device has not been tested. This status should rarely be used,
     * except when a {@link Device} is initially created.
     */
    UNTESTED,

    /**
     * This device's test has been marked as pending.
     */
    PENDING,

    /**
     * This device is in an invalid state. This typically happens when there is
     * insufficient data about a device's state.
     */
    INVALID;


    /**
     * The name of this enum constant, as declared in the enum declaration.
     * 
     * @return The name of this enum constant.
     * 
     * @see #toString()
     */
    public String getName() {
        return name();
    }

    /**
     * Returns the name of this enum constant, as contained in the enum
     * declaration.
     * 
     * @return The name of this enum constant.
     * 
     * @see #getName()
     */
    @Override
    public String toString() {
        // toString is tied to the constant name, so code that parses toString output can map it
        // back with valueOf.
        return getName();
    }

    /**
     * Returns the properly formatted display name for this device test status.
     * 
     * <p>
     * Any underscore in the enum name is replaced by a space and the following
     * character is upper-cased. Any other characters after the first are
     * converted to lower-case. For example, the enum name "HAS_PROBLEMS" would
     * be converted to the formatted name "Has Problems".
     * 
     * @return the properly formatted display name.
     * 
     * @see #toString()
     */
    public String getFormattedName() {

        // Index 0 is skipped by the loop below, so the first character keeps the case it has in
        // the constant name.
        final StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;

        // Starting at 1 means a leading underscore would stay as an underscore.
        for (int k = 1; k < buffer.length(); k++) {
            final char ch = buffer.charAt(k);
            // The underscore turns into a space and arms the flag, so the next letter is
            // upper-cased and not lowered; for example "HAS_PROBLEMS" becomes "Has Problems".
            if (ch == '_') {
                buffer.setCharAt(k, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // The flag is cleared after one character, so only the letter right after an
                // underscore keeps its capital.
                buffer.setCharAt(k, Character.toUpperCase(ch));
                capitalizeNext = false;
            } else {
                buffer.setCharAt(k, Character.toLowerCase(ch));
            }
        }

        return buffer.toString();
    }

}
