/*
 * Holds a group's id, name and description, orders summaries by name regardless of case, and
 * prints all three fields through toString.
 */
package com.quabelor.reb.client.group;

import com.quabelor.reb.client.common.Id;

import java.io.Serializable;

/**
 * Id, name and description of a group.
 */
public class GroupSummary implements Serializable, Comparable<GroupSummary> {

	private static final long serialVersionUID = 1L;

	private Id id;
	private String name;
	private String description;

	/**
	 * The no-argument constructor leaves all three fields null, so such a summary sorts after
	 * every named one.
	 */
	public GroupSummary() {
		super();
	}

	public GroupSummary(final Id id, final String name, final String description) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Orders by name ignoring case; a summary without a name sorts last.
	 */
	@Override
	public int compareTo(final GroupSummary o) {
		// Example: "beta" against "Alpha" compares positive, so "Alpha" sorts first.
		return this.getName() == null && o.getName() == null ? 0
				: this.getName() == null ? 1 : o.getName() == null ? -1 : this.getName()
						.compareToIgnoreCase(o.getName());
	}

	@Override
	public String toString() {
		return "GroupSummary[id=" + this.id + ", name=" + this.name + ", description=" + this.description + "]";
	}
}
