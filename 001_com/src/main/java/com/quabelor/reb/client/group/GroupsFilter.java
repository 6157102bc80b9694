package com.quabelor.reb.client.group;

import java.io.Serializable;

/**
 * Criteria of a group search; a null criterion is not applied.
 */
public class GroupsFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long supervisorId;
	private String name;
	private String description;
	private Long oldestGroupId;

	public Long getSupervisorId() {
		return this.supervisorId;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Only groups with a higher id than this one match.
	 */
	public Long getOldestGroupId() {
		return this.oldestGroupId;
	}
}
