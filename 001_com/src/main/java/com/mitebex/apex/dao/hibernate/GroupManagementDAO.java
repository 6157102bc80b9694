/*
 * Declares group-management data operations: paged coverage queries returning BufferedResults
 * windows set by a start index and a maximum count, team member reads and updates, member counts,
 * coverage expiry checks that take a TimeZone, and removal of coverage vacation replacements.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.ShiftOrTeam;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMember;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.group.MemberCoveragesDTO;

import java.util.TimeZone;

public interface GroupManagementDAO {

	public BufferedResults<CoverageTimeframe> getActiveCoveragesByGroup(
			int startIndex, 
			int maxResults, 
			long groupId, 
			long coverageDuration, 
			TimeZone timeZone);

	public BufferedResults<ShiftOrTeam> getExpiredCoveragesByGroup(
			int startIndex, 
			int maxResults,
			long groupId,
			TimeZone timeZone);

	public boolean doesGroupContainExpiredCoverages(
			long groupId,
			TimeZone timeZone);

	/**
	 * Takes an organization id and the organization's time zone, unlike the surrounding methods,
	 * which take a group id.
	 */
	public int getActiveCoveragesCountByGroup(
			long organizationId,
			TimeZone organizationTZ);

	/**
	 * Pages team members by a start index and a maximum count for the given group.
	 */
	public BufferedResults<TeamMember> getTeamMembers(int startIndex, int maxCounter, long theGroupId);

	public boolean isRecipientInTeam(long recipientId, long groupId);

	public void removeTeamMember(long gid, TeamMember teamMember);

	public void updateTeamMemberEscalation(long gid, TeamMember teamMember);

	public void updateTeamMemberInRotation(long gid, TeamMember teamMember);

	public void addTeamMemberToEnd(Team team, GroupableRecipient recipient);

	/**
	 * Unlike the other paged methods, this one takes the group id first, and a flag decides
	 * whether deleted or expired shifts are included.
	 */
	public BufferedResults<MemberCoveragesDTO> getMemberCoverages(	long groupId, 
																	int startIndex, 
																	int maxResults, 
																	boolean includeDeletedOrExpiredShifts, 
																	TimeZone timezone);

	public int getMemberCount(long groupId);	

	public boolean isCoverageExpired(CoverageTimeframe coverage, TimeZone timeZone);

	public void deleteCoverageVacationReplacements(Group group, Person replacedMember);

}
