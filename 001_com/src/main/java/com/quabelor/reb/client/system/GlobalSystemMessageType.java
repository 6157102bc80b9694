package com.quabelor.reb.client.system;

/**
 * 
 * Enum of global system messages
 * 
 */
public enum GlobalSystemMessageType {

	/**
	 * The display name given here becomes the DTO name in GlobalSystemMessagePanel.getDto.
	 */
	SMS_HELP("SMS Help"),
	SMS_STOP("SMS Stop"),
	SMS_STOP_ALL("SMS Stop All"),
	SMS_STOP_SERVICE("SMS Stop Service"),
	SMS_VERIFICATION("SMS Opt-in PIN Delivery"),
	SMS_CONFIRMATION("SMS Opt-in Confirmation"),
	SMS_API_KEY("SMS API Key Message"),
	SMS_OPT_IN_PROMPT("SMS Opt-in Prompt"),
	SMS_INVALID_KEYWORD("SMS Invalid Opt-in Keyword"),
	SMS_INVALID_RESPONSE("SMS Invalid Response");

	private final String displayName;

	/**
	 * Create an enum using a displayName
	 * 
	 * @param displayName
	 */
	private GlobalSystemMessageType(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the display name
	 */
	public String getDisplayName() {

		return displayName;
	}

}
