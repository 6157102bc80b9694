/*
 * Two license states whose string form is the constant name, plus a title-cased display form and a
 * check for the active state.
 */
package com.mitebex.apex.licensing;

public enum LicenseStatus {

    ACTIVE,
    INACTIVE;

    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public String getFormattedName() {
        StringBuffer result = new StringBuffer(getName());
        boolean convert = false;
        char ch;

        // Starts at 1 so the first letter stays as it is, lowercases the rest, turns each
        // underscore into a space and uppercases the letter after it; ACTIVE becomes Active.
        for (int index = 1; index < result.length(); index++) {
            ch = result.charAt(index);

            if (ch == '_') {
                result.setCharAt(index, ' ');
                convert = true;
            } else {
                if (convert) {
                    result.setCharAt(index, Character.toUpperCase(ch));
                    convert = false;
                } else {
                    result.setCharAt(index, Character.toLowerCase(ch));
                }
            }
        }

        return result.toString();
    }

    public boolean isActive() {
        return this.equals(ACTIVE);
    }
}
