package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for Events Report
 * Filter and event attributes entered by user will remain unchanged for all tabs and persight across page loads.
 * created, recipient, eventsourcecreator, eventproperties selected attributes will be stored in EVENT_ATTRIBUTES
 */
public enum EventsReportPlaceSettings implements HasPlaceSettings
{
	/** Shows / Hides relative time stamps. */
	@PersistSetting
	ALWAYS_SHOW_TIMESTAMPS,
	/** Tells when search filter has been edited and a new search is needed. */
	SEARCH_FILTER_DIRTY,
	/** Date range selection. */
	DATE_PICKER_SELECTION,	
	/** End date search filter. */
	END_DATE,
	/** created, recipient, eventsourcecreator, eventproperties selected attributes */
	EVENT_ATTRIBUTES,
	/** Selected Event Property field */
	EVENT_PROPERTY_FIELD,
	/** Includes / Ignores completed events in the search. */
	@PersistSetting
	INCLUDE_COMPLETED_EVENTS,
	/** Includes / Ignores system events in the search. */
	@PersistSetting
	INCLUDE_SYSTEM_EVENTS,
	/** Sort in ascending/descending order. */
	IS_ASCENDING,
	/** User name, group, phone number, email, number provided for search filter */
	RECIPIENTS,
	/** Select from archive instead of active events (default). */
	@PersistSetting
	SELECT_FROM_ARCHIVE,
	/** Last sorted column. */
	SORT_COLUMN,
	/** Start date search filter. */
	START_DATE,
	/** Search filter Id */
	SEARCH_FILTER_ID;
}
