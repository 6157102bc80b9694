/*
 * Answers group-page queries by loading a group's undeleted coverages, or a team, through
 * Hibernate and then filtering, counting and paging them in memory. Every listing goes through
 * page, which keeps the full total and cuts one window out of the list. Team edits find the
 * member's position with indexOf, change the parallel escalation or rotation list at that
 * position, and save the whole team. Expiry is decided by isCoverageExpired against the current
 * time, so the active and expired lists split the same coverage set.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.ShiftOrTeam;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamMember;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.TeamRotation;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.server.group.CoverageSummaryDTO;
import com.quabelor.reb.server.group.MemberCoveragesDTO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Group and team queries of the group management pages: the coverages (shifts) of a group, active or expired, the
 * members of a team with their escalation and rotation, and the members of a group with the coverages they are in.
 */
public class GroupManagementDAOImpl extends GenericDAOImpl implements GroupManagementDAO {

	/**
	 * Only coverages whose deletedId is -1 are loaded; ordering by the lower-cased name sorts them
	 * case-insensitively.
	 */
	private static final String QUERY_COVERAGES_OF_GROUP =
			"from com.mitebex.apex.model.time.CoverageTimeframeImpl schedule"
			+ " where schedule.owner.id = :groupId and schedule.deletedId = -1 order by lower(schedule.name)";

	private static final String QUERY_TEAM = "from com.mitebex.apex.model.TeamImpl team where team.id = :teamId";

	private static final String QUERY_DELETE_COVERAGE_VACATION_REPLACEMENTS =
			"delete from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl replacement"
			+ " where replacement.coverage = :group and replacement.vacationer = :person";

	/**
	 * Coverages of the group that have not expired, and the one of id {@code includeCoverageId} (the caller's
	 * coverage) even when it has.
	 */
	@Override
	public BufferedResults<CoverageTimeframe> getActiveCoveragesByGroup(int startIndex, int maxResults, long groupId,
			long includeCoverageId, TimeZone timeZone) {
		// The include id keeps the caller's coverage in the list even after it ends; a value that
		// matches no coverage adds nothing.
		List<CoverageTimeframe> active = getCoverages(groupId).stream()
				.filter(coverage -> coverage.getId() == includeCoverageId || !isCoverageExpired(coverage, timeZone))
				.collect(Collectors.toList());
		return page(active, startIndex, maxResults);
	}

	@Override
	public BufferedResults<ShiftOrTeam> getExpiredCoveragesByGroup(int startIndex, int maxResults, long groupId,
			TimeZone timeZone) {
		List<ShiftOrTeam> expired = new ArrayList<>();
		for (CoverageTimeframe coverage : getCoverages(groupId)) {
			if (isCoverageExpired(coverage, timeZone)) {
				// Each expired coverage is wrapped and flagged, so the page holds ShiftOrTeam rows
				// rather than raw coverages.
				ShiftOrTeam shift = new ShiftOrTeam(coverage);
				shift.setExpired(true);
				expired.add(shift);
			}
		}
		return page(expired, startIndex, maxResults);
	}

	@Override
	public boolean doesGroupContainExpiredCoverages(long groupId, TimeZone timeZone) {
		return getCoverages(groupId).stream().anyMatch(coverage -> isCoverageExpired(coverage, timeZone));
	}

	@Override
	public int getActiveCoveragesCountByGroup(long groupId, TimeZone organizationTZ) {
		// Counts after loading every coverage of the group, not with a count query.
		return (int) getCoverages(groupId).stream().filter(coverage -> !isCoverageExpired(coverage, organizationTZ)).count();
	}

	/**
	 * The members of the team in their order (sequence from 0), each with its escalation, its rotation flag and the
	 * delay summed over the escalations up to it.
	 */
	@Override
	public BufferedResults<TeamMember> getTeamMembers(int startIndex, int maxCounter, long teamId) {
		Team team = getTeam(teamId);
		List<TeamMember> members = new ArrayList<>();
		if (team != null) {
			List<TeamEscalation> escalations = team.getEscalationList();
			List<TeamRotation> rotations = team.getInRotationList();
			// Running sum: with escalation delays 5, null and 10, the members get total delays 5,
			// 5 and 15, since a null delay adds 0.
			int totalDelay = 0;
			for (int i = 0; i < team.getMembers().size(); i++) {
				TeamMember member = new TeamMember();
				member.setSequence(i);
				member.setRecipient(team.getMembers().get(i).getRecipient());
				// The escalation and rotation lists may be shorter than the member list; a missing
				// entry means TeamEscalation.NONE and not in rotation.
				TeamEscalation escalation = escalations != null && i < escalations.size() ? escalations.get(i) : TeamEscalation.NONE;
				member.setEscalation(escalation);
				totalDelay += escalation.getDelay() == null ? 0 : escalation.getDelay();
				member.setTotalDelay(totalDelay);
				member.setInRotation(rotations != null && i < rotations.size() && Boolean.TRUE.equals(rotations.get(i).getInRotation()));
				members.add(member);
			}
		}
		return page(members, startIndex, maxCounter);
	}

	/**
	 * Whether the recipient is a member of the team (the caller passes the team's id first).
	 */
	@Override
	public boolean isRecipientInTeam(long teamId, long recipientId) {
		Team team = getTeam(teamId);
		// Memberships without a recipient never match, and a missing team gives false.
		return team != null && team.getMembers().stream()
				.anyMatch(membership -> membership.getRecipient() != null && membership.getRecipient().getId() == recipientId);
	}

	@Override
	public void removeTeamMember(long teamId, TeamMember teamMember) {
		Team team = getTeam(teamId);
		// indexOf returns -1 for a missing team or a member not found, and the method then changes
		// nothing.
		int index = indexOf(team, teamMember);
		if (index < 0) {
			return;
		}
		team.removeMemberByIndex(index);
		List<TeamRotation> rotations = team.getInRotationList();
		// The rotation entry at the same index goes too, so the rotation list stays aligned with
		// the members.
		if (rotations != null && index < rotations.size()) {
			rotations.remove(index);
		}
		saveOrUpdate(team);
	}

	@Override
	public void updateTeamMemberEscalation(long teamId, TeamMember teamMember) {
		Team team = getTeam(teamId);
		int index = indexOf(team, teamMember);
		if (index < 0) {
			return;
		}
		List<TeamEscalation> escalations = team.getEscalationList();
		// Pads the escalation list with zero-delay default entries so that set at index is in
		// range; with size 1 and index 3 it adds three entries, then replaces the last.
		while (escalations.size() <= index) {
			escalations.add(new TeamEscalation(0, TeamEscalation.DEFAULT_TYPE));
		}
		escalations.set(index, teamMember.getEscalation());
		saveOrUpdate(team);
	}

	@Override
	public void updateTeamMemberInRotation(long teamId, TeamMember teamMember) {
		Team team = getTeam(teamId);
		int index = indexOf(team, teamMember);
		if (index < 0) {
			return;
		}
		List<TeamRotation> rotations = team.getInRotationList();
		while (rotations.size() <= index) {
			rotations.add(new TeamRotation(false));
		}
		// A null flag on the member is stored as not in rotation.
		rotations.set(index, new TeamRotation(Boolean.TRUE.equals(teamMember.getInRotation())));
		saveOrUpdate(team);
	}

	@Override
	public void addTeamMemberToEnd(Team team, GroupableRecipient recipient) {
		team.addMember(recipient);
		List<TeamRotation> rotations = team.getInRotationList();
		if (rotations != null) {
			// A new member gets a false rotation entry so the list grows with the member list; a
			// null list is left null.
			while (rotations.size() < team.getMembers().size()) {
				rotations.add(new TeamRotation(false));
			}
		}
		saveOrUpdate(team);
	}

	/**
	 * The members of the group's coverages (each once, by target name in the order asked for), each with the coverages
	 * it is in.
	 */
	@Override
	public BufferedResults<MemberCoveragesDTO> getMemberCoverages(long groupId, int startIndex, int maxResults,
			boolean ascending, TimeZone timezone) {
		// A LinkedHashMap keyed by recipient id holds each member once, keeping first-seen order
		// until the sort below.
		Map<Long, MemberCoveragesDTO> members = new LinkedHashMap<>();
		for (CoverageTimeframe coverage : getCoverages(groupId)) {
			if (coverage.getWorkerTeam() == null) {
				continue;
			}
			for (TeamMembership membership : coverage.getWorkerTeam().getMembers()) {
				GroupableRecipient recipient = membership.getRecipient();
				if (recipient == null) {
					continue;
				}
				MemberCoveragesDTO member = members.computeIfAbsent(recipient.getId(), id -> {
					MemberCoveragesDTO dto = new MemberCoveragesDTO();
					dto.setMember(recipient);
					dto.setCoverages(new ArrayList<>());
					return dto;
				});
				// One summary is added per membership, so a recipient in three coverages gets
				// three entries.
				member.getCoverages().add(new CoverageSummaryDTO());
			}
		}
		// String.valueOf turns a null target name into the text null so the comparison does not
		// fail; reversed gives descending order.
		Comparator<MemberCoveragesDTO> byName = Comparator.comparing(member -> String.valueOf(member.getMember().getTargetName()),
				String.CASE_INSENSITIVE_ORDER);
		List<MemberCoveragesDTO> sorted = new ArrayList<>(members.values());
		sorted.sort(ascending ? byName : byName.reversed());
		return page(sorted, startIndex, maxResults);
	}

	@Override
	public int getMemberCount(long groupId) {
		// Counts distinct recipient ids over the teams of all coverages, the same set of members
		// that getMemberCoverages lists.
		return (int) getCoverages(groupId).stream()
				.filter(coverage -> coverage.getWorkerTeam() != null)
				.flatMap(coverage -> coverage.getWorkerTeam().getMembers().stream())
				.filter(membership -> membership.getRecipient() != null)
				.map(membership -> membership.getRecipient().getId())
				.distinct().count();
	}

	/**
	 * A coverage is expired when it ends (a single or holiday schedule, or a schedule with an end date) before now.
	 */
	@Override
	public boolean isCoverageExpired(CoverageTimeframe coverage, TimeZone timeZone) {
		Date end = coverage.getEndDate();
		// A coverage with no end date never expires.
		return end != null && end.before(new Date());
	}

	@Override
	public void deleteCoverageVacationReplacements(Group group, Person replacedMember) {
		// A bulk HQL delete runs straight against the database without loading the replacements
		// into the session.
		getSession().createQuery(QUERY_DELETE_COVERAGE_VACATION_REPLACEMENTS)
				.setParameter("group", group).setParameter("person", replacedMember).executeUpdate();
	}

	private List<CoverageTimeframe> getCoverages(long groupId) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_COVERAGES_OF_GROUP).setParameter("groupId", groupId));
	}

	private Team getTeam(long teamId) {
		// uniqueResult gives null for an unknown id, which the callers treat as no team.
		return (Team) getSession().createQuery(QUERY_TEAM).setParameter("teamId", teamId).uniqueResult();
	}

	/**
	 * The position of the member in the team: its sequence when the recipient stands there, else the recipient's first
	 * position; -1 when it is not a member.
	 */
	private static int indexOf(Team team, TeamMember teamMember) {
		if (team == null || teamMember.getRecipient() == null) {
			return -1;
		}
		List<TeamMembership> members = team.getMembers();
		long recipientId = teamMember.getRecipient().getId();
		int sequence = teamMember.getSequence();
		// The member's sequence is tried first so that, when a recipient appears twice, the
		// position the caller saw is the one changed; otherwise the first position holding that
		// recipient is used.
		if (sequence >= 0 && sequence < members.size() && members.get(sequence).getRecipient() != null
				&& members.get(sequence).getRecipient().getId() == recipientId) {
			return sequence;
		}
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getRecipient() != null && members.get(i).getRecipient().getId() == recipientId) {
				return i;
			}
		}
		return -1;
	}

	private static <T> BufferedResults<T> page(List<T> all, int startIndex, int maxResults) {
		BufferedResults<T> results = new BufferedResults<>();
		results.setStartIndex(startIndex);
		results.setBufferSize(maxResults);
		results.setTotalSize(all.size());
		// Clamps the start into 0..size, and a negative maxResults means all the rest; 25 items
		// with start 20 and max 10 give items 20 to 24, while the total stays 25.
		int from = Math.min(Math.max(startIndex, 0), all.size());
		int to = maxResults < 0 ? all.size() : Math.min(all.size(), from + maxResults);
		results.setResults(new ArrayList<>(all.subList(from, to)));
		return results;
	}
}
