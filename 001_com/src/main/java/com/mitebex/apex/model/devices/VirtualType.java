/*
 * Lists the kinds of virtual device. Each constant overrides getDescription to return one of the
 * static description strings, and the base method's text is used only if a constant does not
 * override it. toString and getName both return the constant's name.
 */
package com.mitebex.apex.model.devices;

/**
 * Virtual type enum
 * 
 */
public enum VirtualType {
    PAGER {
        @Override
        public String getDescription() {
            return PAGER_DESCRIPTION;
        }
    },
    EMAIL {
        @Override
        public String getDescription() {
            return EMAIL_DESCRIPTION;
        }
    },
    TEXT_PHONE {
        @Override
        public String getDescription() {
            return TEXT_PHONE_DESCRIPTION;
        }
    };

    protected static String PAGER_DESCRIPTION = "Virtual Pager";
    protected static String EMAIL_DESCRIPTION = "Virtual Email";
    protected static String TEXT_PHONE_DESCRIPTION = "Virtual Text Phone";

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public String getDescription() {
        return "Description Needed";
    }

    /**
     * Turns the constant name into title case. The first character is kept as is, each underscore
     * becomes a space and capitalizes the next character, and every other character is
     * lower-cased. Example: TEXT_PHONE becomes "Text Phone" and EMAIL becomes "Email".
     */
    public String getFormattedName() {
        StringBuffer buffer = new StringBuffer( getName() );
        boolean capitalizeNext = false;

        // Starts at index 1 so the leading character of the name is left unchanged.
        for ( int i = 1; i < buffer.length(); i++ ) {
            char c = buffer.charAt( i );

            if ( c == '_' ) {
                buffer.setCharAt( i, ' ' );
                capitalizeNext = true;
            } else if ( capitalizeNext ) {
                buffer.setCharAt( i, Character.toUpperCase( c ) );
                capitalizeNext = false;
            } else {
                buffer.setCharAt( i, Character.toLowerCase( c ) );
            }
        }

        return buffer.toString();
    }
}
