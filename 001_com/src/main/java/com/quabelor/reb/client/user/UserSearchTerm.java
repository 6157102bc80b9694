/*
 * Lists the user fields a search can target, each carrying its field name as a string.
 */
package com.quabelor.reb.client.user;

public enum UserSearchTerm {
	
	USERNAME("username"),
	FIRST_NAME("firstName"),
	LAST_NAME("lastName"),
	SITE("site");
	
	private String fieldName;
	
	private UserSearchTerm(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return this.fieldName;
	}

}
