/*
 * Enumerates sync outcome statuses and groups some of them into two fixed sets, so callers can ask
 * whether a status counts as a warning or an error.
 */
package com.mitebex.apex.audit;

import java.util.EnumSet;

public enum AlarmPointSyncStatusType {
	SUCCESS,
	PARTIAL_FAILURE,
	FAILURE,
	WARNING,
	MAX_FAILURES_EXCEEDED;

	/**
	 * SUCCESS is in neither set, so both checks return false for it, and a null argument also
	 * gives false.
	 */
	private static EnumSet<AlarmPointSyncStatusType> WARNINGS = EnumSet.of(PARTIAL_FAILURE, WARNING);
	private static EnumSet<AlarmPointSyncStatusType> ERRORS = EnumSet.of(FAILURE, MAX_FAILURES_EXCEEDED);

	public static boolean isWarn(AlarmPointSyncStatusType statusType) {
		return WARNINGS.contains(statusType);
	}

	public static boolean isError(AlarmPointSyncStatusType statusType) {
		return ERRORS.contains(statusType);
	}
}
