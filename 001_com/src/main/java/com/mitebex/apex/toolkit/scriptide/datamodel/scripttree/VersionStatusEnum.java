/*
 * Two-way mapping between ScriptPackageVersionStatus constants and their localized labels, filled
 * once in the static initializer from Localization.getLabel. getString maps a status to its label,
 * and getStatus maps a label back. Both throw IllegalArgumentException built from ILLEGAL_VALUE
 * when nothing is mapped. The two enumerations both come from the label-to-status table.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles string to status conversions for ScriptPackageVersionStatus.
 */
public class VersionStatusEnum {
	/**
	 * Covers only PRODUCTION, DEVELOPMENT and ARCHIVE; any other constant has no entry.
	 */
	private static EnumMap<ScriptPackageVersionStatus, String> statusToString = new EnumMap<ScriptPackageVersionStatus, String>(
			ScriptPackageVersionStatus.class);

	/**
	 * Keyed by localized text, so if two labels localized to the same text, the later put would
	 * replace the earlier.
	 */
	private static Hashtable<String, ScriptPackageVersionStatus> stringToStatus = new Hashtable<String, ScriptPackageVersionStatus>();

	static {
		statusToString.put(
				ScriptPackageVersionStatus.PRODUCTION,
				Localization
						.getLabel(decodeString(decodeChars(""))));

		statusToString.put(
				ScriptPackageVersionStatus.DEVELOPMENT,
				Localization
						.getLabel(decodeString(decodeChars(""))));

		statusToString.put(
				ScriptPackageVersionStatus.ARCHIVE,
				Localization
						.getLabel(decodeString(decodeChars(""))));

		// getStatus(getString(s)) returns s only if each label here equals the one stored for the
		// same status above.
		stringToStatus.put(
				Localization
						.getLabel(decodeString(decodeChars(""))),
				ScriptPackageVersionStatus.PRODUCTION);

		stringToStatus.put(
				Localization
						.getLabel(decodeString(decodeChars(""))),
				ScriptPackageVersionStatus.DEVELOPMENT);

		stringToStatus.put(
				Localization
						.getLabel(decodeString(decodeChars(""))),
				ScriptPackageVersionStatus.ARCHIVE);
	}

	/**
	 * Initialized after the static block, which does not read it.
	 */
	private static final String ILLEGAL_VALUE = decodeString(decodeChars(""));

	public static ScriptPackageVersionStatus getStatus(String stt) {

		Validator.nonempty(stt);

		// Exact String match, so the caller must pass the label text as localized, including case.
		ScriptPackageVersionStatus status = stringToStatus.get(stt);

		if (status == null) {
			throw StandardExceptions.newInstance(
					IllegalArgumentException.class, ILLEGAL_VALUE, stt);
		}

		return status;
	}

	public static String getString(ScriptPackageVersionStatus status) {
		Validator.nonnull(status);

		String stt = statusToString.get(status);

		// Reached for any status outside the three mapped ones.
		if (stt == null) {
			throw StandardExceptions.newInstance(
					IllegalArgumentException.class, ILLEGAL_VALUE, status);
		}

		return stt;
	}

	public static Enumeration<ScriptPackageVersionStatus> getStatuses() {
		// Hashtable enumeration order is unspecified and may differ from declaration order.
		return stringToStatus.elements();
	}

	public static Enumeration<String> getStrings() {
		return stringToStatus.keys();
	}
	
	// single-character strings get their only character XORed
	private static char[] decodeChars(String str) {
		char[] ret = str.toCharArray();
		// Only one-character arrays are changed; empty and longer arrays pass through as they are.
		// decodeString then XORs that character again with 0x7d, a net XOR of 0x7c ^ 0x7d = 0x01.
		if (ret.length < 2) {
			if (ret.length != 0) {
				ret[0] ^= 0x7c;
			}
		}
		return ret;
	}

	private static String decodeString(char[] charArray) {
		int numKey = 0;
		for (int i = 0; i < charArray.length; i++) {
			// numKey is reduced before use and incremented after, so it tracks i mod 5.
			numKey = (numKey % 5);
			if (numKey == 0) {
				charArray[i] ^= 0x7d;
			}
			else if (numKey == 1) {
				charArray[i] ^= 0x7e;
			}
			else if (numKey == 2) {
				charArray[i] ^= 0x63;
			}
			else if (numKey == 3) {
				charArray[i] ^= 0x51;
			}
			else {
				charArray[i] ^= 0x7c;
			}
			numKey++;
		}
		// Interning makes equal results share one String instance.
		return new String(charArray).intern();
	}
}
