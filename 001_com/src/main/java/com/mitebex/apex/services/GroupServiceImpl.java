package com.mitebex.apex.services;

import com.mitebex.apex.dao.CoveragePage;
import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.reports.ScenarioStatusSummaryPage;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.view.GroupService;
import com.quabelor.reb.client.group.GroupMemberExportDTO;
import com.quabelor.reb.client.group.GroupsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.GroupPerformanceReportFilter;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Groups (coverages) and their schedules over the group, schedule and date rule DAOs. Members that no caller in the
 * tree uses are not written: they throw.
 */
public class GroupServiceImpl implements GroupService {

	private static final String NOT_CALLED = "no caller in the tree";

	/**
	 * Name of the default repeating schedule, which covers the whole week.
	 */
	private static final String TWENTY_FOUR_SEVEN = "24x7";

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
	public Group addRecipientsToGroupFromScenario(long id, ScenarioStatusSummaryPage status, Collection<Recipient> recipients) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group addPersonsToGroup(long id, long page, long resultsPerPage, List<Person> members) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group addGroupFromScenario(Person user, Group group, String targetName, String scenarioName, Collection<Recipient> recipients) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group getCoverage(long groupId) {
		return groupDAO.getCoverage(groupId);
	}

	@Override
	public Group getCoverageByUuid(String uuid) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group getHydratedCoverage(long groupId) {
		throw new UnsupportedOperationException(NOT_CALLED);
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
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getGroupsOfMember(long id) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getGroupsInSite(Site site) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors, boolean addSupervisor) {
		// with addSupervisor the given supervisors join the group's; without, they replace them
		if (g.getSupervisors() == null) {
			g.setSupervisors(new HashSet<Person>());
		}
		if (!addSupervisor) {
			g.getSupervisors().retainAll(supervisors);
		}
		g.getSupervisors().addAll(supervisors);
		return saveOrUpdateGroup(g);
	}

	@Override
	public Group saveOrUpdateGroup(Group g) {
		groupDAO.saveOrUpdate(g);
		groupDAO.persistCoverage(g);
		return g;
	}

	@Override
	public void persistGroup(Group g) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public DateRule saveOrUpdateRule(DateRule rule) {
		dateRuleDAO.saveOrUpdate(rule);
		return rule;
	}

	@Override
	public Set<GroupableRecipient> getWorkersForCategory(String categoryId, RecipientCategory category) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void saveOrUpdateWorkers(Long groupId, List<GroupableRecipient> workers) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void copyExistingGroupTeam(Long existingGroupId, Team toTeam) {
		// the caller passes the id of the schedule that gets a copy of the team as its worker team
		CoverageTimeframe schedule = scheduleDAO.getSchedule(existingGroupId);
		Team copy = new TeamImpl(toTeam);
		copy.setSubTargetName(schedule.getName());
		schedule.setWorkerTeam(copy);
	}

	@Override
	public Group createCoverage(Person owner) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void deleteCoverage(long gid) {
		groupDAO.deleteCoverage(groupDAO.getCoverage(gid));
	}

	@Override
	public void deleteCoverage(Collection<String> uuids) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void deleteSchedule(long id) {
		scheduleDAO.removeSchedule(scheduleDAO.getSchedule(id));
	}

	@Override
	public void deleteSchedule(CoverageTimeframe schedule) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe getSchedule(long scheduleId) {
		return scheduleDAO.getSchedule(scheduleId);
	}

	@Override
	public CoverageTimeframe getScheduleByName(String scheduleName) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe getScheduleByNameCaseInsensitive(String name) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe getScheduleInOrgByName(String scheduleName, long orgId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<CoverageTimeframe> getSchedulesByTeam(Team team) {
		return groupDAO.getSchedulesByTeam(team);
	}

	@Override
	public Collection<CoverageTimeframe> getActiveSchedulesByTeam(Team team, TimeZone tz) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getSchedulesCountByTeam(Team team) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<CoverageTimeframe> getRecurringSchedulesByGroup(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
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
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void persistCoverage(CoverageTimeframe schedule) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public DateRange buildDateRange(String startDateString, String endDateString, String startTimeString) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Date buildDate(String dateString, OrgTimeZone timezone) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Date buildDate(String dateString, Long time, OrgTimeZone startOrgTimeZone) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public RepeatingPattern createTwentyFourSevenRecurringRule(TimeZone timezone, Calendar startDate) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Calendar createCalendarFromEpoch(TimeZone tz) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe createSingleSchedule(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe createRepeatingSchedule(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe createDefaultRepeatingSchedule(Group group) {
		// a repeating schedule covering the whole week, in the group's time zone, with no team yet
		CoverageTimeframeImpl schedule = new CoverageTimeframeImpl();
		schedule.setName(group.getNextAvailiableCoverageName(TWENTY_FOUR_SEVEN));
		schedule.setTimeZone(group.getTimezone());
		RepeatingPattern pattern = new RepeatingPattern();
		pattern.initializeAsTwentyFourSeven(group.getTimezone() == null ? null : group.getTimezone().getTimeZone());
		schedule.addIncludeRule(pattern);
		schedule.setOwner(group);
		schedule.setGroupUuid(group.getUUID());
		schedule.setOrgUuid(group.getOrganization().getCustomerId());
		group.addSchedule(schedule);
		return schedule;
	}

	@Override
	public CoverageTimeframe getDefaultSchedule(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public boolean isDefaultSchedule(CoverageTimeframe schedule) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoverageTimeframe setTwentyFourSevenSchedule(Group group) {
		return createDefaultRepeatingSchedule(group);
	}

	@Override
	public DateRule createGroupDefaultRepeatingRule(TimeZone timezone) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public DateRule createRepeatingRule() {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public DateRule getRule(long id) {
		throw new UnsupportedOperationException(NOT_CALLED);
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
	public CoverageTimeframe updateSchedule(DateRule rule, CoverageTimeframe ctf, String scheduleName) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getSupervisedCoverages(Person supervisor) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person from) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void saveOrUpdateCoverageVacationReplacement(CoverageVacationReplacement cvr) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void setScheduleTeam(long coverageId, long targetTeamUuid) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void setScheduleTeam(CoverageTimeframe scheduleFrom, Team targetTeam) {
		throw new UnsupportedOperationException(NOT_CALLED);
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
	public void deleteCoverageObserver(long recipientId, long groupId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void deleteCoverageSupervisor(long recipientId, long groupId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public boolean deleteCoverageSupervisors(long coverageId, Set<String> excludeSupervisorsUuids, Person remover) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getSystemActiveGroupCount() {
		return groupDAO.getSystemActiveGroupCount();
	}

	@Override
	public int getNumberOfCoverages(Person from) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getNumberOfCoverages(Person from, Organization organization) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getCoveragesForUser(Person user) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getCoveragesForUser(Person user, String sourceId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getCoveragesForUserAndOrg(Person user, Organization org) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public CoveragePage getPageOfCoverages(Person searcher, Organization org, SearchCriteria criteria, Collection<String> uuids, boolean getDisabled, boolean hidden, int currentPage, int resultsPerPage, Comparator<Group> groupOrder, String orderType) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int countWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude, int maxResults) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public BufferedResults<Group> findGroups(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupsFilter filter) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<Group> getGroups(List<Long> groupIds) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<Group> getGroupsByUuids(Collection<UUID> uuids) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public BufferedResults<PerformanceReportDTO> generateGroupPerformanceReport(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupPerformanceReportFilter filter) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int findGroupsCount(Person user, GroupsFilter groupsFilter) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public boolean isOwnedTeamsEmpty(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public DeviceTimeframe getDeviceTimeframeByNameAndDevice(String primary, Device d) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public RepeatingPattern getRepeatingPattern(long ruleId) {
		return dateRuleDAO.getRepeatingPattern(ruleId);
	}

	@Override
	public CoverageTimeframe createDefaultHolidaySchedule(Group group) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public boolean checkIfHolidaySchedulesExists(long groupId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getMaximumWhosOnDutyResults() {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getActiveGroupCountByOrg(Organization organization) {
		return groupDAO.getActiveGroupCountByOrg(organization);
	}

	@Override
	public Map<Long, Long> getActiveGroupCounts() {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void delinkOneTimeExclusions(CoverageTimeframe coverage) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<Group> filterCoverages(Organization organization, String name, String owner, String team, String site, String status) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public int getGroupMemberForExportCount(long id) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void loadGroupMembersForExport(long groupId, int page, int resultsPerPage, GroupMemberExportDTO currentCoverage, Person searcher, List<Long> supervisors, boolean useRotationMembers) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<RecipientDescription> findNonRecursiveGroups(long coverageId, Person searcher, String query, int resultsPerPage) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public long removeStaleShifts(long units, int timeUnit) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Group getGroupToCreateSchedule(Organization organization, long innerListId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}
}
