/*
 * Exception that can carry a LicensedComponent alongside its message; the two-argument constructor
 * stores it through the setter, while the other constructors leave it null until setComponent is
 * called.
 */
package com.mitebex.apex.exceptions;

import com.mitebex.apex.licensing.LicensedComponent;

public class AlarmPointMobileGatewayLicenseViolatedException extends AlarmPointRuntimeException {

	private static final long serialVersionUID = -4565611831118696702L;

	private LicensedComponent component;
	
	public AlarmPointMobileGatewayLicenseViolatedException() {
		super();
	}

	public AlarmPointMobileGatewayLicenseViolatedException(String message) {
		super(message);
	}

	public AlarmPointMobileGatewayLicenseViolatedException(String message, LicensedComponent component) {
		super(message);
		setComponent(component);
	}
	
	public LicensedComponent getComponent() {
		return component;
	}

	public void setComponent(LicensedComponent component) {
		this.component = component;
	}

	/**
	 * Returns the superclass's raw message rather than the result of its getMessage.
	 */
	public String getMessage() {
		return super.getRawMessage();
	}
	
	
	
}
