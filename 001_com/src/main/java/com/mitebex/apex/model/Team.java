package com.mitebex.apex.model;

import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.utility.TimeUnit;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

/**
 * Team interface.
 * 
 * The Team model object that is used to store Teams in the DB.
 * All Team objects should extend this interface
 *  
 * @see GroupableRecipient
 * @see ContactableTeam
 * @see TeamMembership
 * 
 */
public interface Team extends GroupableRecipient, ContactableTeam, AuditableModelObject, AuditServiceRevisionableChangeCaptureObject {

	/**
	 * Members in their stored order. Position indexes used by the move, remove and escalation
	 * methods refer to this list.
	 */
	List<TeamMembership> getMembers();
	/**
	 * Orders the given recipients and returns an int. The meaning of the return value is not
	 * defined here.
	 */
	int orderAvailableRecipients(List<GroupableRecipient> groups);
	
	/**
	 * @param members Members to set
	 */
	void setMembers(List<TeamMembership> members);
	
	/**
	 * @return List<TeamMembership>
	 */
	List<TeamMembership> getUnsortedMembers();
	
	/**
	 * @param members Members to set
	 */
	void setUnsortedMembers(List<TeamMembership> members);
	
	/**
	 * Get an iterator over this team's TeamMembers
	 */
	ListIterator<TeamMembership> getMemberIterator();
	
	/**
	 * Get the team members count
	 */
	int getMemberCount();

	/**
	 * Get all TeamMemberships for this team where the RecipientCategory is
	 * supported for round-robin, regardless of the team type.
	 */
	List<TeamMembership> getRoundRobinMembers();

	/**Remove a team member from a rotation by index
	 * @param index
	 */
	void removeRoundRobinMemberByIndex(int index);
	
	/**Remove multiple team members from a rotation by index
	 * @param indexes
	 */
	void removeRoundRobinMembersByIndex(Collection<String> indexes);

	/**
	 * All the move methods shift a member by its current zero-based position. Only moveTeamMember
	 * reports whether the move happened.
	 */
	void moveTeamMemberUp(int currentIndex);
	void moveTeamMemberDown(int currentIndex);
	void moveTeamMemberFirst(int currentIndex);
	void moveTeamMemberLast(int currentIndex);
	/**
	 * Returns false when the member was not moved.
	 */
	boolean moveTeamMember(int currentIndex, int newIndex);


	void addMember(GroupableRecipient member);

	/**
	 * @param members Groupable Recipients to add as Team Members
	 */
	void addMembers(Collection<GroupableRecipient> members);

	/**
	 * @param member Groupable Recipient to remove as Team Member
	 */
	void removeMember(GroupableRecipient member);
	
	/**
	 * @param index indexes of the Team Members to remove
	 */
	void removeMembers(Collection<String> index);
	
	/**
	 * Removes all members of a Person Type from a team without removing those of other types. 
	 */
	void removeAllPersonMembers();
	
	/**
	 * Removes all members of a Group Type from a team without removing those of other types. 
	 */
	void removeAllGroupMembers();
	
	/**
	 * Removes all members of a Device Type from a team without removing those of other types. 
	 */
	void removeAllDeviceMembers();
	
	/**
	 * Removes all members of a category
	 */
	void removeAllMembersOfType(RecipientCategory category);
	
	/**
	 * Removes all memebers of existing type and sets all the memebers as the type of first member 
	 * in the list.
	 * @param members Members to set
	 */
	void replaceAllMembersOfOneType(List<GroupableRecipient> members);
	
	/**
	 * Same replacement as the single-argument form, but with the category given explicitly instead
	 * of taken from the first member.
	 */
	void replaceAllMembersOfOneType(List<GroupableRecipient> members, RecipientCategory category);

	/**
	 * Returns <code>true</code> if the specified member exists in this team.
	 * Does not consider contained memberships. For that use hasMemberTraversed(GroupableRecipient member)
	 * 
	 * @param member the member to look for
	 * @return <code>true</code> if this team contains the specified member
	 * 
	 * @see #equals(Object)
	 */
	boolean hasMember(GroupableRecipient member);

	/**
	 * Returns true if passed object is a member of this team or any contained team.
	 * 
	 * Does not consider case of one contaiend team containing this owning team.
	 * 
	 * @param member group to look for
	 * @return true if object is a member of this team or any contained team.
	 */
	boolean hasMemberTraversed(GroupableRecipient member);
	
	/**
	 * Does this team contain members?
	 * @return <code>true</code> if this team contains members, otherwise <code>false</code>
	 */
	boolean hasTeamMembers();

	/**
	 * Returns a collection of all team members
	 *
	 * @warning the category member of the RecipientCategory given in the parameter represents the content's
	 * type, and not the container instance's. e.g.: RecipientCategory.DEVICE is a container, but can have both devices
	 * and teams inside of it. So .getMembersForCategory(RecipientCategory.DEVICE) will return all devices in the container,
	 * regardless of actual type (a team with the category RecipientCategory.DEVICE is still a device by definition, as a
	 * strict member of the RecipientCategory enum)
	 */
	List<GroupableRecipient> getMembersForCategory(RecipientCategory category);
	
	/**
	 * Returns a collection of all unique members for the specified category. This is necessary because
	 * the <code>RecipientCategory.DEVICE</code> category also includes teams and circular team
	 * references will cause contact references to be duplicated if the team is used several times
	 * within the current team. Note however that duplication within the team is permitted if there
	 * is no circular team reference.
	 *
	 * @param category
	 * The required category for all collected ModelObject references.
	 *
	 * @return
	 * Return the ModelObject references that are members of the current
	 * team for the specified category.
	 */
	Set<GroupableRecipient> getUniqueMembersForCategory(RecipientCategory category);

	/**
	 * Returns a collection of the member ids for this team
	 *
	 * @deprecated
	 */
	@Deprecated
    List<Long> getMemberIds();

	/**
	 * Return the description for the record
	 */
	String getDescription();
	
	/**
	 * Sets the Description for the record.
	 */
	void setDescription(String description);
	
	/**
	 * The team type decides which of the round-robin, basic, rotation and coverage checks is true.
	 */
	TeamType getType();
	void setType(TeamType type);
	

	/**
	 * Get the owning Group of this Team
	 */
	Group getOwner();
	
	/**
	 * Set the owning Group of this Team (if different)
	 */
	void setOwner(Group owner);

	/**
	 * Indication of whether the team is authorized to perform
	 * event escalations.
	 * 
	 * @return True if Team is an Escalation Team, otherwise False;
	 */
	boolean isEscalated();
	
	/**
	 * Set the indication of whether the team may be used as a "Response Group"
	 */
	void setEscalated(boolean isEscalated);
	
	/**
	 * Whenever sending a message to this team, we can add a flag that tells the service to notify all devices or just the highest priority device.
	 * @return true if group is allowed to be contacted simultaneously.
	 */
	boolean isAllowedDuplicates();

	/**
	 * Whenever sending a message to this team, we can add a flag that tells the service to notify all devices or just the highest priority device.
	 */
	void setAllowDuplicated(boolean allowDups);

	/**
	 * Teams flagged as invisible can only be directly contacted by other actual teams, not from people or other recipients.
	 */
	boolean isVisible();

	/**
	 * Teams flagged as invisible can only be directly contacted by other actual teams, not from people or other recipients.
	 */
	void setVisible(boolean visible);

  /**
   * Return the delay time for the team escalation at in minutes
   */
  String getDelayTimeForPosition(int index);
  
  /**
   * Return the escalation type for the team escalation at in minutes
   */
  String getEscalationTypeForPosition(int index);
  
  /**
   * Set the TeamEscalation specified at the index in the escalation list.
   * 
   * @par Set the escalation delay at position 1 to 5 minutes
   * @code
   *    Team team;
   *    ...
   *    team.setEscalationForPosition(new TeamEscalation(5), 1);
   * @endcode
   * 
   * @param escalation
   * The escalation to set
   * 
   * @param index
   * The zero-based index into the escalation list
   */
  void setEscalationForPosition(TeamEscalation escalation, int index);

  /**
   * Get the delay time for a member by summing up all the delays in the
   * Team's Escalation Schedule
   *
   * @param memberIndex
   * Index of member
   */
  String getCumulativeDelayForPosition(int memberIndex);
  
  /**
   * Returns the escalation schedule
   */
  String getEscalationSchedule();
  
  /**
   * The schedule is kept both as a string and as a list of TeamEscalation, so the two views must
   * agree.
   */
  void setEscalationSchedule(String escalationSchedule);

  /**
   * Each entry gives the delay and escalation type for one member position.
   */
  List<TeamEscalation> getEscalationList();
  void setEscalationList(List<TeamEscalation> escalationList);
  
  /**
   * Return the last team member contacted
   */
  int getLastContactedIndex();
  
  /**
   * Sets the last contact index for round-robins and escalation teams. This position will be used normally, except if 
   * the group is updated.
   * 
   * When groups are NOT updated, the lastContactIndex is to where we want to set the lastContactedIndex value . . . For escalations up
   * = (# members + 1) or -1 and down = 0. For Round Robins, we want to set this 1-behind the lastContactIndex. 
   * When the group is updated --- we are dependent on the lastContactedIndex value, so we make sure we update it properly.
   */
  void setLastContactedIndex(int index);  
  
  /**
   * Remove the group member at specified index from a team.
   * @param index
   */
  void removeMemberByIndex(int index);
  
  /**Remove multiple group members from a team by index
   * @param indexes
   */
  void removeMembersByIndex(Collection<String> indexes);
  
  /**
   * The types of teams are handled differently: 
   * - Basic teams will contact all members simultaneously at each tier of escalation
   * - Round Robin teams will contact one team member at a time- The next member will be contacted each time or when a team is contacted simultaneously
   * - Rotation teams will contact the next x people in the rotation list- there will be no last contact index involved. Instead, the rotation list will circulate as defined by the rotation interval. Only people in the rotation list will be contacted at each tier of escalation.
   * - Schedule groups can mix and match Basic and Round Robin. 
   */
  boolean isRoundRobin();
  /**
   * Contacts all members at the same time at each escalation tier.
   */
  boolean isBasic();
  /**
   * Contacts the next members in the rotation list. No last-contacted index is used; the list
   * moves on at each rotation interval.
   */
  boolean isRotation();
  /**
   * The next rotation is worked out from the coverage timeframe rather than from a fixed interval.
   */
  boolean isCoverageBased();

  /**
   * Rotation timing fields: the start date, the interval as a unit and value, and the direction
   * decide each next rotation date.
   */
  Date getLastRotated();
  void setLastRotated(Date lastRotated);
  Date getNextRotation();
  void setNextRotation(Date nextRotation);
  Date getRotationStart();
  void setRotationStart(Date rotationStart);
  TimeUnit getRotationIntervalUnits();
  void setRotationIntervalUnits(TimeUnit rotationIntervalUnits);
  /**
   * Boxed, so the interval value may be unset (null).
   */
  Integer getRotationIntervalValue();
  void setRotationIntervalValue(Integer rotationIntervalValue);
  RotationDirection getRotationDirection();
  void setRotationDirection(RotationDirection rotationDirection);

  CoverageTimeframe getRotationCoverage();
  void setRotationCoverage(CoverageTimeframe rotationCoverage);
  
  /**
   * Only members in this list are contacted on rotation teams.
   */
  List<TeamRotation> getInRotationList();
  void setInRotationList(List<TeamRotation> inRotationList);
  
  /**
   * Cleans up the in-rotation list so it matches the current members.
   */
  void sanitizeInRotationList();
  
  /**
   * Ensures the escalation schedule only includes common delays for getMembers
   */
  void sanitizeEscalationScheduleDelaysCommon();
  
  /**
   * Recomputes the next rotation date. The boolean overload decides whether the change is saved.
   */
  void updateNextRotation();

  /**
   * Both adjust methods only move the next rotation date. The time-based one applies to teams that
   * rotate on a time interval rather than on coverage.
   */
  void adjustNextRotation();

  void adjustTimeBasedNextRotation();

  /**
   * updates the next rotation based on the coverage time frame for coverage teams or next rotation for time based teams
   */
  void updateNextRotation(boolean shouldSaveChanges);
  
  /**
   * Moves the rotation on by one step. The overload works on the lists passed in rather than the
   * team's own lists.
   */
  void rotateTeam();

  /**
   * Works on the given in-rotation and member lists instead of the team's own.
   */
  void rotateTeam(List<TeamRotation> inRotation, List<TeamMembership> members);
  
  /**
   * Number of members currently in the rotation list.
   */
  int getInRotationCount();

  /**
   * calculates the number of rotations based on the coverage time frame for the team and the next rotation
   * @return number of rotations
   */
  int getNumRotations(Date nextRotation);
  
  /**
   * Calculates the correct current members list for a given date for Rotation Based. 
   * The team's current rotation will be calculated based on the escalation start, current rotation, and interval.
   * This, then be used to get the correct members list for that rotation
   *  
   */
  List<TeamMembership> getMembers(Date currDate);

  /**
   * Sets every escalation step to the given type.
   */
  void resetEscalationType(TeamEscalationType escalationTypeToSet);

  /**
   * When adding a member to rotation group, ensure that the team Escalation steps are non-zero delays.
   */
  void addMemberNonsanitizedRotation(GroupableRecipient member);
  

	/**
	 * Used when calculating next rotation, used to determine if changes
	 * have been saved and lists need to be reset. 
	 */	
	void setShiftRotationVersion(java.util.UUID uuid);
	/**
	 * Compared when computing the next rotation, to tell whether saved changes mean the lists must
	 * be reset.
	 */
	java.util.UUID getShiftRotationVersion();
  
  /**
   * This checks whether you can add any member to a group without causing
   * a circular dependency.
   */
   boolean isCircularDependencyToAdd(GroupableRecipient member);

   TeamTemplate getOrigTeamTemplate();

   void setOrigTeamTemplate(TeamTemplate origTeamTemplate);


}
