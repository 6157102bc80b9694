/*
 * Immutable view of one person: id, target name, first and last name, site and time zone, plus a
 * display name built once in the constructor.
 */
package com.mitebex.apex.model.view;

import java.util.TimeZone;

public class PersonView {
	private final long id;
	private final String targetName;
	private final String firstName;
	private final String lastName;
	private final String displayName;
	private final String siteName;
	private final TimeZone timeZone;

	public PersonView(long id, String targetName, String firstName, String lastName, String siteName, TimeZone timeZone) {
		super();
		this.id = id;
		this.targetName = targetName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.siteName = siteName;
		this.timeZone = timeZone;
		// Gives "Last, First", e.g. "Smith" and "Ann" become "Smith, Ann"; a null part appears as
		// the text "null".
		this.displayName = this.lastName + ", " + this.firstName;
	}

	public long getId() {
		return id;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getSiteName() {
		return siteName;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}
}
