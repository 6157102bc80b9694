package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.CoverageStatus;
import com.mitebex.apex.model.GroupType;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SupervisableTeam;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom2.Document;

public interface Group extends GroupableRecipient, Cloneable,
                               SupervisableTeam, AuditableModelObject, AuditServiceRevisionableChangeCaptureObject {
    /**
     * This will do two things: <ol> <li/> Remove bad coverage from the member list and <li/> Remove empty teams.</ol>
     *
     * @return true if valid coverage exists, false if no valid coverage; this bool will help determine usability of
     *         coverage.
     */
    boolean validCoverage();

	/**
	 * The name and spelling are kept as declared because implementations and callers rely on them.
	 */
	String getNextAvailiableCoverageName(String newName);

	/**
	 * @return the timeframes this coverage contains
	 */
	Set<CoverageTimeframe> getSchedules();

	/**
	 * @param schedules the timeframes this coverage contains
	 */
	void setSchedules(Set<CoverageTimeframe> schedules);

	/**
	 * @return the first timeframe in the sorted <code>Set</code>.
	 */
	CoverageTimeframe getFirstSchedule();

	/**
	 * @param id search id.
	 * @return the CoverageTimeframe corresponding to the given id
	 */
	CoverageTimeframe getScheduleById(long id);

	/**
	 * @param name the name of the CoverageTimeframe to find
	 * @return the coverage timeframe with the given name
	 */
	CoverageTimeframe getScheduleByName(String name);

	/**
	 * @param workerTeam the team of workers. Can be null to get timeframes without a team.
	 * @return all the timeframes with associated with the given team of workers
	 */
	Set<CoverageTimeframe> getSchedulesByTeam(Team workerTeam);

	/**
	 * @param timeFrame  the timeframe to add
	 * @param workerTeam the team of workers assigned to this particular timeframe
	 */
	void setWorkerTeamToSchedule(CoverageTimeframe timeFrame, Team workerTeam);

	/**
	 * @param threshold the threshold
	 * @return the unified set of schedules for the day of the threshold
	 */
	CoverageTimeframe getCoalescedScheduleForDayOf(Date threshold);


	/**
	 * This overload lays out the day in userTimeZone rather than in the group's own time zone.
	 */
	CoverageTimeframe getCoalescedScheduleForDayOf(Date thresh, TimeZone userTimeZone);

	/**
	 * @param threshold the threshold
	 * @return the unified set of schedules for the week of the threshold
	 */
	Set<CoverageTimeframe> getSchedulesForWeekOf(Date threshold);

	Set<CoverageTimeframe> getSchedulesForWeekOf(Date threshold, TimeZone userTimeZone);

	/**
	 * localFirstDay selects whether the week starts on the locale's first day.
	 */
	Set<CoverageTimeframe> getSchedulesForWeekOf(Date thresh, TimeZone userTimeZone, boolean localFirstDay);

	/**
	 * @param threshold the threshold
	 * @return the unified set of schedules for the month of the threshold
	 */
	Set<CoverageTimeframe> getSchedulesForMonthOf(Date threshold);

	Set<CoverageTimeframe> getSchedulesForMonthOf(Date thresh, TimeZone userTimeZone);

	/**
	 * @param threshold the date of the month to extract the coalesced daily schedules
	 * @return a coalesced collection of schedules for each day of the month
	 */
	List<Set<CoverageTimeframe>> getCoalescedDailySchedulesForMonthOf(Date threshold);

	List<Set<CoverageTimeframe>> getCoalescedDailySchedulesForMonthOf(Date threshold, TimeZone userTimeZone);

	List<DaySchedule> getCoalescedDaySchedulesForDateRange(Date start, Date end, TimeZone userTimeZone);

	/**
	 * @param timeframe the timeframe to add
	 */
	void addSchedule(CoverageTimeframe timeframe);

	/**
	 * @param timeframe the timeframe to check for
	 * @return true if the given timeframe exists within this coverage
	 */
	boolean hasSchedule(CoverageTimeframe timeframe);

	/**
	 * @param timeframe the timeframe to remove
	 */
	void removeSchedule(CoverageTimeframe timeframe);

	/**
	 * @param id the id of the CoverageTimeframe to remove
	 */
	void removeSchedule(long id);

	String getDescription();

	void setDescription(String description);

	CoverageStatus getStatus();

	/**
	 * @param status the status of this Coverage
	 */
	void setStatus(CoverageStatus status);

	/**
	 * @return the isSimpleGroup
	 */
	boolean isSimpleGroup();

	/**
	 * Returns <code>true</code> if, at this bottom level, the timeframes associated with this group is complete,
	 * otherwise false. Doesn't drill down past groups if there are group members in same.
	 *
	 * @return the complete
	 */
	@Override
	boolean isComplete();

	/**
	 * @param isComplete sets whether or not coverage is complete
	 */
	void setComplete(boolean isComplete);

	/**
	 * Determines if all data from membership to timeframes to devices is in usable state. Sets the internal "complete" field.
	 */
	void checkCompleteness();

	Set<Team> getOwnedTeams();

	void setOwnedTeams(Set<Team> targetTeams);

	Set<Team> getVisibleOwnedTeams();

	void addOwnedTeam(Team targetTeam);

	void removeOwnedTeam(Team targetTeam);

	boolean hasOwnedTeam(Team team);

	boolean hasSchedules(Team team);

	boolean hasWorker(GroupableRecipient grouped);

	Collection<GroupableRecipient> getWorkers();

	boolean hasWorkerTraversed(GroupableRecipient target);

	Set<CoverageVacationReplacement> getVacationReplacements();

	void setVacationReplacements(Set<CoverageVacationReplacement> replacements);

	void addVacationReplacement(CoverageVacationReplacement replacement);

	void removeVacationReplacement(CoverageVacationReplacement replacement);

	boolean hasVacationReplacement(CoverageVacationReplacement candidate);

	Map<Group, Group> getCoveragesIIndirectlyBelongTo(Person forPerson);

	OrgTimeZone getTimezone();

	void setTimezone(OrgTimeZone timeZone);

	/**
	 * Unlike setTimezone, this presumably converts existing schedules; the name contrasts with the
	 * plain setter.
	 */
	void changeTimezone(OrgTimeZone timeZone);

	boolean isUseEmergencyDevice();

	void setUseEmergencyDevice(boolean useEmergencyDevice);

	@Override
	boolean isAllowedDuplicates();

	void setAllowedDuplicates(boolean value);

	Group clone();

	CoverageTimeframe addOneTimeSchedule(String name, String startIso, String endIso);

	void removeOneTimeSchedule(CoverageTimeframe oneTimeShift);

	String getTimeframesXML();

	String getTimeframesXML(boolean indented);

	String getTimeframesXML(boolean indented, String displayTimeZone);

	Document getTimeframesXMLDocument(boolean indented, String displayTimeZone);

	boolean hasShiftsInRange(DateRange range);

	boolean hasTeamMembers();

	void removeOneTimeShifts(Set<DateRange> oneTimeShifts);

	Long getWebCreated();

	Date getCreatedDate();

    /**
     * Returns the site this group belongs in. Returns 'null' if no <code>Site</code> has been defined.
     *
     * @return the owner <code>Site</code>
     */
    public Site getSite();

    /**
     * Set the  <code>Site</code> on this group
     *
     * @param ownerSite the <code>Site</code> of the owner
     */
    public void setSite(Site ownerSite);

    void removeAssociations();

	boolean isAllRolesObserve();

	void setAllRolesObserve(boolean allRolesObserve);

	boolean checkObserverStatus(Person person);

	Set<CoverageTimeframe> getSchedulesForDateRange(Date start, Date end);

	/**
	 * Deprecated; avoid it in new code.
	 */
	@Deprecated
	long getOrgId();

	public GroupType getGroupType();
	
	public void setGroupType(GroupType type);
}
