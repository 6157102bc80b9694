package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for Group Performance Report
 */
public enum GroupPerformanceReportPlaceSettings implements HasPlaceSettings
{
	/** Date range selection. */
	DATE_PICKER_SELECTION,	
	/** End date search filter. */
	END_DATE,
	/** Group description search filter. */
	GROUP_DESCRIPTION,
	/** Group name search filter. */
	GROUP_NAME,
	/** User sues only groups they supervise. */
	@PersistSetting
	GROUPS_I_SUPERVISE,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,
	/** Last sorted column. */
	SORT_COLUMN,
	/** Start date search filter. */
	START_DATE;	
}
