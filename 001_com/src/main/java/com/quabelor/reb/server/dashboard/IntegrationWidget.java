/*
 * Dashboard widget with no settings of its own; it only marks each instance with the INTEGRATION
 * widget type.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.client.dashboard.DashboardWidgetType;

public class IntegrationWidget extends DashboardWidget
{
	private static final long serialVersionUID = 1L;
	
	public IntegrationWidget() {
		setWidgetType( DashboardWidgetType.INTEGRATION );
	}
}
