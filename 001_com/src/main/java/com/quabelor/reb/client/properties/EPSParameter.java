/*
 * Section item that wraps a Property with multi-line, required and include-in-callbacks flags;
 * unlike the profile section items it has no id and no back-reference, and its constructor stores
 * property without a null check.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.SectionItem;

public class EPSParameter implements SectionItem {
	
	private Property property;
	
	/**
	 * Whether or not the parameter spans multiple lines
	 */
	private boolean multiLine = false;
	
	private boolean required = false;
	
	/**
	 * Whether to include this parameter in callbacks
	 */
	private boolean includeInCallbacks = true;
	
	public EPSParameter(Property property) {
		this.property = property;
	}

	@Override
	public Property getProperty() {
		return property;
	}

	@Override
	public boolean isMultiLine() {
		return multiLine;
	}
	
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public boolean isIncludeInCallbacks() {
		return includeInCallbacks;
	}

	public void setIncludeInCallbacks(boolean includeInCallbacks) {
		this.includeInCallbacks = includeInCallbacks;
	}

}
