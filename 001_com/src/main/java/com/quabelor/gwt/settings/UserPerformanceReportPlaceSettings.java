package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for User Performance Report
 */
//Holds the last values of search filter and view 
public enum UserPerformanceReportPlaceSettings implements HasPlaceSettings
{
	/** Date range selection. */
	DATE_PICKER_SELECTION,
	
	/**
	 * Among these filter and sort settings, only USERS_I_SUPERVISE is marked to persist across
	 * page loads.
	 */
	END_DATE,
	
	FIRST_NAME,
	
	IS_ASCENDING,
	
	LAST_NAME,
	
	SITE,
	
	SORT_COLUMN,
		
	START_DATE,
	
	USERNAME,
	
	/** Holds the information if current user should view all users or only users they supervise. */
	@PersistSetting
	USERS_I_SUPERVISE;
}
