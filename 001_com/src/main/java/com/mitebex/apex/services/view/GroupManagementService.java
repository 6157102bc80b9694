/*
 * Declares the contract for group management: coverages, team members and their order,
 * supervisors, member lookups, coverage overrides, and shift occurrence deletion and its reversal.
 * It has no state and no method bodies. Team-level methods mostly take a long coverage id, and
 * group-level ones a long group id.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.dao.hibernate.GroupMembersDAOImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.ShiftOrTeam;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMember;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.group.MemberCoveragesDTO;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface GroupManagementService
{
	/**
	 * This is the first of several paged methods that take a page number and size and return
	 * BufferedResults. Here the coverage list also depends on a java.util.TimeZone.
	 */
	public BufferedResults<CoverageTimeframe> getCoverages(int pageNumber, int pageSize, long teamId, long coverageIdSource, TimeZone tz);

	public BufferedResults<ShiftOrTeam> getExpiredCoverages(int pageNumber, int pageSize, long coverageIdSource, TimeZone tz);

	/**
	 * The return type is a boxed Boolean, so if an implementation returns null, unboxing it into a
	 * boolean throws NullPointerException.
	 */
	public Boolean getExpiredCoveragesExist(long coverageIdSource, TimeZone tz);

	int getActiveCoverageCount(long groupId, TimeZone tz);

	public BufferedResults<TeamMember> getTeamMembers(int pageNumber, int pageSize, long coverageId);

	/**
	 * Replaces the team's members from a full list. addTeamMemberToEnd and removeTeamMember below
	 * change one member at a time.
	 */
	public void saveTeam(long coverageId, List<TeamMember> teamMembers);

	public void addTeamMemberToEnd(long coverageId, GroupableRecipient teamMember);

	public void removeTeamMember(long coverageId, TeamMember member);

	public void updateGroupRestrictionsForBCM(Organization org);

	public boolean isRecipientInTeam(long coverageId, Recipient newRecipient);

	public void saveCoverage(CoverageTimeframe CoverageTimeframe, Team team, List<TeamMember> tmList);

	public void saveCoverageName(long coverageId, String name);

	public Group saveOrUpdateGroup(Group group, Person supervisor);

	/**
	 * Takes the group id, a collection of supervisors, and a separate single Person.
	 */
	public void saveGroupSupervisors(long userGroupId, Collection<Person> supervisors, Person supervision);

	/**
	 * Save the team name and description, without updating anything else.
	 */
	void saveTeamNameAndDescription(long coverageId, String name, String description);

	/**
	 * Update a team member's escalation numbers and repeats.
	 */
	void updateTeamMemberEscalation(long coverageId, TeamMember teamMember);

	/**
	 * Update a team member's rotation pattern.
	 */
	void updateTeamMemberInRotation(long coverageId, TeamMember teamMember);
	
	/**
	 * Pages member coverages by organization, with an ascending flag and a time zone.
	 */
	BufferedResults<MemberCoveragesDTO> getMemberCoverages(long orgIdSource, int pageNumber, int pageSize, boolean ascending, TimeZone tz);
	
	int getMemberCount(long MemberId);

	void addCoverage(long teamId, long coverageId);

	void removeCoverage(long teamId, long coverageId);

	void removeFromGroup(long groupId, long personId);

	/**
	 * Shares the expandId string parameter with cancelGroupRecepientExpand, whose Boolean return
	 * can also be null.
	 */
	List<GroupMembersDAOImpl.RetrievedGroupMember> getGroupMemberList(long groupId, String expandId);

	Boolean cancelGroupRecepientExpand(String expandId);

	/**
	 * Create a coverage override for this group.
	 */
	public void createReplacement(long groupId, Date startDate, Date endDate, Date startTime, Date endTime);

	/**
	 * Remove a coverage override for this group (and date, if necessary)
	 */
	public boolean removeReplacement(long groupId, Date startDate, Date endDate);
	/**
	 * Update a coverage override for this group.
	 */
	public void updateReplacement(long groupId, long coverageIdSource, Date startDate, Date endDate);

	/**
	 * Takes start and end dates for an occurrence, a wasRecurring flag and the shift's Id.
	 * revertShiftOccurrenceDeletion takes the group id and two dates, and
	 * revertAllShiftOccurrenceDeletions takes only the group id.
	 */
	public void removeShiftOccurrence(long groupId, Date recurringOccurrenceMillis, Date recurringEndOccurenceMillis,
			boolean wasRecurring, Id shiftId);

	public void revertShiftOccurrenceDeletion(long groupId, Date occurence, Date occurenceEndDate);

	public void revertAllShiftOccurrenceDeletions(long groupId);

	String getAvailableTeamNameFromCoverageName(Group group, String name);

	/**
	 * The timeZone parameter is written fully qualified because java.util.TimeZone is already
	 * imported under the simple name. CloneNotSupportedException is checked, so callers must
	 * handle it.
	 */
	CoverageTimeframe copyShiftOrTeam(ShiftOrTeam existing, String name, String description, String abbreviation,
			com.mitebex.apex.model.location.TimeZone timeZone) throws CloneNotSupportedException;
}
