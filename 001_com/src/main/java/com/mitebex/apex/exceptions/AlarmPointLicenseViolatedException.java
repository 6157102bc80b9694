/*
 * Unchecked licence exception that can carry the LicensedComponent involved, with getMessage
 * returning the parent's raw message.
 */
package com.mitebex.apex.exceptions;

import com.mitebex.apex.licensing.LicensedComponent;

public class AlarmPointLicenseViolatedException extends AlarmPointRuntimeException
{
	private static final long serialVersionUID = -6057210112700613760L;
	
	/**
	 * Stays null unless the two-argument constructor or setComponent supplies a value.
	 */
	private LicensedComponent component;
	
	public AlarmPointLicenseViolatedException() {
		super();
	}

	public AlarmPointLicenseViolatedException(String message) {
		super(message);
	}

	public AlarmPointLicenseViolatedException(String message, LicensedComponent component) {
		super(message);
		// Goes through the setter, so a subclass overriding setComponent also sees this value.
		setComponent(component);
	}

	public LicensedComponent getComponent() {
		return component;
	}

	public void setComponent(LicensedComponent component) {
		this.component = component;
	}
	
	@Override
	public String getMessage()
	{
		return super.getRawMessage();
	}
}
