package com.quabelor.gwt.settings;

/**
 * Inbox Place level filter and sort settings
 */
public enum InboxPlaceSettings implements HasPlaceSettings
{
	/**
	 * Only this constant is marked to persist across page loads; the date range settings are not.
	 */
	@PersistSetting
	ACTIVE_ALERTS_ONLY,

	RELATIVE_DATE_RANGE,

	START_DATE,

	END_DATE;

}
