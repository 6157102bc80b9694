/*
 * Declares a reusable team definition with an owner, a description, an ordered list of groupable
 * recipients, an escalation schedule and a list of escalation entries, which copyToTeam writes
 * onto a given Team. Members can be reached by identity, by category or by list index. The move,
 * remove-by-index and per-position methods take positions in that list.
 */
package com.mitebex.apex.model;

import java.util.Collection;
import java.util.List;

public interface TeamTemplate extends AuditableModelObject
{
	/**
	 * Escalation type value "None"; because it is a String, compare it with equals rather than ==.
	 */
	public static final String ESCALATION_TYPE_NONE = "None";

	/**
	 * Copies all values from this TeamTemplate to the given team.
	 * 
	 * @param team - A Team to be populated with this TeamTemplate's values.
	 */
	public void copyToTeam(Team team);

	void replaceAllMembersOfOneType(List<GroupableRecipient> newMembers);

	void replaceAllMembersOfOneType(List<GroupableRecipient> newMembers, RecipientCategory category);

	List<GroupableRecipient> getMembers();

	void setMembers(List<GroupableRecipient> members);

	void addMember(GroupableRecipient member);

	void removeMember(GroupableRecipient member);

	boolean hasMember(GroupableRecipient member);

	boolean hasMemberTraversed(GroupableRecipient member);

	void moveTeamMemberUp(int idx);

	void moveTeamMemberDown(int idx);

	void moveTeamMemberFirst(int idx);

	void moveTeamMemberLast(int idx);

	List<GroupableRecipient> getMembersForCategory(RecipientCategory category);

	Person getOwner();

	void setOwner(Person owner);

	String getDescription();

	void setDescription(String description);

	String getEscalationSchedule();

	boolean hasEscalationSchedule();

	void setEscalationSchedule(String s);

	List<TeamEscalation> getEscalationList();

	void setEscalationList(List<TeamEscalation> l);

	String getDelayTimeForMember(GroupableRecipient member);

	String getDelayTimeForPosition(int pos);

	/**
	 * Returns the escalation type as a String, so it can be compared against ESCALATION_TYPE_NONE.
	 */
	String getEscalationTypeForPosition(int pos);

	String getCumulativeDelayForPosition(int pos);

	boolean isUseEmergencyDevice();

	void setUseEmergencyDevice(boolean useEmergencyDevice);
	
	long getId();

	void setId(long id);
	
	String getName();

	void setName(String name);

	String getDisplayName();
	
	void setDisplayName(String displayName);

	void removeMemberByIndex(int idx);

	/**
	 * Takes the indexes as strings in a Collection, unlike removeMemberByIndex, which takes a
	 * single int.
	 */
	void removeMembersByIndex(Collection<String> arr);
}
