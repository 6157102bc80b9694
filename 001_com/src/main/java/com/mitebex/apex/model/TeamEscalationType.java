/*
 * Three escalation kinds, with helpers that list their names and parse a name back into a kind.
 * Parsing ignores case and falls back to None when nothing matches.
 */
package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.List;

public enum TeamEscalationType {
	None,
	Peer,
	Management;

	public static List<String> getViewableTeamEscalationTypeStrings() {
		List<String> escalationTypeStrings = new ArrayList<>();
		for(TeamEscalationType escalationType : TeamEscalationType.values()) {
				escalationTypeStrings.add(escalationType.toString());
		}
		
		return escalationTypeStrings;
	}

	/**
	 * Matching ignores case, so "PEER" or "peer" both give Peer. Any other text, including an
	 * empty string, gives None. A null argument throws NullPointerException on the first
	 * equalsIgnoreCase call.
	 */
	public static TeamEscalationType getTeamEscalationType(String teamEscalationTypeString) {
		if (teamEscalationTypeString.equalsIgnoreCase(None.toString()))
			return None;
		if (teamEscalationTypeString.equalsIgnoreCase(Peer.toString()))
			return Peer;
		if (teamEscalationTypeString.equalsIgnoreCase(Management.toString()))
			return Management;
		else
			return None;
	}
}
