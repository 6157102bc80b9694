package com.mitebex.apex.services.view;

import com.mitebex.apex.dao.CoveragePage;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service for coverages (groups), their schedules, rules, supervisors and members; callers work
 * through this interface, so every signature change reaches all implementations.
 */
public interface GroupService {

    Group addRecipientsToGroupFromScenario(long id, ScenarioStatusSummaryPage status,
            Collection<Recipient> recipients);

    Group addPersonsToGroup(long id, long page, long resultsPerPage,
            List<Person> members);

    Group addGroupFromScenario(Person user, Group group, String targetName, String scenarioName,
            Collection<Recipient> recipients);

	Group getCoverage(long groupId);
	
	Group getCoverageByUuid(String uuid);

    Group getHydratedCoverage(long groupId);
	
	Group getCoverageByTargetName(Organization organization, String targetName);

    Group getCoverageByOrgName(long orgID, String targetName);

    CoverageTimeframeImpl getScheduleByOrgName(long orgID, String scheduleName);

    Collection<Long> getAllCoverageIDsInOrg(long orgId);

    Collection<Long> getAllScheduleIDsInOrg(long orgId);

    Collection<Long> getAllRecurringScheduleIDsInOrg(long orgId);

    Collection<Long> getAllHolidayScheduleIDsInOrg(long orgId);

    Collection<Long> getAllOneTimeScheduleIDsInOrg(long orgId);

    Collection<Long> getAllDeviceTimeframeRuleIDsInOrg(long orgId);

    List<Group> getCoverages(List<String> uuids);
	
	Collection<Group> getGroupsOfMember(long id);

	Collection<Group> getGroupsInSite(Site site);
	
		/**
		 * Kept only for existing callers; the overload with addSupervisor is the fuller form of
		 * the same operation.
		 */
		@Deprecated
		Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors);
	
	@Deprecated
	Group saveOrUpdateWithSupervisors(Group g, Collection<Person> supervisors, boolean addSupervisor);
	
	Group saveOrUpdateGroup(Group g);

	void persistGroup(Group g);
	
	DateRule saveOrUpdateRule(DateRule rule);
	
	Set<GroupableRecipient> getWorkersForCategory(String categoryId, RecipientCategory category);

	void saveOrUpdateWorkers(Long groupId, List<GroupableRecipient> workers);

    /**
     * Copies team of the given coverage ("existingGroupId") to the "toTeam" replacing all its rotation members
     * with the one that "existingGroupId" team has. This is used when we need a clone of the existing group but
     * to use another device pool (to team) - i.e. when user wants to create a new coverage based on the details of
     * another one.
     *
     * @param existingGroupId coverage where to take all details from (including team but not the team itself but its players).
     * @param toTeam the team where from all rotation members will be deleted and new ones added. The rotation members
     *               in this team will have the same relative positions as in the "existingGroupId" but of course different devices
     *               (as this team contains different devices than the "existingGroupId" one).
     */
    void copyExistingGroupTeam(Long existingGroupId, Team toTeam);

	Group createCoverage(Person owner);

	void deleteCoverage(long gid);

	void deleteCoverage(Collection<String> uuids);
	
	void deleteSchedule(long id);

    void deleteSchedule(CoverageTimeframe schedule);

	CoverageTimeframe getSchedule(long scheduleId);

	CoverageTimeframe getScheduleByName(String scheduleName);

    CoverageTimeframe getScheduleByNameCaseInsensitive(String name);

    CoverageTimeframe getScheduleInOrgByName(String scheduleName, long orgId);

	Collection<CoverageTimeframe> getSchedulesByTeam(Team team);

    Collection<CoverageTimeframe> getActiveSchedulesByTeam(Team team, TimeZone tz);

    int getSchedulesCountByTeam(Team team);

    Collection<CoverageTimeframe> getRecurringSchedulesByGroup(Group group);

	CoverageTimeframe saveOrUpdateSchedule(CoverageTimeframe ctf);

    CoverageTimeframe attachCoverage(CoverageTimeframe coverageOnLevel);

    Group attachGroup(Group group);

    void persistCoverage(CoverageTimeframe schedule);

    /**
     * The start time string is used for the start only; the end date takes no time of day here.
     */
    DateRange buildDateRange(String startDateString, String endDateString, String startTimeString);

    Date buildDate(String dateString, OrgTimeZone timezone);

    Date buildDate(String dateString, Long time, OrgTimeZone startOrgTimeZone);

    RepeatingPattern createTwentyFourSevenRecurringRule(TimeZone timezone, Calendar startDate);

    Calendar createCalendarFromEpoch(TimeZone tz);

    CoverageTimeframe createSingleSchedule(Group group);

    CoverageTimeframe createRepeatingSchedule(Group group);

    CoverageTimeframe createDefaultRepeatingSchedule(Group group);

	CoverageTimeframe getDefaultSchedule(Group group);

    boolean isDefaultSchedule(CoverageTimeframe schedule);
	
	public CoverageTimeframe setTwentyFourSevenSchedule(Group group);	

	DateRule createGroupDefaultRepeatingRule(TimeZone timezone);

	DateRule createRepeatingRule();
	
	DateRule getRule(long id);

	RepeatingPattern getRepeatingPatternByExternalKey(String sourceId, long orgId);

	void updateExistingCoverageNames(long orgID, String oldTeamName);

	CoverageTimeframe updateSchedule(DateRule rule, CoverageTimeframe ctf, String scheduleName);

	Collection<Group> getSupervisedCoverages(Person supervisor);
	
	Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person from);
	
	void saveOrUpdateCoverageVacationReplacement(CoverageVacationReplacement cvr);

	void setScheduleTeam(long coverageId, long targetTeamUuid);

	void setScheduleTeam(CoverageTimeframe scheduleFrom, Team targetTeam);
	
	/**
	 * The excludeId works like the groupId above, so a rename check does not match the schedule's
	 * own record.
	 */
	boolean checkIfScheduleNameExists(String sourceId, Long organizationId, Long excludeId);
	
	/**
	 * The groupId is passed so that the coverage being edited does not clash with its own name.
	 */
	boolean checkIfTargetNameExistsForOrg(String targetName, long organizationId, long groupId);

	void deleteCoverageObserver(long recipientId, long groupId);

    void deleteCoverageSupervisor(long recipientId, long groupId);

	/**
	 * Supervisors whose uuids are in excludeSupervisorsUuids are kept; the boolean result reports
	 * the outcome to the caller.
	 */
	boolean deleteCoverageSupervisors(long coverageId, Set<String> excludeSupervisorsUuids,
			Person remover);

	int getSystemActiveGroupCount();

	int getNumberOfCoverages(Person from);

	int getNumberOfCoverages(Person from, Organization organization);

	Collection<Group> getCoveragesForUser(Person user);

	Collection<Group> getCoveragesForUserAndOrg(Person user, Organization org);

    Collection<Group> getCoveragesForUser(Person user, String sourceId);

    /**
     * Pages are selected by currentPage and resultsPerPage after filtering by criteria, uuids and
     * the disabled and hidden flags; groupOrder and orderType decide the order that the paging
     * cuts.
     */
    CoveragePage getPageOfCoverages(final Person searcher, final Organization org,
            final SearchCriteria criteria, final Collection<String> uuids, final boolean getDisabled, final boolean hidden,
            final int currentPage, final int resultsPerPage,
            final Comparator<Group> groupOrder, final String orderType);

	/**
	 * The coverageIdToExclude is left out of the count, so this count lines up with
	 * findWithMatchingTerm for the same arguments.
	 */
	int countWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude);
	
	List<RecipientDescription> findWithMatchingTerm(Person searcher, String filter, Long coverageIdToExclude, int maxResults);
	
	/**
	 * Paging is by start offset and limit, unlike the page number used by getPageOfCoverages.
	 */
	BufferedResults<Group> findGroups(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupsFilter filter);

    List<Group> getGroups(List<Long> groupIds);

    List<Group> getGroupsByUuids(Collection<UUID> uuids);

    BufferedResults<PerformanceReportDTO> generateGroupPerformanceReport(int start, int limit, SortableField sortableField, boolean sortAsc, Person user, GroupPerformanceReportFilter filter);

    int findGroupsCount(Person user, GroupsFilter groupsFilter);

    boolean isOwnedTeamsEmpty(Group group);

    DeviceTimeframe getDeviceTimeframeByNameAndDevice(String primary, Device d);

    RepeatingPattern getRepeatingPattern(long ruleId);

	CoverageTimeframe createDefaultHolidaySchedule(Group group);

	boolean checkIfHolidaySchedulesExists(long groupId);

	int getMaximumWhosOnDutyResults();

	int getActiveGroupCountByOrg(Organization organization);

	/**
	 * @return mapping of org id to current coverage count for orgs that have > 0 coverages
	 */
	Map<Long, Long> getActiveGroupCounts();

	void delinkOneTimeExclusions(CoverageTimeframe coverage);

	/**
	 * Only organization must be non-null; each null filter argument is meant to leave that field
	 * unfiltered.
	 */
	public List<Group> filterCoverages(@Nonnull Organization organization, @Nullable String name,
                                       @Nullable String owner, @Nullable String team, @Nullable String site,
                                       @Nullable String status);

	int getGroupMemberForExportCount(long id);

    /**
     * Results are written into currentCoverage instead of being returned, and the flag picks
     * rotation members over plain members.
     */
    void loadGroupMembersForExport(long groupId, int page, int resultsPerPage,
			GroupMemberExportDTO currentCoverage, Person searcher, List<Long> supervisors, boolean useRotationMembers);

    List<RecipientDescription> findNonRecursiveGroups(long coverageId, Person searcher, String query, int resultsPerPage);

    /**
     * Remove shifts that have timeframe completely in the past (their endDate is less than now), the shifts that do not
     * have a coverage and do not have a "recurring" shift for them (that has the same timeframe).
     *
     * @param units the unit amount for the interval (which we use to find the shift timeframes that are in the past, but
     *            the "past" depends also how this is combined with the time unit)
     * @param timeUnit the time unit, see {@link java.util.Calendar}
     * @return the number of removed shifts
     */
    public long removeStaleShifts(long units, int timeUnit);
    
    /**
     * The innerListId names the entry inside the organization that a new schedule is built for.
     */
    Group getGroupToCreateSchedule(Organization organization, long innerListId);
}
