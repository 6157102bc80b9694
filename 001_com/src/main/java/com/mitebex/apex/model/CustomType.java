/*
 * Types a custom field can take, each with a display description and a visibility flag; DIVIDER is
 * the only hidden one. Static helpers parse a type from text, list the visible types or the name
 * strings, expose the types usable for saved-search predicates, and supply a comparator that
 * orders types by description. toString and getName both return the constant name.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public enum CustomType {

    DIVIDER {
        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getDescription() {
            return DIVIDER_DESCRIPTION;
        }
    },
    STRING {
        @Override
        public String getDescription() {
            return STRING_DESCRIPTION;
        }
    },
    BOOLEAN {
        @Override
        public String getDescription() {
            return BOOLEAN_DESCRIPTION;
        }
    },
    INTEGER {
        @Override
        public String getDescription() {
            return INTEGER_DESCRIPTION;
        }
    },
    FLOAT {
        @Override
        public String getDescription() {
            return FLOAT_DESCRIPTION;
        }
    },
    LIST {
        @Override
        public String getDescription() {
            return LIST_DESCRIPTION;
        }
    },
    PASSWORD {
        @Override
        public String getDescription() {
            return PASSWORD_DESCRIPTION;
        }
    };

    protected static final String DIVIDER_DESCRIPTION = "Divider";
    protected static final String STRING_DESCRIPTION = "Text";
    protected static final String BOOLEAN_DESCRIPTION = "Checkbox";
    protected static final String INTEGER_DESCRIPTION = "Integer";
    protected static final String FLOAT_DESCRIPTION = "Decimal";
    protected static final String LIST_DESCRIPTION = "List";
    protected static final String PASSWORD_DESCRIPTION = "Password";
    protected static final String NO_DESCRIPTION = "None";

    /**
     * Get the description of this enum.
     *
     * @return the description
     */
    public String getDescription() {
        return NO_DESCRIPTION;
    }

    /**
     * Is this an enum that should be visible.
     *
     * @return the visible flag
     */
    public boolean isVisible() {
        return true;
    }


    /**
     * Convert the specified text to one of the enumerated types.
     *
     * @param typeStr the type string to be converted, will be converted to uppercase
     * @return the enumerated type
     */
    public static CustomType convertToEnumType(String typeStr) {
        // Null or blank text gives STRING; otherwise the text is trimmed and upper-cased before
        // Enum.valueOf, so ' list ' becomes LIST and an unknown name throws
        // IllegalArgumentException.
        CustomType result = STRING;

        if (typeStr != null) {
            typeStr = typeStr.trim();
            if (typeStr.length() > 0) {
                typeStr = typeStr.toUpperCase();
                result = Enum.valueOf(CustomType.class, typeStr);
            }
        }

        return result;
    }

    /**
     * Obtain the custom field types as string.
     *
     * @return the collection of string custom field types
     */
    public static Collection<String> getTypeStrings() {
        // The TreeSet sorts the strings and covers every constant, DIVIDER included.
        TreeSet<String> result = new TreeSet<>();
        CustomType[] types = values();
        for (CustomType type : types) {
            result.add(StringUtility.initialUpperCase(type.toString()));
        }
        return result;
    }

    @Override
    public String toString() {
        // Returning the constant name keeps toString usable with convertToEnumType.
        return getName();
    }

    public String getName() {
        return name();
    }

    public String getFormattedName() {

        StringBuffer buffer = new StringBuffer(getName());
        boolean capitalizeNext = false;
        // The loop starts at index 1 so the first letter keeps its upper case; each underscore
        // becomes a space and raises the next letter, and every other letter is lowered, so
        // DIVIDER becomes Divider.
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

    /**
     * Obtain the visible enum types.
     *
     * @return the enum types
     */
    public static List<CustomType> getTypes() {

        // The result follows declaration order: STRING, BOOLEAN, INTEGER, FLOAT, LIST, PASSWORD.
        List<CustomType> types = new ArrayList<>();

        for (CustomType type : CustomType.values()) {
            if (type.isVisible()) {
                types.add(type);
            }
        }

        return types;
    }

    /**
     * getPredicateTypes returns this same array on each call.
     */
    private static final CustomType[] PREDICATE_TYPES =
            {STRING, LIST};

    /**
     * The types that can be used for a SavedSearchPredicate
     *
     * @return the predicate types
     */
    public static CustomType[] getPredicateTypes() {
        return PREDICATE_TYPES;
    }

    public static Comparator<CustomType> getDefaultCustomTypeComparator() {
        // A new comparator instance is built on each call.
        return new DefaultCustomTypeComparator();
    }

    public static class DefaultCustomTypeComparator implements Comparator<CustomType> {
        @Override
        public int compare(CustomType customType1, CustomType customType2) {
            // Null arguments are rejected with a ClassCastException carrying the formatted log
            // message rather than compared.
            if (customType1 == null || customType2 == null) {
                throw new ClassCastException(new LogProxy(DefaultCustomTypeComparator.class).format(LogMessages.INVALID_CUSTOM_TYPE_NULL_COMPARE));
            }
            // Orders by description ignoring case, e.g. BOOLEAN (Checkbox) before FLOAT (Decimal)
            // before DIVIDER (Divider).
            return customType1.getDescription().compareToIgnoreCase(customType2.getDescription());
        }
    }
}
