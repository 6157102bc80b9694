/*
 * Records one person id's use of a Dashboard: the last access date, a favourite flag, and a name
 * and description kept alongside the dashboard reference. The constructors differ in which of
 * these they fill. Only the one-argument and six-argument forms set name and description.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.Date;

public class DashboardUsage extends AbstractModelWithUuid {

	private static final long serialVersionUID = 1L;

	private Dashboard dashboard;
	private Long personId;
	private Date lastAccessDate;
	private boolean isFavorite;
	private String name;
	private String description;

	public DashboardUsage() {
	}

	/**
	 * Needs a non-null dashboard, because its name and description are copied at construction.
	 * personId stays null, isFavorite stays false, and the access date is set to the current time.
	 */
	public DashboardUsage(Dashboard dashboard) {
		this.dashboard = dashboard;
		setLastAccessDate(new Date(System.currentTimeMillis()));
		setName(dashboard.getName());
		setDescription(dashboard.getDescription());
	}

	/**
	 * Leaves name and description null.
	 */
	public DashboardUsage(Dashboard dashboard, Long personId, Date lastAccessDate, boolean favorite) {
		this.dashboard = dashboard;
		this.personId = personId;
		this.lastAccessDate = lastAccessDate;
		this.isFavorite = favorite;
	}

	public DashboardUsage(Dashboard dashboard, Long personId, Date lastAccessDate, boolean favorite,
		String name, String description) {
		this.dashboard = dashboard;
		this.personId = personId;
		this.lastAccessDate = lastAccessDate;
		this.isFavorite = favorite;
		this.name = name;
		this.description = description;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(Date lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean favorite) {
		isFavorite = favorite;
	}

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
	
}
