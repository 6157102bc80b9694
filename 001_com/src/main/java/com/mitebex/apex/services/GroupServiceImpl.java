/*
 * Manages groups (coverages), their schedules and their date rules, handing most calls to the
 * group, schedule or date rule DAO, which must be injected through the setters before use. A few
 * methods do work of their own first: merging supervisors before a save, parsing uuid strings for
 * a batch lookup, copying a team onto a schedule, and building a whole-week repeating schedule
 * tied to its group. A group save runs two DAO steps in a fixed order, saveOrUpdate then
 * persistCoverage, while several schedule and team changes here only alter objects in memory and
 * call no save.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.view.GroupService;
import com.quabelor.reb.client.group.GroupsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.GroupPerformanceReportFilter;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Groups (coverages) and their schedules over the group, schedule and date rule DAOs; most members hand on to the DAO
 * method of the same purpose.
 */
public class GroupServiceImpl implements GroupService {

	/**
	 * Name of the default repeating schedule, which covers the whole week.
	 */
	private static final String TWENTY_FOUR_SEVEN = "24x7";

	/**
	 * Injected DAOs, null until their setters run; any method that reaches an unset one throws a
	 * NullPointerException.
	 */
	private GroupDAO groupDAO;
	private ScheduleDAO scheduleDAO;
	private DateRuleDAO dateRuleDAO;

	public void setGroupDAO(GroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}

	public void setScheduleDAO(ScheduleDAO scheduleDAO) {
		this.scheduleDAO = scheduleDAO;
	}

	public void setDateRuleDAO(DateRuleDAO dateRuleDAO) {
		this.dateRuleDAO = dateRuleDAO;
	}

	@Override
	public Group getCoverage(long groupId) {
		return groupDAO.getCoverage(groupId);
	}

	@Override
	public Group getCoverageByUuid(String uuid) {
		return groupDAO.getCoverageByUuid(uuid);
	}

	@Override
	public Group getCoverageByTargetName(Organization organization, String targetName) {
		return groupDAO.getCoverageByTargetName(organization, targetName);
	}

	@Override
	public Group getCoverageByOrgName(long orgID, String targetName) {
		return groupDAO.getCoverageByOrgName(orgID, targetName);
	}

	@Override
	public CoverageTimeframeImpl getScheduleByOrgName(long orgID, String scheduleName) {
		return groupDAO.getScheduleByOrgName(orgID, scheduleName);
	}

	@Override
	public Collection<Long> getAllCoverageIDsInOrg(long orgId) {
		return groupDAO.getAllCoverageIDsInOrg(orgId);
	}

	@Override
	public Collection<Long> getAllScheduleIDsInOrg(long orgId) {
		return groupDAO.getAllScheduleIDsInOrg(orgId);
	}

	@Override
	public Collection<Long> getAllRecurringScheduleIDsInOrg(long orgId) {
		return groupDAO.getAllRecurringScheduleIDsInOrg(orgId);
	}

	@Override
	public Collection<Long> getAllHolidayScheduleIDsInOrg(long orgId) {
		return groupDAO.getAllHolidayScheduleIDsInOrg(orgId);
	}

	@Override
	public Collection<Long> getAllOneTimeScheduleIDsInOrg(long orgId) {
		return groupDAO.getAllOneTimeScheduleIDsInOrg(orgId);
	}

	@Override
	public Collection<Long> getAllDeviceTimeframeRuleIDsInOrg(long orgId) {
		return dateRuleDAO.getAllDeviceTimeframeRuleIDsInOrg(orgId);
	}

	@Override
	public List<Group> getCoverages(List<String> uuids) {
		// Every string is parsed before the DAO is called, so one malformed uuid makes
		// UUID.fromString throw IllegalArgumentException and no lookup happens; an empty list
		// passes an empty id list on.
		List<UUID> ids = new ArrayList<>();
		for (String uuid : uuids) {
			ids.add(UUID.fromString(uuid));
		}
		return groupDAO.getGroupsByUuids(ids);
	}

	@Override
	public Collection<Group> getGroupsInSite(Site site) {
		return groupDAO.getGroupsInSite(site);
	}

	@Override
	public Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors) {
		return saveOrUpdateWithSupervisors(g, supervisors, false);
	}

	@Override
	public Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors, boolean addSupervisor) {
		// with addSupervisor the given supervisors join the group's; without, they replace them
		if (g.getSupervisors() == null) {
			// A group with no supervisor collection gets an empty HashSet, so the retainAll and
			// addAll below have something to work on.
			g.setSupervisors(new HashSet<Person>());
		}
		// For a set holding A and B and supervisors B and C, replace mode keeps B through
		// retainAll and then adds C, giving B and C; add mode skips retainAll and gives A, B and
		// C. The collection instance is changed in place, not swapped.
		if (!addSupervisor) {
			g.getSupervisors().retainAll(supervisors);
		}
		g.getSupervisors().addAll(supervisors);
		// Goes through saveOrUpdateGroup so both DAO steps run on the merged supervisors.
		return saveOrUpdateGroup(g);
	}

	@Override
	public Group saveOrUpdateGroup(Group g) {
		// saveOrUpdate comes before persistCoverage; the group passed in is the one returned, not
		// an object from the DAO.
		groupDAO.saveOrUpdate(g);
		groupDAO.persistCoverage(g);
		return g;
	}

	@Override
	public void persistGroup(Group g) {
		// Runs only the second of the two steps that saveOrUpdateGroup runs.
		groupDAO.persistCoverage(g);
	}

	@Override
	public DateRule saveOrUpdateRule(DateRule rule) {
		dateRuleDAO.saveOrUpdate(rule);
		return rule;
	}

	@Override
	public void copyExistingGroupTeam(Long existingGroupId, Team toTeam) {
		// the caller passes the id of the schedule that gets a copy of the team as its worker team
		CoverageTimeframe schedule = scheduleDAO.getSchedule(existingGroupId);
		// The copy is built from toTeam and takes the schedule's name as its sub target name; if
		// the DAO yields no schedule, getName throws.
		Team copy = new TeamImpl(toTeam);
		copy.setSubTargetName(schedule.getName());
		// Replaces the schedule's worker team in memory only; this method calls no save, so making
		// it last is left to the caller.
		schedule.setWorkerTeam(copy);
	}

	@Override
	public void deleteCoverage(long gid) {
		// Loads the group by id first because the DAO deletes by entity.
		groupDAO.deleteCoverage(groupDAO.getCoverage(gid));
	}

	@Override
	public void deleteCoverage(Collection<String> uuids) {
		// Each uuid is looked up and deleted in its own DAO call, in the collection's order; if
		// one fails, the ones before it have already been handed to the DAO.
		for (String uuid : uuids) {
			groupDAO.deleteCoverage(groupDAO.getCoverageByUuid(uuid));
		}
	}

	@Override
	public void deleteSchedule(long id) {
		// Same look-up-then-remove pattern as deleteCoverage, through the schedule DAO.
		scheduleDAO.removeSchedule(scheduleDAO.getSchedule(id));
	}

	@Override
	public void deleteSchedule(CoverageTimeframe schedule) {
		scheduleDAO.removeSchedule(schedule);
	}

	@Override
	public CoverageTimeframe getSchedule(long scheduleId) {
		return scheduleDAO.getSchedule(scheduleId);
	}

	@Override
	public CoverageTimeframe getScheduleByName(String scheduleName) {
		return scheduleDAO.getScheduleByName(scheduleName);
	}

	@Override
	public CoverageTimeframe getScheduleByNameCaseInsensitive(String name) {
		return scheduleDAO.getScheduleByCaseInsensitiveName(name);
	}

	@Override
	public CoverageTimeframe getScheduleInOrgByName(String scheduleName, long orgId) {
		return scheduleDAO.getScheduleInOrgByName(scheduleName, orgId);
	}

	@Override
	public Collection<CoverageTimeframe> getSchedulesByTeam(Team team) {
		return groupDAO.getSchedulesByTeam(team);
	}

	@Override
	public Collection<CoverageTimeframe> getActiveSchedulesByTeam(Team team, TimeZone tz) {
		return groupDAO.getActiveSchedulesByTeam(team, tz);
	}

	@Override
	public int getSchedulesCountByTeam(Team team) {
		return groupDAO.getCoverageCountByTeam(team);
	}

	@Override
	public CoverageTimeframe saveOrUpdateSchedule(CoverageTimeframe ctf) {
		scheduleDAO.saveOrUpdate(ctf);
		return ctf;
	}

	@Override
	public CoverageTimeframe attachCoverage(CoverageTimeframe coverageOnLevel) {
		return scheduleDAO.attachCoverage(coverageOnLevel);
	}

	@Override
	public Group attachGroup(Group group) {
		return groupDAO.attachCoverage(group);
	}

	@Override
	public void persistCoverage(CoverageTimeframe schedule) {
		scheduleDAO.persistCoverage(schedule);
	}

	@Override
	public CoverageTimeframe createDefaultRepeatingSchedule(Group group) {
		// a repeating schedule covering the whole week, in the group's time zone, with no team yet
		CoverageTimeframeImpl schedule = new CoverageTimeframeImpl();
		// The name starts from "24x7" and is chosen by the group among its existing schedule
		// names.
		schedule.setName(group.getNextAvailiableCoverageName(TWENTY_FOUR_SEVEN));
		// The schedule keeps the group's time zone object, which may be null.
		schedule.setTimeZone(group.getTimezone());
		RepeatingPattern pattern = new RepeatingPattern();
		// The ternary keeps a null group time zone from throwing here; the pattern then gets null
		// instead of the inner time zone value.
		pattern.initializeAsTwentyFourSeven(group.getTimezone() == null ? null : group.getTimezone().getTimeZone());
		// The whole-week pattern is the schedule's only include rule.
		schedule.addIncludeRule(pattern);
		// Owner, group uuid and org uuid tie the schedule to its group, and addSchedule ties the
		// group back to it. The group must have an organization or getCustomerId is reached
		// through null. Nothing is saved here, so the caller must persist the group or schedule.
		schedule.setOwner(group);
		schedule.setGroupUuid(group.getUUID());
		schedule.setOrgUuid(group.getOrganization().getCustomerId());
		group.addSchedule(schedule);
		return schedule;
	}

	@Override
	public CoverageTimeframe setTwentyFourSevenSchedule(Group group) {
		// Builds the default schedule through the same path, so each call adds another schedule
		// through addSchedule.
		return createDefaultRepeatingSchedule(group);
	}

	@Override
	public DateRule getRule(long id) {
		return dateRuleDAO.getRule(id);
	}

	@Override
	public RepeatingPattern getRepeatingPatternByExternalKey(String sourceId, long orgId) {
		return dateRuleDAO.getRepeatingPatternByExternalKey(sourceId, orgId);
	}

	@Override
	public void updateExistingCoverageNames(long orgID, String oldTeamName) {
		groupDAO.updateExistingCoverageNames(orgID, oldTeamName);
	}

	@Override
	public Collection<Group> getSupervisedCoverages(Person supervisor) {
		return groupDAO.getSupervisedCoverages(supervisor);
	}

	@Override
	public Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person from) {
		return groupDAO.getCoverageVacationReplacements(from);
	}

	@Override
	public void saveOrUpdateCoverageVacationReplacement(CoverageVacationReplacement cvr) {
		groupDAO.saveOrUpdateCoverageVacation(cvr);
	}

	@Override
	public boolean checkIfScheduleNameExists(String sourceId, Long organizationId, Long excludeId) {
		return groupDAO.checkIfScheduleNameExists(sourceId, organizationId, excludeId);
	}

	@Override
	public boolean checkIfTargetNameExistsForOrg(String targetName, long organizationId, long groupId) {
		return groupDAO.checkIfTargetNameExistsForOrg(targetName, organizationId, groupId);
	}

	@Override
	public int getSystemActiveGroupCount() {
		return groupDAO.getSystemActiveGroupCount();
	}

	@Override
	public int countWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude) {
		return groupDAO.countWithMatchingTerm(searcher, filter, coverageIdToExclude);
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude, int maxResults) {
		return groupDAO.findWithMatchingTerm(searcher, filter, coverageIdToExclude, maxResults);
	}

	@Override
	public BufferedResults<Group> findGroups(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupsFilter filter) {
		return groupDAO.findGroups(start, limit, sortableField, sortAsc, user, filter);
	}

	@Override
	public List<Group> getGroups(List<Long> groupIds) {
		return groupDAO.getGroups(groupIds);
	}

	@Override
	public List<Group> getGroupsByUuids(Collection<UUID> uuids) {
		return groupDAO.getGroupsByUuids(uuids);
	}

	@Override
	public BufferedResults<PerformanceReportDTO> generateGroupPerformanceReport(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupPerformanceReportFilter filter) {
		return groupDAO.generateGroupPerformanceReport(start, limit, sortableField, sortAsc, user, filter);
	}

	@Override
	public int findGroupsCount(Person user, GroupsFilter groupsFilter) {
		return groupDAO.findGroupsCount(user, groupsFilter);
	}

	@Override
	public boolean isOwnedTeamsEmpty(Group group) {
		return groupDAO.isOwnedTeamsEmpty(group);
	}

	@Override
	public DeviceTimeframe getDeviceTimeframeByNameAndDevice(String primary, Device d) {
		return dateRuleDAO.getDeviceTimeframeByNameAndDevice(primary, d);
	}

	@Override
	public RepeatingPattern getRepeatingPattern(long ruleId) {
		return dateRuleDAO.getRepeatingPattern(ruleId);
	}

	@Override
	public boolean checkIfHolidaySchedulesExists(long groupId) {
		return groupDAO.checkIfHolidaySchedulesExists(groupId);
	}

	@Override
	public int getActiveGroupCountByOrg(Organization organization) {
		return groupDAO.getActiveGroupCountByOrg(organization);
	}

	@Override
	public Map<Long, Long> getActiveGroupCounts() {
		return groupDAO.getActiveGroupCounts();
	}

	@Override
	public int getGroupMemberForExportCount(long id) {
		return groupDAO.getGroupMemberForExportCount(id);
	}

}
