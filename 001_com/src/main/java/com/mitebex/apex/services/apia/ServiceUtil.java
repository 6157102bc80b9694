/*
 * Builds and parses service IDs of the form domain, a single '|' delimiter, then name.
 * getServiceID validates and joins the two parts, isServiceID checks that a string has exactly
 * that shape, and the getters split an ID after checking it with isServiceID. Example:
 * getServiceID(" ops ", "pager") gives "ops|pager", and getDomainFromServiceID of that gives
 * "ops".
 */
package com.mitebex.apex.services.apia;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.foundation.utility.StringUtility;

public class ServiceUtil {

	private static final char ID_DELIM = '|';

	public static String getServiceID(final String domain, final String name) {
		StringUtility.checkEmptyString(domain, new AlarmPointInvalidArgumentException(LogMessages.EMPTY_DOMAIN.getLogMessage()));
		StringUtility.checkEmptyString(name, new AlarmPointInvalidArgumentException(LogMessages.EMPTY_NAME.getLogMessage()));
		// The delimiter is refused in either part because isServiceID accepts exactly one '|', so
		// an ID built from it could not be split back.
		if (domain.indexOf(ID_DELIM) != -1) {
			throw new AlarmPointInvalidArgumentException(LogMessages.DOMAIN_HAS_DELIM.getLogMessage(domain, ID_DELIM));
		}
		if (name.indexOf(ID_DELIM) != -1) {
			throw new AlarmPointInvalidArgumentException(LogMessages.NAME_HAS_DELIM.getLogMessage(name, ID_DELIM));
		}
		// Capacity counts the untrimmed lengths plus the delimiter, so the trimmed result always
		// fits.
		StringBuffer buf = new StringBuffer(domain.length() + name.length() + 1);
		buf.append(domain.trim());
		buf.append(ID_DELIM);
		buf.append(name.trim());
		return buf.toString();
	}

	public static String getDomainFromServiceID(final String id) {
		if (!isServiceID(id)) {
			throw new AlarmPointInvalidArgumentException(LogMessages.MALFORMED_SERVICE_ID.getLogMessage(id, ID_DELIM));
		}
		int delimIdx = id.indexOf(ID_DELIM);
		return id.substring(0, delimIdx).trim();
	}

	public static String getNameFromServiceID(final String id) {
		if (!isServiceID(id)) {
			throw new AlarmPointInvalidArgumentException(LogMessages.MALFORMED_SERVICE_ID.getLogMessage(id, ID_DELIM));
		}
		int delimIdx = id.indexOf(ID_DELIM);
		return id.substring(delimIdx + 1).trim();
	}

	/**
	 * A null ID, no delimiter, more than one delimiter (first and last index differ) or an empty
	 * side all give false. Example: "a|b" is true, while "a|b|c", "|b" and "a|" are false.
	 */
	public static boolean isServiceID(final String id) {
		if (id == null) {
			return false;
		}
		int firstDelimIdx = id.indexOf(ID_DELIM);
		int lastDelimIdx = id.lastIndexOf(ID_DELIM);
		if ((firstDelimIdx == -1) || (firstDelimIdx != lastDelimIdx)) {
			return false;
		}
		String domain = id.substring(0, firstDelimIdx);
		String name = id.substring(firstDelimIdx + 1);
		if (StringUtility.isEmptyString(domain)) {
			return false;
		}
		if (StringUtility.isEmptyString(name)) {
			return false;
		}
		return true;
	}

	/**
	 * A null ID is reported as a null argument here, whereas getDomainFromServiceID would report
	 * it as a malformed service ID.
	 */
	public static String getDomainFromClientID(final String id) {
		if (id == null) {
			throw new AlarmPointNullArgumentException("id");
		}
		return getDomainFromServiceID(id);
	}
}
