/*
 * The kinds of integration, with a lenient parser that returns null for unknown or null names.
 */
package com.quabelor.model.integrations;

public enum IntegrationType
{
	INBOUND_WEBHOOK,

	OUTBOUND_WEBHOOK,

	INBOUND_EMAIL,

	SCRIPT_STEP;

	/**
	 * Catches the RuntimeExceptions thrown by valueOf, so callers get null instead of an
	 * exception.
	 */
	public static IntegrationType safeValueOf(String input)
	{
		try {
			return valueOf(input);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
