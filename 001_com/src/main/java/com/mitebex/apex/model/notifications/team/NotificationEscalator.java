/*
 * Works out each team member's escalation delay, cumulative level and type as members are
 * processed by index, carrying running state between calls in a TeamEscalationContext.
 * updateEscalationContext records the delays and types of excluded members, and the next
 * teamEscalate call folds that pending state into the member's EscalationData and advances the
 * running total. Results are stored per member index and read back through the getProcessed
 * accessors. With escalation off no context exists, and lookups fall back to zero delay, type None
 * or -1.
 */
package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamEscalationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationEscalator {
	protected static final Logger LOGGER = LoggerFactory.getLogger(NotificationEscalator.class);
	/**
	 * Result for one member: previousLevel is the running total before this member, and
	 * escalationLevel is that total plus this member's delay.
	 */
	private static class EscalationData{
		private long escalationLevel;
		private long previousLevel;
		private long delay;
		private TeamEscalationType escalationType;
	}
	/**
	 * Running state shared across members. processingIndex starts at -1, so the first member
	 * counted by updateEscalationContext gets index 0.
	 */
	private static class TeamEscalationContext{
		long totalDelay;
		int escalationIndex;
		
		int processingIndex = -1;
		long pendingDelay;
		long pendingTeamDelay;
		long lastProcessedId;
		TeamEscalationType lastSkippedAndHighestType;
		long lastHighestDelay;
		List<Boolean> exclusionStatusBeforeFirstDelay = new LinkedList<Boolean>();
		boolean requirePositiveDelay;
		int firstEscalatedMemberIndex = -1;
	}
	private boolean hasEscalation;
	private List<TeamEscalation> escalations = new ArrayList<TeamEscalation>();
	/**
	 * May hold null values for members processed while escalation is off; the getProcessed
	 * accessors treat those like absent entries.
	 */
	private Map<Integer, EscalationData> recipientIndexToEscalationDataMap = new HashMap<>();
	
	private TeamEscalationContext escalationContext;
	
	public static NotificationEscalator none() {
		return new NotificationEscalator();
	}
	
	public NotificationEscalator() {
		hasEscalation = false;
	}
	public NotificationEscalator(boolean hasEscalation, List<TeamEscalation> escalations) {
		this.hasEscalation = hasEscalation;
		this.escalations = escalations;
		buildTeamEscalationContext();
	}
	
	private void buildTeamEscalationContext() {
		if(hasEscalation)
			escalationContext = new TeamEscalationContext();
	}
	
	public void setFirstEscalatedMemberIndex(int firstEscalatedMemberIndex) {
		if(hasEscalation){
			escalationContext.firstEscalatedMemberIndex = firstEscalatedMemberIndex;
		}
	}
	
	public int getFirstEscalatedMemberIndex() {
		return hasEscalation ? escalationContext.firstEscalatedMemberIndex : -1;
	}
	
	/**
	 * Indexes past the configured list get zero delay and type None.
	 */
	public TeamEscalation getTeamEscalationAt(int memberIndex) {
		return hasEscalation && memberIndex < escalations.size() ? escalations.get(memberIndex) : new TeamEscalation(0, TeamEscalationType.None);
	}
	
	public int getProcessedTeamEscalateDelayAt(int memberIndex) {
		EscalationData escalationData = recipientIndexToEscalationDataMap.get(memberIndex);
		// Math.toIntExact throws ArithmeticException when the stored delay does not fit in an int.
		return escalationData != null ? Math.toIntExact(escalationData.delay) : 0;
	}
	
	public int getProcessedTeamEscalateLevelAt(int memberIndex) {
		EscalationData escalationData = recipientIndexToEscalationDataMap.get(memberIndex);
		return escalationData != null ? Math.toIntExact(escalationData.escalationLevel) : 0;
	}
	
	public TeamEscalationType getProcessedTeamEscalationTypeAt(int memberIndex) {
		EscalationData escalationData = recipientIndexToEscalationDataMap.get(memberIndex);
		return escalationData != null ? escalationData.escalationType : TeamEscalationType.None;
	}
	
	
	/**
	 * When a result exists, increments escalationIndex and sets totalDelay to the new cumulative
	 * level, so the next member builds on it.
	 */
	public boolean teamEscalate (int memberIndex, GroupableRecipient current) {
		boolean isProcessed = false;
		
		EscalationData escalationData = buildEscalationData(memberIndex, current);
		recipientIndexToEscalationDataMap.put(memberIndex, escalationData );
		if (escalationData != null) {
			isProcessed = true;
			++escalationContext.escalationIndex;
			escalationContext.totalDelay = escalationData.escalationLevel;
		}
		return isProcessed;
	}
	
	public boolean updateEscalationContext(int memberIndex, GroupableRecipient current, boolean isExcluded) {
		boolean isChanged = false;
		if(!hasEscalation) {
			return isChanged;
		}
		// A repeat call for the same recipient id is skipped only after that recipient was
		// recorded as excluded with a positive delay, because only that branch sets
		// lastProcessedId.
		if(escalationContext != null && escalationContext.lastProcessedId != current.getId()) {
			escalationContext.processingIndex++;
			TeamEscalation escalation = getTeamEscalationAt(memberIndex);
			long delay = escalation.getDelay();
			TeamEscalationType type = escalation.getType();
			
			if(escalationContext.lastHighestDelay < delay) {
				escalationContext.lastHighestDelay = delay;
				isChanged = true;
			}
			// Exclusion statuses are collected only while every delay seen so far is zero, that
			// is, for the members before the first delay.
			if(escalationContext.lastHighestDelay == 0) {
				escalationContext.exclusionStatusBeforeFirstDelay.add(isExcluded);
				isChanged = true;
			}
			// An excluded member's delay is deferred: the first member's goes to pendingTeamDelay,
			// and later ones go to pendingDelay together with the highest skipped type.
			if(isExcluded && delay > 0) {
				if(escalationContext.processingIndex == 0) {
					escalationContext.pendingTeamDelay = delay;
				}else {
					escalationContext.pendingDelay = delay;
					if(compareTeamEscalationType(type, escalationContext.lastSkippedAndHighestType) > 0)
						escalationContext.lastSkippedAndHighestType = type;
					escalationContext.requirePositiveDelay = true;
				}
				escalationContext.lastProcessedId = current.getId();
				isChanged = true;
			}
		}
		return isChanged;
	}

	
	private EscalationData buildEscalationData (int memberIndex, GroupableRecipient current) {
		if(!hasEscalation) {
			return null;
		}
		EscalationData escalationData = new EscalationData();
		escalationData.previousLevel = escalationContext.totalDelay;
		TeamEscalation escalation = getTeamEscalationAt(memberIndex);
		escalationData.delay = escalation.getDelay();
		escalationData.escalationType = escalation.getType();
		// A deferred first-member delay replaces this member's own delay and discards the other
		// pending state.
		if(escalationContext.pendingTeamDelay > 0) {
			escalationData.delay = escalationContext.pendingTeamDelay;
			escalationContext.pendingTeamDelay = 0;
			escalationContext.pendingDelay = 0;
			escalationContext.requirePositiveDelay = false;
		}
		
		// Example: if member 1 is excluded with delay 5 and member 2 has delay 0, member 2 gets
		// delay 5.
		if(escalationContext.pendingDelay > 0L) {
			if(escalationData.delay == 0L && escalationContext.requirePositiveDelay) {
				escalationData.delay = escalationContext.pendingDelay;
			}
			escalationContext.pendingDelay = 0L;
			escalationContext.requirePositiveDelay = false;
		}
		// If every member before the first delay was excluded, the delay is dropped: with members
		// 0 and 1 excluded at delay 0 and member 2 at delay 10, member 2 gets delay 0. The list is
		// then replaced, so this check runs once.
		if(escalationData.delay > 0L && !escalationContext.exclusionStatusBeforeFirstDelay.isEmpty()) {
			if(
					escalationContext.exclusionStatusBeforeFirstDelay.stream()
					.reduce(true, (b1, b2) -> b1 && b2)
					) {
				escalationData.delay = 0L;
			}
			escalationContext.exclusionStatusBeforeFirstDelay = Collections.emptyList();
		}
		// A higher skipped type is applied only to a member whose delay ends up nonzero; otherwise
		// it waits for a later member.
		if(escalationContext.lastSkippedAndHighestType != null && escalationData.delay != 0) {
			if(compareTeamEscalationType(escalationContext.lastSkippedAndHighestType, escalationData.escalationType) > 0)
				escalationData.escalationType = escalationContext.lastSkippedAndHighestType;
			escalationContext.lastSkippedAndHighestType = null;
		}
		
		escalationData.escalationLevel = escalationContext.totalDelay + escalationData.delay;
		
		return escalationData;
	}
	/**
	 * Orders types by declaration ordinal, with null lowest; a positive result means type1 ranks
	 * higher.
	 */
	private static int compareTeamEscalationType(TeamEscalationType type1,
			TeamEscalationType type2) {
		if(type1 == type2)
			return 0;
		if(type1 == null)
			return -1;
		if(type2 == null)
			return 1;
		return type1.ordinal() - type2.ordinal();
	}	

}
