package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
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
import com.quabelor.reb.client.group.GroupsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.GroupPerformanceReportFilter;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Service for coverages (groups), their schedules, rules, supervisors and members; callers work
 * through this interface, so every signature change reaches all implementations.
 */
public interface GroupService {

	Group getCoverage(long groupId);
	
	Group getCoverageByUuid(String uuid);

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

	CoverageTimeframe saveOrUpdateSchedule(CoverageTimeframe ctf);

    CoverageTimeframe attachCoverage(CoverageTimeframe coverageOnLevel);

    Group attachGroup(Group group);

    void persistCoverage(CoverageTimeframe schedule);

    CoverageTimeframe createDefaultRepeatingSchedule(Group group);

	public CoverageTimeframe setTwentyFourSevenSchedule(Group group);	

	DateRule getRule(long id);

	RepeatingPattern getRepeatingPatternByExternalKey(String sourceId, long orgId);

	void updateExistingCoverageNames(long orgID, String oldTeamName);

	Collection<Group> getSupervisedCoverages(Person supervisor);
	
	Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person from);
	
	void saveOrUpdateCoverageVacationReplacement(CoverageVacationReplacement cvr);

	/**
	 * The excludeId works like the groupId above, so a rename check does not match the schedule's
	 * own record.
	 */
	boolean checkIfScheduleNameExists(String sourceId, Long organizationId, Long excludeId);
	
	/**
	 * The groupId is passed so that the coverage being edited does not clash with its own name.
	 */
	boolean checkIfTargetNameExistsForOrg(String targetName, long organizationId, long groupId);

	int getSystemActiveGroupCount();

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

	boolean checkIfHolidaySchedulesExists(long groupId);

	int getActiveGroupCountByOrg(Organization organization);

	/**
	 * @return mapping of org id to current coverage count for orgs that have > 0 coverages
	 */
	Map<Long, Long> getActiveGroupCounts();

	int getGroupMemberForExportCount(long id);

}
