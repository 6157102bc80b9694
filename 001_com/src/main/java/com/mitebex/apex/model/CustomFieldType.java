package com.mitebex.apex.model;

import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Older type list without DIVIDER; descriptions are display labels.
 */
public enum CustomFieldType {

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
	 * Convert the specified text to one of the enumerated types.
	 *
	 * @param typeStr the type string to be converted, will be converted to uppercase
     * @return the enumerated type
	 */
	public static CustomFieldType convertToEnumType(String typeStr) {
        // Null or blank input gives STRING; any other text that matches no constant after
        // upper-casing throws IllegalArgumentException, e.g. " list " becomes LIST but "text"
        // throws.
        CustomFieldType result = STRING;

		if (typeStr != null) {
			typeStr = typeStr.trim();
			if (typeStr.length() > 0) {
				typeStr = typeStr.toUpperCase();
				result = Enum.valueOf(CustomFieldType.class, typeStr);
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
        // A TreeSet sorts the names alphabetically and drops duplicates, so the order is not
        // declaration order.
        TreeSet<String> result = new TreeSet<>();
        CustomFieldType[] types = values();
		for (CustomFieldType type : types) {
			result.add(StringUtility.initialUpperCase(type.toString()));
		}
        return result;
	}

	/**
	 * Obtain the enum types.
	 *
	 * @return the enum types
	 */
	public static CustomFieldType[] getTypes() {
		return CustomFieldType.values();
	}
}
