/*
 * Lists the kinds of purge and their display names. toString and getName both return the
 * constant's name, while getFormattedName builds a title-case label;
 * DELETE_ALL_RUNTIME_HISTORICAL_DATA overrides it with a fixed label.
 */
package com.mitebex.apex.audit;

public enum PurgeType {
    /**
     * The fixed label replaces the generated one, which would read "Delete All Runtime Historical
     * Data".
     */
    DELETE_ALL_RUNTIME_DATA, DELETE_ALL_RUNTIME_HISTORICAL_DATA {
        @Override
        public String getFormattedName() {
            return "Delete All Runtime Data and Historical Data";
        }
    };

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public String getFormattedName() {
        // Keeps the first character as is; underscores become spaces and start a capitalized word
        StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;
        // Starting at index 1 leaves the first letter as it is; e.g. DELETE_ALL_RUNTIME_DATA
        // becomes "Delete All Runtime Data".
        for (int i = 1; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (c == '_') {
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                buffer.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return buffer.toString();
    }
}
