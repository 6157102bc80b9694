/*
 * Declares the persistence contract for groups (typed Group, called coverages in most method
 * names) and their schedules: lookups by id, UUID, name and organization, saves and deletes, id
 * listings per organization, term search, paged and filtered listings, a performance report and
 * member export. Every method is abstract, so null handling and transactions depend on the
 * implementation. Several methods come in pairs that share their parameters, such as a count and a
 * paged load over the same filter or group id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.reb.client.group.GroupMemberExportDTO;
import com.quabelor.reb.client.group.GroupsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.GroupPerformanceReportFilter;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public interface GroupDAO {


    /**
     * The returned Group may or may not be the argument itself; the signature leaves that open.
     */
    Group attachCoverage(Group coverage);

    void persistCoverage(Group coverage);

    Group getCoverage(long coverageID);

    /**
     * Takes the UUID as a String, whereas getGroupsByUuids takes java.util.UUID values.
     */
    Group getCoverageByUuid(String uuid);

    Group getCoverageByTargetName(Organization org, String targetName);

    Group getLastCoverageByUserId(Organization org, long userId);

    /**
     * Keyed by a long named groupId plus a name, while the schedule lookup below takes an org id.
     */
    Group getCoverageByOrgName(long groupId, String name);

    CoverageTimeframeImpl getScheduleByOrgName(long orgId, String name);

    /**
     * These five listings return only ids, one for groups and four for schedule kinds, each scoped
     * by a numeric organization id.
     */
    Collection<Long> getAllCoverageIDsInOrg(long orgId);

    Collection<Long> getAllScheduleIDsInOrg(long orgId);

    Collection<Long> getAllRecurringScheduleIDsInOrg(long orgId);

    Collection<Long> getAllHolidayScheduleIDsInOrg(long orgId);

    Collection<Long> getAllOneTimeScheduleIDsInOrg(long orgId);

    void saveOrUpdate(final Group coverage);

    void deleteCoverage(Group group);

    Collection<Group> getCoverages(Organization org);

    Collection<Group> getSupervisedCoverages(Person person);

    Collection<Group> getGroupsInSite(Site site);

    Collection<CoverageVacationReplacement> getCoverageVacationReplacements(Person person);

    void saveOrUpdateCoverageVacation(CoverageVacationReplacement replacement);

    /**
     * scheduleId and orgId are boxed Long, so the type admits null, unlike the primitive ids in
     * checkIfTargetNameExistsForOrg.
     */
    boolean checkIfScheduleNameExists(String scheduleName, Long scheduleId, Long orgId);

    Collection<CoverageTimeframe> getSchedulesByTeam(Team team);

    /**
     * TimeZone here is java.util.TimeZone, not the location model type of the same name.
     */
    Collection<CoverageTimeframe> getActiveSchedulesByTeam(Team team, TimeZone tz);

    int getCoverageCountByTeam(Team team);

    Collection<CoverageTimeframe> getSchedulesByGroup(Group group);

    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long id);

    int getSystemActiveGroupCount();

    Collection<Group> getCoveragesIBelongTo(GroupableRecipient groupable);

    /**
     * Returns a Map from Group to Group rather than the flat collection of the direct-membership
     * lookup above.
     */
    Map<Group, Group> getCoveragesIIndirectlyBelongTo(GroupableRecipient groupable);

    // sorting coverage
    CoveragePage getPageOfCoverages(Person person, Organization organization, SearchCriteria search,
                                    Collection<String> paramNames, boolean isReversed,
                                    boolean isInitialSearch, int start, int size,
                                    Comparator<Group> coverageComparator, String sortBy);

    /**
     * Overload of the paging method above that adds isAssignedTo; its ints are named pageNumber
     * and pageSize where the other has start and size.
     */
    CoveragePage getPageOfCoverages(Person person, Organization organization, SearchCriteria search,
                                    Collection<String> paramNames, boolean isHidden,
                                    boolean showDeleted, int pageNumber, int pageSize,
                                    Comparator<Group> comparator, String name, boolean isAssignedTo);

    boolean isOwnedTeamsEmpty(Group org);

    boolean checkIfHolidaySchedulesExists(long orgId);

    int getActiveGroupCountByOrg(Organization org);

    Map<Long, Long> getActiveGroupCounts();

    void delinkOneTimeExclusion(DateRange context);

    /**
     * The same person, term and org id drive three forms of one search: this count, a list capped
     * by resultLimit, and an uncapped iterator.
     */
    int countWithMatchingTerm(Person person, String trimmedTerm, Long orgId);

    List<RecipientDescription> findWithMatchingTerm(Person person, String trimmedTerm, Long orgId, int resultLimit);

    Iterator<RecipientDescription> iterateWithMatchingTerm(Person person, String trimmedTerm, Long orgId);

    void adjustGroupDescription(RecipientDescription rd);

    List<Group> getGroups(List<Long> ids);

    List<Group> getGroupsByUuids(Collection<java.util.UUID> groupsUuids);

    /**
     * Takes the same Person and GroupsFilter as findGroupsCount, which returns the matching total
     * as an int.
     */
    BufferedResults<Group> findGroups(int pageNumber, int maxPageSize, SortableField sortField, boolean b, Person currentUserTarget, GroupsFilter groupsFilter);

    BufferedResults<PerformanceReportDTO> generateGroupPerformanceReport(int startAt, int resultCount, SortableField sortParam, boolean hasParam, Person currentUserTarget, GroupPerformanceReportFilter groupPerformanceFilter);

    int findGroupsCount(Person currentUserTarget, GroupsFilter groupsFilter);

    long purgeDeletedGroups(long aLong);

    List<Group> filterCoverages(Organization org, String searchTerm, String filterValue, String ownerDropdownName, String siteDropdownName, String teamDropdownName);

    /**
     * Pairs with loadGroupMembersForExport, which fills the passed GroupMemberExportDTO for a
     * start and count window and returns nothing.
     */
    int getGroupMemberForExportCount(long groupId);

    void loadGroupMembersForExport(long groupId, int start, int count, GroupMemberExportDTO exportDTO, Person currentUserTarget, List<Long> siteIds, boolean isAdmin);

    void updateExistingCoverageNames(long orgId, String coverageName);
}
