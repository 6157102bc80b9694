/*
 * Keeps the schedule filter of a my-schedule dashboard widget as the name of a ScheduleFilters
 * constant, defaulting to ALL.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.client.dashboard.DashboardWidgetType;
import com.quabelor.reb.client.user.ScheduleFilters;

public class MyScheduleWidget extends DashboardWidget {

	private static final long serialVersionUID = 1L;

	private static final String FILTER_SETTING= "my-schedule-widget-filter";

	public MyScheduleWidget() {
		setWidgetType( DashboardWidgetType.MY_SCHEDULE );
	}

	public ScheduleFilters getScheduleWidgetFilterSetting() {
		String setting = getSettingAsString(FILTER_SETTING);

		ScheduleFilters filter = null;

		// With nothing stored, the name of ALL is matched, so an unset widget reads as ALL; a
		// stored name that matches no constant, ignoring case, leaves the result null.
		if (setting == null)
			setting = ScheduleFilters.ALL.name();

		for(ScheduleFilters key : ScheduleFilters.values()) {
			if (setting.equalsIgnoreCase(key.name()))
				filter = key;
		}

		return filter;
	}

	public void setScheduleWidgetFilterSetting(ScheduleFilters setting) {
		// A null choice is saved as ALL, so the stored value agrees with the getter's default.
		if (setting == null)
			setting = ScheduleFilters.ALL;

		setSetting( FILTER_SETTING, setting.name() );
	}
}
