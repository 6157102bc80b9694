package com.mitebex.foundation.type;

import java.io.Serializable;

/**
 * A name with its value, such as a URL parameter or an event property.
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = -4305683287011358411L;

	private final String name;

	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
