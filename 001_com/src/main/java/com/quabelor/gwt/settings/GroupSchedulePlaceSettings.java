package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for Group Schedule
 */
public enum GroupSchedulePlaceSettings implements HasPlaceSettings
{
	/** Select next week, next month, or next year */	
	@PersistSetting
	TIMEFRAME;
	
}
