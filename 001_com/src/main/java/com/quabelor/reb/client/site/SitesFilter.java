/*
 * Criteria of a site search: name, address and country text plus two location flags. It exposes
 * getters only.
 */
package com.quabelor.reb.client.site;

import java.io.Serializable;

/**
 * Criteria of a site search; an empty text criterion is not applied.
 */
public class SitesFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String country;
	/**
	 * The two flags are independent, so both, either or neither may be true. Both are false by
	 * default.
	 */
	private boolean sitesWithLocations;
	private boolean sitesWithoutLocations;

	public String getName() {
		return this.name;
	}

	public String getAddress() {
		return this.address;
	}

	public String getCountry() {
		return this.country;
	}

	public boolean isSitesWithLocations() {
		return this.sitesWithLocations;
	}

	public boolean isSitesWithoutLocations() {
		return this.sitesWithoutLocations;
	}
}
