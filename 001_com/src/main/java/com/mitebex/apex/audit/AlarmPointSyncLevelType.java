/*
 * Defines nine level constants, from synchronizer through tables and rows down to fields and job
 * details.
 */
package com.mitebex.apex.audit;

public enum AlarmPointSyncLevelType {
	SYNCHRONIZER,
	ORGANIZATION,
	TABLE,
	TABLE_SUMMARY,
	ROW,
	JOINED_TABLE,
	JOINED_TABLE_ROW,
	FIELD,
	JOB_DETAILS
}
