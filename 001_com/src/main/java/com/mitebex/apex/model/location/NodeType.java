package com.mitebex.apex.model.location;

import java.util.StringTokenizer;

/**
 * Represents the NodeType Enum type
 */
public enum NodeType {

    /** Represents an Application Server Node */
    APPLICATION_SERVER,

    /** Represents a Notification Server Node */
    NOTIFICATION_SERVER;


    /**
     * Converts name format from enum format to UI level display. For now, simply return the name format
     */
    @Override
    public String toString() {
        // toString returns the raw constant name, so string conversions do not use the formatted
        // form.
        return getName();
    }

    /**
     * Converts name format from enum format to UI level display. For now, simply return the name format
     */
    public String getName() {
        return this.name();
    }

    /**
     * Formats the named enumeration. <br/>
     * For example: <br/>
     * <ul>
     * <li>When called on:</li>
     * <li>123_ABC_RED</li>
     * <li>Returns:</li>
     * <li>123 Abc Red</li>
     * </ul>
     *
     * @return the formatted string for external use
     */
    public String getFormattedName() {
        StringBuffer tempStr = new StringBuffer(getName());

        // loop through the string at we go
        boolean prevWasChangeMarker = false;
        // Index 0 is skipped, so the first letter keeps its case: APPLICATION_SERVER gives
        // "Application Server".
        for (int i = 1; i < tempStr.length(); i++) {
            char tempChar = tempStr.charAt(i);
            if (tempChar == '_') {
                tempStr.setCharAt(i, ' ');
                prevWasChangeMarker = true;
            } else {
                if (prevWasChangeMarker) {
                    tempStr.setCharAt(i, Character.toUpperCase(tempChar));
                    prevWasChangeMarker = false;
                } else {
                    tempStr.setCharAt(i, Character.toLowerCase(tempChar));
                }
            }
        }
        return tempStr.toString();
    }

    /**
     * @return the Short Name
     */
    public String getShortName() {
        StringTokenizer strTok = new StringTokenizer(getName(), "_");
        // Names with fewer than two underscore-separated parts yield an empty string.
        if (strTok.countTokens() < 2) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        // The first letters of the first two parts form the short name: APPLICATION_SERVER gives
        // "AS", NOTIFICATION_SERVER gives "NS"; further parts are ignored.
        buf.append(strTok.nextToken().charAt(0));
        buf.append(strTok.nextToken().charAt(0));
        return buf.toString();
    }
}
