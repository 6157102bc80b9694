/*
 * Fixed set of team kinds, each with a display name and a web name. toString returns the constant
 * name rather than either label.
 */
package com.mitebex.apex.model;

import java.util.Arrays;
import java.util.Collection;

public enum TeamType {
	BASIC("Basic","None"),
	EVENT_BASED_ROUND_ROBIN("Event Round Robin","Event-based"),
	TIME_BASED_ROUND_ROBIN("Rotation","Schedule-based"),
	COVERAGE_BASED_ROTATION("Coverage Rotation","Shift-based"),
	UNALLOCATED("Unallocated","None"),
	BROADCAST("BROADCAST", "BROADCAST");
	
	/**
	 * Holds all constants in declaration order. Arrays.asList returns a fixed-size list, so adding
	 * or removing elements throws.
	 */
	public static final Collection<TeamType> TEAM_TYPES = Arrays.asList(TeamType.values());

	private final String displayName;
	private final String webName;

	private TeamType(String teamDisplayName, String teamWebName) {
		displayName = teamDisplayName;
		webName = teamWebName;
	}

	public String getName() {
		return name();
	}

	/**
	 * Returns the constant identifier, for example "TIME_BASED_ROUND_ROBIN", not "Rotation" or
	 * "Schedule-based".
	 */
	public String toString() {
		return getName();
	}

	public String getWebName() {
		return webName;
	}

	public String getFormattedName() {
		return displayName;
	}
}
