/*
 * A serializable value object holding one organization's onboarding flags, registrar email, and
 * trial start and expiry dates. It is stored on InfoCenterOrgStateHolder and mapped through
 * InfoCenterOrgStateUserType. Equality is by value over all seven fields, so two states can be
 * compared as plain data.
 */
package com.quabelor.reb.services.infocenter;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Object used to represent tracked state of Organization.
 *
 */
public class InfoCenterOrgState implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String registrarEmail;
	/**
	 * These three progress flags start false. InfoCenterServiceImpl sets each one true when the
	 * matching analytics event arrives, and nothing in the service clears them.
	 */
	private boolean commPlanCreated;
	private boolean formCreated;
	private boolean integrationInstalled;
	/**
	 * Becomes true once the service has seen the trial expiry move later than the stored date.
	 */
	private boolean extended;
	/**
	 * The setters keep the given Date reference, so changing that Date object afterwards also
	 * changes this state.
	 */
	private Date trialStartDate;
	private Date trialExpiryDate;



	public String getRegistrarEmail() {
		return registrarEmail;
	}

	public void setRegistrarEmail(String registrarEmail) {
		this.registrarEmail = registrarEmail;
	}

	public boolean isCommPlanCreated() {
		return commPlanCreated;
	}

	public void setCommPlanCreated(boolean commPlanCreated) {
		this.commPlanCreated = commPlanCreated;
	}

	public boolean isFormCreated() {
		return formCreated;
	}

	public void setFormCreated(boolean formCreated) {
		this.formCreated = formCreated;
	}

	public boolean isIntegrationInstalled() {
		return integrationInstalled;
	}

	public void setIntegrationInstalled(boolean integrationInstalled) {
		this.integrationInstalled = integrationInstalled;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public Date getTrialStartDate() {
		return trialStartDate;
	}

	public void setTrialStartDate(Date trialStartDate) {
		this.trialStartDate = trialStartDate;
	}

	public Date getTrialExpiryDate() {
		return trialExpiryDate;
	}

	public void setTrialExpiryDate(Date trialExpiryDate) {
		this.trialExpiryDate = trialExpiryDate;
	}

	@Override
	public int hashCode() {
		// Hashes the same seven fields that equals compares, so equal states give equal hashes.
		return Objects.hash(registrarEmail, commPlanCreated, formCreated, integrationInstalled, extended, trialStartDate, trialExpiryDate);
	}

	
	@Override
	public boolean equals(Object obj) {
		// A null or non-matching argument returns false. Because the check uses instanceof, a
		// subclass instance may also compare equal.
		if(obj instanceof InfoCenterOrgState) {
			InfoCenterOrgState that = (InfoCenterOrgState) obj;
			boolean isEquals =
					Objects.equals(this.registrarEmail, that.registrarEmail) &&
					Objects.equals(this.commPlanCreated, that.commPlanCreated) &&
					Objects.equals(this.formCreated, that.formCreated) &&
					Objects.equals(this.integrationInstalled, that.integrationInstalled) &&
					Objects.equals(this.extended, that.extended) &&
					Objects.equals(this.trialStartDate, that.trialStartDate) &&
					Objects.equals(this.trialExpiryDate, that.trialExpiryDate);
			return isEquals;
		}
		else {
			return false;
		}
			
	}

	
	
}
