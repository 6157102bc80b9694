/*
 * Holds a group's schedules (CoverageTimeframe), the teams that work them, its vacation
 * replacements and its settings, on top of the supervisor and observer handling of
 * SupervisableTeamImpl. The schedule, team and replacement sets are created lazily by their
 * getters, and the methods here read them only through those getters. Period queries turn a date
 * into day, week or month bounds with Calendar in the given zone. The no-zone overloads pass the
 * group's zone, and the JVM default applies when that is null. Each schedule is then asked for its
 * part inside those bounds. Adding a schedule or a team makes this group its owner, and assigning
 * a worker team also adds that team to the owned teams.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.CoverageStatus;
import com.mitebex.apex.model.GroupType;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.NotifiableStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.SupervisableTeamImpl;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.foundation.log.LogProxy;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * A group (coverage): its schedules, the teams that work them, its supervisors and observers, and the vacation
 * replacements that apply to it.
 */
public class GroupImpl extends SupervisableTeamImpl implements Group {

    private static final long serialVersionUID = 1938410446187525016L;

    /**
     * Minute precision with no zone suffix; the zone comes from the formatter setup in
     * getTimeframesXMLDocument.
     */
    private static final String XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm";

    /**
     * Created lazily as a TreeSet. setSchedules can replace it with any Set, and a null set is
     * later replaced by an empty TreeSet in the getter.
     */
    private Set<CoverageTimeframe> schedules;
    private Set<Team> ownedTeams;
    private Set<CoverageVacationReplacement> vacationReplacements;
    private String description;
    /**
     * New groups start active and on-call.
     */
    private CoverageStatus status = CoverageStatus.ACTIVE;
    private boolean complete;
    private OrgTimeZone timezone;
    private boolean useEmergencyDevice;
    private boolean allowedDuplicates;
    private Long webCreated;
    /**
     * Set to the construction time unless setCreatedDate overwrites it.
     */
    private Date createdDate = new Date();
    private Site site;
    private boolean allRolesObserve;
    private GroupType groupType = GroupType.ON_CALL;

    public GroupImpl() {
        super();
        setCategory(RecipientCategory.GROUP);
    }

    /**
     * supervisor must be non-null, since its organization is read right after it is added.
     */
    public GroupImpl(Person supervisor) {
        this();
        addSupervisor(supervisor);
        setOrganization(supervisor.getOrganization());
    }

    // ---------- schedules -----------

    @Override
    public Set<CoverageTimeframe> getSchedules() {
        if (schedules == null) {
            schedules = new TreeSet<CoverageTimeframe>();
        }
        return schedules;
    }

    @Override
    public void setSchedules(Set<CoverageTimeframe> schedules) {
        this.schedules = schedules;
    }

    @Override
    public CoverageTimeframe getFirstSchedule() {
        // Copies into a TreeSet so that "first" follows natural order even if setSchedules
        // installed an unordered set; with no schedules the result is null.
        Iterator<CoverageTimeframe> it = new TreeSet<CoverageTimeframe>(getSchedules()).iterator();
        return it.hasNext() ? it.next() : null;
    }

    @Override
    public CoverageTimeframe getScheduleById(long id) {
        // Linear search that returns the first match by id, or null.
        for (CoverageTimeframe schedule : getSchedules()) {
            if (schedule.getId() == id) {
                return schedule;
            }
        }
        return null;
    }

    @Override
    public CoverageTimeframe getScheduleByName(String name) {
        for (CoverageTimeframe schedule : getSchedules()) {
            // Exact, case-sensitive match. A schedule with a null name never matches, so a null
            // argument finds nothing.
            if (schedule.getName() != null && schedule.getName().equals(name)) {
                return schedule;
            }
        }
        return null;
    }

    @Override
    public Set<CoverageTimeframe> getSchedulesByTeam(Team workerTeam) {
        Set<CoverageTimeframe> result = new TreeSet<CoverageTimeframe>();
        for (CoverageTimeframe schedule : getSchedules()) {
            // A null team gives an empty set.
            if (workerTeam != null && workerTeam.equals(schedule.getWorkerTeam())) {
                result.add(schedule);
            }
        }
        return result;
    }

    @Override
    public void setWorkerTeamToSchedule(CoverageTimeframe timeFrame, Team workerTeam) {
        // The team goes onto the schedule first. A null team is passed through to the schedule,
        // and nothing is added to the owned teams.
        ensureValidParameter(timeFrame);
        timeFrame.setWorkerTeam(workerTeam);
        // Going through addOwnedTeam also makes this group the team's owner.
        if (workerTeam != null && !hasOwnedTeam(workerTeam)) {
            addOwnedTeam(workerTeam);
        }
    }

    @Override
    public void addSchedule(CoverageTimeframe timeframe) {
        // The schedule's owner is set to this group before it joins the set.
        ensureValidParameter(timeframe);
        timeframe.setOwner(this);
        getSchedules().add(timeframe);
    }

    @Override
    public boolean hasSchedule(CoverageTimeframe timeframe) {
        return getSchedules().contains(timeframe);
    }

    @Override
    public void removeSchedule(CoverageTimeframe timeframe) {
        getSchedules().remove(timeframe);
    }

    @Override
    public void removeSchedule(long id) {
        CoverageTimeframe schedule = getScheduleById(id);
        if (schedule != null) {
            removeSchedule(schedule);
        }
    }

    @Override
    public boolean hasSchedules(Team team) {
        return !getSchedulesByTeam(team).isEmpty();
    }

    /**
     * @return the name, or the name with the first free number in brackets when a schedule has it already
     */
    @Override
    public String getNextAvailiableCoverageName(String newName) {
        String candidate = newName;
        // Tries the plain name, then "Name (2)", "Name (3)" and so on: with "Night" and "Night
        // (2)" taken, the result is "Night (3)". A null name comes back unchanged.
        for (int i = 2; getScheduleByName(candidate) != null; i++) {
            candidate = newName + " (" + i + ")";
        }
        return candidate;
    }

    /**
     * Drops the schedules that have no team working them and the teams that are empty and work no schedule.
     *
     * @return true when a schedule is left
     */
    @Override
    public boolean validCoverage() {
        // Removal goes through the iterator, so the set can shrink while it is walked.
        for (Iterator<CoverageTimeframe> it = getSchedules().iterator(); it.hasNext();) {
            if (!it.next().hasWorkerTeam()) {
                it.remove();
            }
        }
        for (Iterator<Team> it = getOwnedTeams().iterator(); it.hasNext();) {
            Team team = it.next();
            // A team is kept if it has members or still works a schedule; it is dropped only when
            // both tests fail.
            if (team.getMemberCount() == 0 && !hasSchedules(team)) {
                it.remove();
            }
        }
        return !getSchedules().isEmpty();
    }

    // ---------- schedules over periods -----------

    @Override
    public CoverageTimeframe getCoalescedScheduleForDayOf(Date threshold) {
        return getCoalescedScheduleForDayOf(threshold, getZone());
    }

    /**
     * @return one schedule holding every shift of the group's schedules on the day (in the user's time zone)
     */
    @Override
    public CoverageTimeframe getCoalescedScheduleForDayOf(Date thresh, TimeZone userTimeZone) {
        // Day bounds in the user's zone, from midnight to the next midnight by calendar day, so a
        // 23- or 25-hour day at a daylight saving change is covered whole.
        Date start = startOfDay(thresh, userTimeZone).getTime();
        Date end = addDays(start, 1, userTimeZone);
        CoverageTimeframeImpl coalesced = new CoverageTimeframeImpl();
        coalesced.setOwner(this);
        // The result carries the group's zone, while its bounds come from the user's zone.
        coalesced.setTimeZone(getTimezone());
        coalesced.setStartDate(start);
        coalesced.setEndDate(end);
        DateRangeCollection shifts = new DateRangeCollection();
        for (CoverageTimeframe schedule : getSchedules()) {
            // Shifts from every schedule go into one collection, which becomes the single include
            // rule of the new schedule. The result is owned by this group but is not added to its
            // schedules.
            shifts.addAllRanges(schedule.getDateRanges(start, end));
        }
        coalesced.addIncludeRule(shifts);
        return coalesced;
    }

    @Override
    public Set<CoverageTimeframe> getSchedulesForWeekOf(Date threshold) {
        return getSchedulesForWeekOf(threshold, getZone());
    }

    @Override
    public Set<CoverageTimeframe> getSchedulesForWeekOf(Date threshold, TimeZone userTimeZone) {
        return getSchedulesForWeekOf(threshold, userTimeZone, false);
    }

    /**
     * @param localFirstDay the week starts on the first day of the week of this place's locale, else on Sunday
     */
    @Override
    public Set<CoverageTimeframe> getSchedulesForWeekOf(Date thresh, TimeZone userTimeZone, boolean localFirstDay) {
        Calendar start = startOfDay(thresh, userTimeZone);
        // Steps back one day at a time to the week's first day: with Sunday first, a Wednesday
        // moves back three days. getFirstDayOfWeek comes from the calendar's default locale.
        int firstDay = localFirstDay ? start.getFirstDayOfWeek() : Calendar.SUNDAY;
        while (start.get(Calendar.DAY_OF_WEEK) != firstDay) {
            start.add(Calendar.DAY_OF_YEAR, -1);
        }
        // The week ends seven calendar days after its start.
        return getSchedulesForDateRange(start.getTime(), addDays(start.getTime(), 7, userTimeZone));
    }

    @Override
    public Set<CoverageTimeframe> getSchedulesForMonthOf(Date threshold) {
        return getSchedulesForMonthOf(threshold, getZone());
    }

    @Override
    public Set<CoverageTimeframe> getSchedulesForMonthOf(Date thresh, TimeZone userTimeZone) {
        Calendar start = startOfDay(thresh, userTimeZone);
        // Runs from the first of the month at midnight to the first of the next month. Calendar
        // rolls December into January of the next year.
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return getSchedulesForDateRange(start.getTime(), end.getTime());
    }

    @Override
    public List<Set<CoverageTimeframe>> getCoalescedDailySchedulesForMonthOf(Date threshold) {
        return getCoalescedDailySchedulesForMonthOf(threshold, getZone());
    }

    /**
     * @return for each day of the month, the group's schedules that have a shift on that day, cut to the day
     */
    @Override
    public List<Set<CoverageTimeframe>> getCoalescedDailySchedulesForMonthOf(Date threshold, TimeZone userTimeZone) {
        Calendar start = startOfDay(threshold, userTimeZone);
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        List<Set<CoverageTimeframe>> result = new ArrayList<Set<CoverageTimeframe>>();
        // One set per day, in day order, so index 0 holds the 1st of the month.
        for (DaySchedule day : getCoalescedDaySchedulesForDateRange(start.getTime(), end.getTime(), userTimeZone)) {
            result.add(day.getSchedules());
        }
        return result;
    }

    @Override
    public List<DaySchedule> getCoalescedDaySchedulesForDateRange(Date start, Date end, TimeZone userTimeZone) {
        List<DaySchedule> result = new ArrayList<DaySchedule>();
        // Starts at midnight of the start's day even when start falls later in that day. Days are
        // added while they begin before end, so 1st 15:00 to 3rd 06:00 gives the 1st, 2nd and 3rd.
        // An end at or before that first midnight gives an empty list.
        Date day = startOfDay(start, userTimeZone).getTime();
        while (day.before(end)) {
            Date next = addDays(day, 1, userTimeZone);
            DaySchedule daySchedule = new DaySchedule(day);
            // Every schedule is asked for its part of this single day, so a schedule spanning
            // three days appears in three entries.
            daySchedule.getSchedules().addAll(getSchedulesForDateRange(day, next));
            result.add(daySchedule);
            day = next;
        }
        return result;
    }

    /**
     * @return the group's schedules that have a shift in the range, cut to the range
     */
    @Override
    public Set<CoverageTimeframe> getSchedulesForDateRange(Date start, Date end) {
        Set<CoverageTimeframe> result = new TreeSet<CoverageTimeframe>();
        for (CoverageTimeframe schedule : getSchedules()) {
            // Only schedules with a shift in the range are cut to it. The results go into a
            // TreeSet, which keeps one of any that compare equal.
            if (schedule.hasShiftInRange(start, end)) {
                result.add(schedule.getScheduleForRange(start, end));
            }
        }
        return result;
    }

    @Override
    public boolean hasShiftsInRange(DateRange range) {
        for (CoverageTimeframe schedule : getSchedules()) {
            // Stops at the first schedule with a shift. range must be non-null.
            if (schedule.hasShiftInRange(range.getStartDate(), range.getEndDate())) {
                return true;
            }
        }
        return false;
    }

    private TimeZone getZone() {
        // Null when the group has no zone; startOfDay and addDays then use the JVM default zone.
        return getTimezone() == null ? null : getTimezone().getTimeZone();
    }

    /**
     * A null date raises the domain argument exception instead of failing inside Calendar.
     */
    private static Calendar startOfDay(Date date, java.util.TimeZone zone) {
        if (date == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_THRES));
        }
        Calendar cal = zone == null ? Calendar.getInstance() : Calendar.getInstance(zone);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Adds calendar days, not multiples of 24 hours, so the wall clock time stays the same across
     * daylight saving changes.
     */
    private static Date addDays(Date date, int days, java.util.TimeZone zone) {
        Calendar cal = zone == null ? Calendar.getInstance() : Calendar.getInstance(zone);
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    // ---------- one time schedules -----------

    /**
     * Adds a schedule that covers once the range between the two ISO 8601 times (read in the group's time zone
     * when they carry no offset).
     */
    @Override
    public CoverageTimeframe addOneTimeSchedule(String name, String startIso, String endIso) {
        // The name is made unique and the group's zone is set before the dates are read.
        // addSchedule then makes this group the owner.
        CoverageTimeframeImpl schedule = new CoverageTimeframeImpl();
        schedule.setName(getNextAvailiableCoverageName(name));
        schedule.setTimeZone(getTimezone());
        schedule.setIncludedDateRange(parseIso(startIso), parseIso(endIso));
        addSchedule(schedule);
        return schedule;
    }

    private Date parseIso(String iso) {
        try {
            // First tries text with an offset, such as T09:00+02:00. Without one, OffsetDateTime
            // fails and the text is read as local time in the group's zone, or in the JVM default
            // when the group has none. Text that neither form accepts raises an invalid-argument
            // error that carries the second parse failure.
            return Date.from(OffsetDateTime.parse(iso).toInstant());
        } catch (DateTimeParseException e) {
            try {
                java.util.TimeZone zone = getZone() == null ? java.util.TimeZone.getDefault() : getZone();
                return Date.from(LocalDateTime.parse(iso).atZone(zone.toZoneId()).toInstant());
            } catch (DateTimeParseException e2) {
                throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_DATE_DEF), e2);
            }
        }
    }

    @Override
    public void removeOneTimeSchedule(CoverageTimeframe oneTimeShift) {
        removeSchedule(oneTimeShift);
    }

    /**
     * Removes the one time schedules whose range is one of the shifts.
     */
    @Override
    public void removeOneTimeShifts(Set<DateRange> oneTimeShifts) {
        if (oneTimeShifts == null) {
            return;
        }
        for (Iterator<CoverageTimeframe> it = getSchedules().iterator(); it.hasNext();) {
            CoverageTimeframe schedule = it.next();
            // Only one time schedules are removed. The set lookup goes through DateRange equality
            // or ordering, which look at start and end only.
            if (schedule.isOneTimeSchedule() && oneTimeShifts.contains(schedule.getSingleScheduleDateRange())) {
                it.remove();
            }
        }
    }

    // ---------- teams and workers -----------

    @Override
    public Set<Team> getOwnedTeams() {
        // Created lazily, like the schedules.
        if (ownedTeams == null) {
            ownedTeams = new TreeSet<Team>();
        }
        return ownedTeams;
    }

    @Override
    public void setOwnedTeams(Set<Team> targetTeams) {
        this.ownedTeams = targetTeams;
    }

    @Override
    public Set<Team> getVisibleOwnedTeams() {
        // A new set is returned, so changing it leaves the owned teams as they are.
        Set<Team> visible = new TreeSet<Team>();
        for (Team team : getOwnedTeams()) {
            if (team.isVisible()) {
                visible.add(team);
            }
        }
        return visible;
    }

    @Override
    public void addOwnedTeam(Team targetTeam) {
        ensureValidParameter(targetTeam);
        // The owner is set before the team joins the sorted set.
        targetTeam.setOwner(this);
        getOwnedTeams().add(targetTeam);
    }

    @Override
    public void removeOwnedTeam(Team targetTeam) {
        getOwnedTeams().remove(targetTeam);
    }

    @Override
    public boolean hasOwnedTeam(Team team) {
        return getOwnedTeams().contains(team);
    }

    @Override
    public boolean hasTeamMembers() {
        // True as soon as any owned team has a member; with no teams it is false.
        for (Team team : getOwnedTeams()) {
            if (team.getMemberCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasWorker(GroupableRecipient grouped) {
        for (CoverageTimeframe schedule : getSchedules()) {
            // Checks only the direct members of each schedule's worker team, while
            // hasWorkerTraversed leaves the check to the schedules themselves.
            if (schedule.hasWorkerTeam() && schedule.getWorkerTeam().hasMember(grouped)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<GroupableRecipient> getWorkers() {
        // LinkedHashSet keeps the order first seen across schedules and drops a recipient listed
        // in several teams.
        Set<GroupableRecipient> workers = new LinkedHashSet<GroupableRecipient>();
        for (CoverageTimeframe schedule : getSchedules()) {
            if (schedule.hasWorkerTeam()) {
                workers.addAll(TeamMembership.getFromTeamMembership(schedule.getWorkerTeam().getMembers()));
            }
        }
        return workers;
    }

    @Override
    public boolean hasWorkerTraversed(GroupableRecipient target) {
        // Delegates the check to each schedule and stops at the first one that reports the worker.
        for (CoverageTimeframe schedule : getSchedules()) {
            if (schedule.hasWorker(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the groups among this group's workers that the person works in (directly or through their own
     *         groups), each mapped to this group
     */
    @Override
    public Map<Group, Group> getCoveragesIIndirectlyBelongTo(Person forPerson) {
        Map<Group, Group> result = new HashMap<Group, Group>();
        // Only workers that are groups are checked, each asked whether the person works in it
        // through its schedules. Every key maps to this same group.
        for (GroupableRecipient worker : getWorkers()) {
            if (worker instanceof Group && ((Group) worker).hasWorkerTraversed(forPerson)) {
                result.put((Group) worker, this);
            }
        }
        return result;
    }

    // ---------- vacation replacements -----------

    @Override
    public Set<CoverageVacationReplacement> getVacationReplacements() {
        // A HashSet, unlike the two sorted sets, so replacements rely on equals and hashCode
        // instead of an ordering.
        if (vacationReplacements == null) {
            vacationReplacements = new HashSet<CoverageVacationReplacement>();
        }
        return vacationReplacements;
    }

    @Override
    public void setVacationReplacements(Set<CoverageVacationReplacement> replacements) {
        this.vacationReplacements = replacements;
    }

    @Override
    public void addVacationReplacement(CoverageVacationReplacement replacement) {
        ensureValidParameter(replacement);
        getVacationReplacements().add(replacement);
    }

    @Override
    public void removeVacationReplacement(CoverageVacationReplacement replacement) {
        getVacationReplacements().remove(replacement);
    }

    @Override
    public boolean hasVacationReplacement(CoverageVacationReplacement candidate) {
        return getVacationReplacements().contains(candidate);
    }

    // ---------- state -----------

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public CoverageStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(CoverageStatus status) {
        this.status = status;
    }

    @Override
    public boolean isActive() {
        // A deleted group is inactive whatever its status.
        return !getIsDeleted() && CoverageStatus.ACTIVE.equals(getStatus());
    }

    /**
     * @return true when the group has one schedule at most, worked by one team at most
     */
    @Override
    public boolean isSimpleGroup() {
        // Uses the sizes of the lazily created sets, so a group with no schedules and no teams
        // counts as simple.
        return getSchedules().size() <= 1 && getOwnedTeams().size() <= 1;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public void setComplete(boolean isComplete) {
        this.complete = isComplete;
    }

    /**
     * The group is complete when it has a schedule with dates and workers.
     */
    @Override
    public void checkCompleteness() {
        boolean result = false;
        // Stops at the first complete schedule. With no schedules the stored flag becomes false,
        // which isComplete and CompleteComparator then read.
        for (CoverageTimeframe schedule : getSchedules()) {
            if (schedule.isComplete()) {
                result = true;
                break;
            }
        }
        setComplete(result);
    }

    @Override
    public OrgTimeZone getTimezone() {
        return timezone;
    }

    @Override
    public void setTimezone(OrgTimeZone timeZone) {
        this.timezone = timeZone;
    }

    /**
     * Sets the time zone of the group and of its schedules.
     */
    @Override
    public void changeTimezone(OrgTimeZone timeZone) {
        // The group's zone is set first, then each schedule's changeTimeZone is called.
        // setTimezone alone leaves the schedules unchanged.
        setTimezone(timeZone);
        for (CoverageTimeframe schedule : getSchedules()) {
            schedule.changeTimeZone(timeZone);
        }
    }

    @Override
    public boolean isUseEmergencyDevice() {
        return useEmergencyDevice;
    }

    @Override
    public void setUseEmergencyDevice(boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }

    @Override
    public boolean isAllowedDuplicates() {
        return allowedDuplicates;
    }

    @Override
    public void setAllowedDuplicates(boolean value) {
        this.allowedDuplicates = value;
    }

    @Override
    public Long getWebCreated() {
        return webCreated;
    }

    public void setWebCreated(Long webCreated) {
        this.webCreated = webCreated;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public Site getSite() {
        return site;
    }

    @Override
    public void setSite(Site ownerSite) {
        this.site = ownerSite;
    }

    @Override
    public boolean isAllRolesObserve() {
        return allRolesObserve;
    }

    @Override
    public void setAllRolesObserve(boolean allRolesObserve) {
        this.allRolesObserve = allRolesObserve;
    }

    /**
     * With all roles observing, every person observes the group.
     */
    @Override
    public boolean checkObserverStatus(Person person) {
        // With all roles observing, the result is true before the inherited check runs.
        return isAllRolesObserve() || super.checkObserverStatus(person);
    }

    @Override
    @Deprecated
    public long getOrgId() {
        // Needs the organization to be set.
        return getOrganization().getId();
    }

    @Override
    public GroupType getGroupType() {
        return groupType;
    }

    @Override
    public void setGroupType(GroupType type) {
        this.groupType = type;
    }

    /**
     * Cuts the group loose from its schedules, teams, replacements, supervisors and observers.
     */
    @Override
    public void removeAssociations() {
        // Clears the sets in place, so any other holder of the same set objects sees them empty.
        // Fields such as status and zone stay as they are.
        getSchedules().clear();
        getOwnedTeams().clear();
        getVacationReplacements().clear();
        getSupervisors().clear();
        getObservers().clear();
        getGroupMemberships().clear();
    }

    @Override
    public Group clone() {
        try {
            // super.clone copies references. The three collections are rebuilt so adding to or
            // removing from the copy leaves this group's sets alone, while the schedules, teams
            // and replacements inside them are shared.
            GroupImpl copy = (GroupImpl) super.clone();
            copy.schedules = new TreeSet<CoverageTimeframe>(getSchedules());
            copy.ownedTeams = new TreeSet<Team>(getOwnedTeams());
            copy.vacationReplacements = new HashSet<CoverageVacationReplacement>(getVacationReplacements());
            return copy;
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception in the runtime type so clone needs no throws clause.
            throw new AlarmPointRuntimeException(logString(LogMessages.UNABLE_TO_CLONE_ERROR), e);
        }
    }

    // ---------- XML -----------

    @Override
    public String getTimeframesXML() {
        return getTimeframesXML(false);
    }

    @Override
    public String getTimeframesXML(boolean indented) {
        return getTimeframesXML(indented, null);
    }

    @Override
    public String getTimeframesXML(boolean indented, String displayTimeZone) {
        // indented picks pretty output; otherwise the output is compact.
        return new XMLOutputter(indented ? Format.getPrettyFormat() : Format.getCompactFormat())
                .outputString(getTimeframesXMLDocument(indented, displayTimeZone));
    }

    /**
     * @return a document listing the schedules: name, start, end (in the display time zone when one is named) and
     *         workers
     */
    @Override
    public Document getTimeframesXMLDocument(boolean indented, String displayTimeZone) {
        // Zone priority: the named display zone, then the group's zone, then the formatter's JVM
        // default. TimeZone.getTimeZone turns an unknown id into GMT instead of failing.
        SimpleDateFormat format = new SimpleDateFormat(XML_DATE_FORMAT);
        if (displayTimeZone != null) {
            format.setTimeZone(java.util.TimeZone.getTimeZone(displayTimeZone));
        } else if (getZone() != null) {
            format.setTimeZone(getZone());
        }
        Element root = new Element("timeframes");
        for (CoverageTimeframe schedule : getSchedules()) {
            Element timeframe = new Element("timeframe");
            // A missing name becomes an empty attribute, and a missing date leaves its attribute
            // out.
            timeframe.setAttribute("name", schedule.getName() == null ? "" : schedule.getName());
            if (schedule.getStartDate() != null) {
                timeframe.setAttribute("start", format.format(schedule.getStartDate()));
            }
            if (schedule.getEndDate() != null) {
                timeframe.setAttribute("end", format.format(schedule.getEndDate()));
            }
            timeframe.setAttribute("workers", schedule.getWorkersDescription());
            root.addContent(timeframe);
        }
        return new Document(root);
    }

    // ---------- notification -----------

    @Override
    public NotifiableStatus getNotifiableStatus() {
        // The order matters: an inactive group reports inactive even when it also has no
        // schedules.
        if (!isActive()) {
            return NotifiableStatus.INACTIVE_RECIPIENT;
        }
        if (getSchedules().isEmpty()) {
            return NotifiableStatus.EMPTY_CHILDREN;
        }
        return NotifiableStatus.NOTIFIABLE;
    }

    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients) {
        // Checks against the current time.
        return doNotificationReachableCheck(reason, checkedRecipients, new Date());
    }

    /**
     * Reachable when a worker of a schedule active at the time is reachable.
     */
    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime) {
        // Returns on the first reachable worker of any schedule active at checkTime.
        // checkedRecipients is passed down to each worker's check.
        if (getNotifiableStatus() == NotifiableStatus.NOTIFIABLE) {
            for (CoverageTimeframe schedule : getSchedules()) {
                if (schedule.isActive(checkTime)) {
                    for (GroupableRecipient worker : schedule.getWorkers(checkTime)) {
                        if (worker.isNotificationReachable(reason, checkedRecipients, checkTime)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Any earlier text in reason is replaced by the not-scheduled message, including when the
        // group failed for being inactive or having no schedules.
        reason.setLength(0);
        reason.append(logString(LogMessages.GROUP_NOTSCHEDULED_NOW));
        return false;
    }

    public static Comparator<Group> getDescriptionComparator() {
        return new DescriptionComparator();
    }

    public static Comparator<Group> getActiveComparator() {
        return new ActiveComparator();
    }

    public static Comparator<Group> getCompleteComparator() {
        return new CompleteComparator();
    }

    /**
     * Orders groups by description, ignoring case.
     */
    public static class DescriptionComparator implements Comparator<Group> {
        @Override
        public int compare(Group group1, Group group2) {
            // Null descriptions sort as empty strings, so they come first.
            String description1 = group1.getDescription() == null ? "" : group1.getDescription();
            String description2 = group2.getDescription() == null ? "" : group2.getDescription();
            return description1.compareToIgnoreCase(description2);
        }
    }

    /**
     * Orders groups by status.
     */
    public static class ActiveComparator implements Comparator<Group> {
        @Override
        public int compare(Group group1, Group group2) {
            // Uses CoverageStatus's own compareTo; neither status may be null.
            return group1.getStatus().compareTo(group2.getStatus());
        }
    }

    /**
     * Orders incomplete groups before complete ones.
     */
    public static class CompleteComparator implements Comparator<Group> {
        @Override
        public int compare(Group group1, Group group2) {
            // Boolean.compare puts false before true.
            return Boolean.compare(group1.isComplete(), group2.isComplete());
        }
    }

    /**
     * Orders groups by name, ignoring case.
     */
    public static class DefaultCoverageComparator implements Comparator<Group> {
        /**
         * Shared by all instances and used only to format the error message.
         */
        static LogProxy proxy = new LogProxy(DefaultCoverageComparator.class);

        @Override
        public int compare(Group group1, Group group2) {
            if (group1 == null || group2 == null) {
                // A null group is reported as a ClassCastException with a formatted message.
                throw new ClassCastException(proxy.format(LogMessages.INVALID_COMP_GRP));
            }
            // Compares target names, not descriptions; null names sort as empty strings.
            String name1 = group1.getTargetName() == null ? "" : group1.getTargetName();
            String name2 = group2.getTargetName() == null ? "" : group2.getTargetName();
            return name1.compareToIgnoreCase(name2);
        }
    }
}
