package com.quabelor.gwt.settings;

/**
 * Place level filter and sort settings for subscribe and watch
 */
public enum RecipientSearchBoxViewSettings implements HasViewSettings
{
	/** Recipient Type User or Group. */
	@PersistSetting
	RECIPIENT_TYPE,
	
	/** Search type (name, phone number, email address, username). */
	@PersistSetting
	SEARCH_TYPE;
}
