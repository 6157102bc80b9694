/*
 * A persistent record tying one Organization to its InfoCenterOrgState, with its identity coming
 * from AbstractModelWithRealUUID.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.io.Serializable;

/**
 * Persistent object for tracking Organization-related progress or state within the app.
 *
 */
public class InfoCenterOrgStateHolder extends AbstractModelWithRealUUID implements Serializable {

	private static final long serialVersionUID = 1L;

	private Organization organization;
	/**
	 * Starts as an empty state, so a freshly created holder can be filled in directly, as
	 * obtainOrgState does before saving.
	 */
	private InfoCenterOrgState state = new InfoCenterOrgState();



	public Organization getOrganization() {
		return organization;
	}
	
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public InfoCenterOrgState getState() {
		return state;
	}

	public void setState(InfoCenterOrgState state) {
		this.state = state;
	}
	
	
}
