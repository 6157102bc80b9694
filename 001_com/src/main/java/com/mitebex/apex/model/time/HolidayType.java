/*
 * Lists the kinds of holiday and turns each into a display name for showing to users.
 */
package com.mitebex.apex.model.time;

public enum HolidayType {
    UNKNOWN,

    STANDARD,

    CUSTOM,

    ORG,

    SITE;

    /**
     * Simply returns name.
     *
     * @return item name for element
     */
    public String toString() {
        return getName();
    }

    /**
     * Get item name for element
     *
     * @return item name
     */
    public String getName() {
        return name();
    }

    /**
     * ORG displays as "Standard", the same as STANDARD. Otherwise the first letter is kept and the
     * rest is lowercased. An underscore becomes a space and capitalizes the following letter.
     * Example: CUSTOM gives "Custom".
     */
    public String getFormattedName() {
        if (this.equals(ORG)) return "Standard";
        StringBuilder buffer = new StringBuilder(getName());
        boolean capitalizeNext = false;
        for (int i = 1; i < buffer.length(); ++i) {
            char c = buffer.charAt(i);
            if (c == '_') {
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;
            } else buffer.setCharAt(i, Character.toLowerCase(c));
        }
        return buffer.toString();
    }
}
