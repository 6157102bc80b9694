/*
 * Holds a dashboard's name, description, owner id and widgets. Its uuid comes from the base class.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * Modeling a Dashboard: a named, described set of widgets owned by one person.
 */
public class Dashboard extends AbstractModelWithUuid {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	/**
	 * The owner is a plain long id and is zero until it is set.
	 */
	private long ownerId;
	/**
	 * The list starts empty and has no setter. Callers change the widgets through the live list
	 * that getDashboardWidgets returns.
	 */
	private List<DashboardWidget> dashboardWidgets = new ArrayList<DashboardWidget>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public List<DashboardWidget> getDashboardWidgets() {
		return dashboardWidgets;
	}
}
