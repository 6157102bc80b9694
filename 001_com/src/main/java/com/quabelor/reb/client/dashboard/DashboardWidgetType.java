/*
 * Enumerates the kinds of widget a dashboard can hold.
 */
package com.quabelor.reb.client.dashboard;

public enum DashboardWidgetType {
	EVENTS,
	FORM_LINK,
	GENERIC,
	INTEGRATION,
	MY_SCHEDULE,
	QUICK_LINK;
}
