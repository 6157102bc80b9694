package com.mitebex.apex.exceptions;

public class LocalizedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final String[] parameters;
	private final String messageKey;

	/**
	 * Creates a new generic exception with the designated array of parameters.
	 * The parameters will be utilized in the internationalization of the error
	 * message given the appropriate message key.
	 * @param parameters
	 * @param messageKey
	 */
	public LocalizedException(String[] parameters, String messageKey) {
		this.parameters = parameters;
		this.messageKey = messageKey;
	}

	public String[] getParameters() {
		return parameters;
	}

	public String getMessageKey() {
		return messageKey;
	}

}
