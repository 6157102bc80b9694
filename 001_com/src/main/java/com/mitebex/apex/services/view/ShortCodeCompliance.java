/*
 * Lists the short code compliance levels and classifies each one through two fixed EnumSets.
 */
package com.mitebex.apex.services.view;

import java.util.EnumSet;

public enum ShortCodeCompliance {
	NONE,
	WELCOME,
	CUSTOM,
	WELCOME_CUSTOM,
	STOP_HELP,
	FULL;

	private final static EnumSet<ShortCodeCompliance> SEND_STOP_HELP = EnumSet.of(STOP_HELP, FULL);
	/**
	 * EnumSet.range follows declaration order, so every constant except NONE counts as compliant;
	 * reordering the constants changes this set.
	 */
	private final static EnumSet<ShortCodeCompliance> COMPLIANT = EnumSet.range(WELCOME, FULL);

	public static boolean shouldSendApiHelpStop(ShortCodeCompliance toCheck) {
		return SEND_STOP_HELP.contains(toCheck);
	}

	public static boolean isCompliant(ShortCodeCompliance toCheck) {
		return COMPLIANT.contains(toCheck);
	}
}
