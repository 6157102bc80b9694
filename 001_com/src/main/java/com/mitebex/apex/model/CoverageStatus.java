/*
 * Two-constant coverage status whose getFormattedName builds display text from the constant name.
 */
package com.mitebex.apex.model;

public enum CoverageStatus {
    ACTIVE, INACTIVE;

    public String getName() {
        return name();
    }

    public String getFormattedName() {

        StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;
        // Index 0 is skipped so the first letter stays upper case; each underscore becomes a space
        // that capitalizes the next letter and other letters are lowered, so ACTIVE becomes
        // Active.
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
