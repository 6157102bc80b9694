/*
 * Carries one site found by a site search. It is a write-only bean: it is filled through its
 * setters and has no getters of its own.
 */
package com.quabelor.reb.client.site;

import com.quabelor.reb.client.common.Id;

import java.io.Serializable;

/**
 * One row of a site search.
 */
public class SiteSummaryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The site id is kept twice, as an Id and as a plain long. The two setters are independent, so
	 * callers must keep the two values in step.
	 */
	private Id id;
	private long idAsLong;
	private String name;
	private String country;
	private String status;
	private String address;
	/**
	 * The location, externallyOwned and hasHolidays flags stay false until their setters are
	 * called.
	 */
	private boolean location;
	private Id orgId;
	private boolean externallyOwned;
	private boolean hasHolidays;

	public void setId(Id id) {
		this.id = id;
	}

	public void setIdAsLong(long idAsLong) {
		this.idAsLong = idAsLong;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Whether the site has both a latitude and a longitude.
	 */
	public void setLocation(boolean location) {
		this.location = location;
	}

	public void setOrgId(Id orgId) {
		this.orgId = orgId;
	}

	public void setExternallyOwned(boolean externallyOwned) {
		this.externallyOwned = externallyOwned;
	}

	public void setHasHolidays(boolean hasHolidays) {
		this.hasHolidays = hasHolidays;
	}
}
