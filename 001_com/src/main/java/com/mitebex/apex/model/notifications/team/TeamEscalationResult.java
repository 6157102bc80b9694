/*
 * Lists the possible outcomes of a team escalation attempt.
 */
package com.mitebex.apex.model.notifications.team;

public enum TeamEscalationResult {
	SUCCESS,
	NO_MORE_ESCALATIONS,
	ALREADY_ESCALATED,
	NOT_TEAM_MEMBER, 
	UNKNOWN,
}
