package com.quabelor.gwt.settings;

/**
 * Place level view specific settings
 */
public enum UserSchedulePlaceSettings implements HasPlaceSettings
{	
	UserSchedulePlaceSettings,
	
	/** Holds the information if and how to filter the current user's schedule. */
	@PersistSetting
	MY_SCHEDULE_FILTER,
	
	/** Holds the information if and how to filter the selected user's schedule. */
	@PersistSetting
	OTHER_SCHEDULE_FILTER;

}
