package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for Groups
 */
public enum GroupsPlaceSettings implements HasPlaceSettings
{
	/** Group description search filter. */
	GROUP_DESCRIPTION,
	/** Group name search filter. */
	GROUP_NAME,
	/** User sues only groups they supervise. */
	@PersistSetting
	GROUPS_I_SUPERVISE,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,
	/** BEGINS WITH or CONTAINS Name search filter. */
	PROPERTY_SEARCH,
	/** Last sorted column. */
	SORT_COLUMN;	
}
