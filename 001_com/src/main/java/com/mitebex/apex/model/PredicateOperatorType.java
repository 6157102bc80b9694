package com.mitebex.apex.model;

import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.TreeSet;

public enum PredicateOperatorType {

	CONTAINS {
		@Override
		public boolean eval(String source, String target) {
			// Strings are matched exactly as given and case-sensitively; a null source throws
			// NullPointerException.
			return source.contains(target);
		}
	},
	ENDS_WITH {
		@Override
		public boolean eval(String source, String target) {
			return source.endsWith(target);
		}
	},
	STARTS_WITH {
		@Override
		public boolean eval(String source, String target) {
			return source.startsWith(target);
		}
	},
	MATCHES {
		@Override
		public boolean eval(String source, String target) {
			// The whole source must match the pattern, and an invalid pattern throws
			// PatternSyntaxException.
			return source.matches(target);
		}
	},
	/**
	 * REB-only operators keep the default eval, which always returns false.
	 */
	IS_ONE_OF {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	},
	IS_ONE_OR_MORE_OF {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	},
	IS_ONE_TYPE_OF {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	},
	IS_TRUE {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	},
	IS_FALSE {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	},
	IS_TRUE_OR_FALSE {
		@Override
		public boolean isREBOnly() {
			return true;
		}
	};

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return this.name();
	}

	public String getFormattedName() {
		StringBuffer buffer = new StringBuffer(getName());
		boolean capitalizeNext = false;
	    // The loop starts at 1, so the first letter keeps its upper case; IS_ONE_OF becomes "Is
	    // One Of".
	    for (int i = 1; i < buffer.length(); i++) {
	    	char c = buffer.charAt(i);
	    	if (c == '_'){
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
	 * Convert the passed in <code>String</code> value into the correct
	 * {@link Enum} value.
	 *
	 * @param typeStr
	 *            <code>String</code> name of one of the {@link Enum}s
	 * @return the matching enumerated value
	 */
	public static PredicateOperatorType convertToEnumType(String typeStr) {
		// A null or blank string defaults to CONTAINS.
		PredicateOperatorType result = CONTAINS;
		if (typeStr != null) {
			typeStr = typeStr.trim();
			if (typeStr.length() > 0) {
				typeStr = typeStr.toUpperCase();
				// The input is upper-cased before lookup, so case does not matter, but an unknown
				// name throws IllegalArgumentException.
				result = Enum.valueOf(PredicateOperatorType.class, typeStr);
			}
		}
		return result;
	}

	/**
	 * Get a collection of the string representations for all of the defined types.
	 *
	 * @return collection of type strings.
	 */
	public static Collection<String> getTypeStrings() {
		// The TreeSet sorts the strings alphabetically rather than in declaration order.
		TreeSet<String> result = new TreeSet<String>();
		PredicateOperatorType[] types = PredicateOperatorType.values();

		for (int i = 0; i < types.length; i++) {
			result.add(StringUtility.initialUpperCase(types[i].toString()));
		}

		return result;
	}

	/**
	 * Get an array of all the implemented types.
	 *
	 * @return all enum values
	 */
	public static PredicateOperatorType[] getTypes() {
		return values();
	}

	/**
	 * The default for operators that do not override eval.
	 */
	public boolean eval(String source, String target) {
		return false;
	}

	public boolean isREBOnly() {
		return false;
	}
}
