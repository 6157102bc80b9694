package com.quabelor.gwt.settings;

/**
 * Dashboard Place level view specific settings
 */
public enum DashboardPlaceSettings implements HasPlaceSettings
{	
	/** Last dashboard used by user to persist dashboard usage across page loads */
	@PersistSetting
	LAST_USED_DASHBOARD;
}
