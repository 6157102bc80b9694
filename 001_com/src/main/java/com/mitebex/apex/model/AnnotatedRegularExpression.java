/*
 * A plain bean pairing a regular expression with its description; it only stores both strings and
 * neither compiles nor checks the expression.
 */
package com.mitebex.apex.model;

import java.io.Serializable;

/**
 * A regular expression with the description that tells users what it matches.
 */
public class AnnotatedRegularExpression implements Serializable {

	/**
	 * Fixed serial version, kept while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String regularExpression;

	private String description;

	public String getRegularExpression() {
		return regularExpression;
	}

	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
