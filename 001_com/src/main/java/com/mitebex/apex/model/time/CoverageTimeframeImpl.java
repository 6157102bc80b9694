package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;

/**
 * CoverageTimeframeImpl represents a coverage timeframe.<br> Holds the inclusive and exclusive date rules, rotation information and the worker team
 * of the timeframe.
 */

@SuppressWarnings("javadoc")
public class CoverageTimeframeImpl extends TimeframeImpl implements CoverageTimeframe, SynchronizableModelObject {

  private static final long serialVersionUID = -8230492278901705788L;
  private static final String[] STRINGS = { decode(""), decode(""), decode("") };

  private Team workerTeam;
  private Group owner;

  private boolean rotateAssignees = false;
  private Integer rotateAssigneesCount;
  private AssigneeRotationFrequency rotateAssigneesFrequency;

  private DateRange coveringShift;
  private Long webUpdated;
  private Long deletedId = -1L;

  private String externalKey;
  private boolean externallyOwned;
  private Timestamp lastSyncDate;

  private int memberCount;

  private UUID uuid = UUID.randomUUID();
  private UUID orgUuid;
  private UUID groupUuid;

  // XOR-decodes a string constant
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 21;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public boolean isComplete() {
    boolean hasWorkers = getMemberCount() > 0;
    boolean hasDates = getRules() != null && getRules().hasRules();
    return hasWorkers && hasDates;
  }

  /**
   * Checks if a given coverage timeframe is a new timeframe, that is, it has no id yet.
   * 
   * @return boolean
   */
  @Override
  public boolean isNew() {
    return this.getId() == 0L;
  }

  /**
   * Returns if are the assignees rotated.
   * 
   * @return <code>boolean</code>
   */
  @Override
  public boolean isRotateAssignees() {
    return this.rotateAssignees;
  }

  /**
   * Sets the boolean determining if are the assignees rotated.
   * 
   * @param rotateAssignees true if the assignees are rotated
   */
  @Override
  public void setRotateAssignees(boolean rotateAssignees) {
    this.rotateAssignees = rotateAssignees;
  }

  /**
   * Returns count of the assignees.
   * 
   * @return integer rotate assigness
   */
  @Override
  public Integer getRotateAssigneesCount() {
    return this.rotateAssigneesCount;
  }

  /**
   * Sets count of the assignees to <var>rotateAssigneesCount</var> parameter.
   * 
   * @param rotateAssigneesCount number of rotated assignees
   */
  @Override
  public void setRotateAssigneesCount(Integer rotateAssigneesCount) {
    this.rotateAssigneesCount = rotateAssigneesCount;

    if (this.getRotateAssigneesCount() != null && this.getRotateAssigneesCount() > 0) {
      setRotateAssignees(true);
    }
    else {
      setRotateAssignees(false);
    }
  }

  /**
   * Return the frequency of the assignees.
   * 
   * @return {@link AssigneeRotationFrequency} frequency with the assignees are iterated
   */
  @Override
  public AssigneeRotationFrequency getRotateAssigneesFrequency() {
    return this.rotateAssigneesFrequency;
  }

  /**
   * Sets the the <var>rotateAssigneesFrequency<var> frequency as an frequency with the assignees are iterated.
   * 
   * @param rotateAssigneesFrequency {@link AssigneeRotationFrequency} frequency with the assignees are iterated
   */
  @Override
  public void setRotateAssigneesFrequency(AssigneeRotationFrequency rotateAssigneesFrequency) {
    this.rotateAssigneesFrequency = rotateAssigneesFrequency;
  }

  /**
   * Returns if is needed a shift for only one time coverage.
   * 
   * @return boolean
   */
  @Override
  public boolean isOneTimeSchedule() {
    // A one time schedule has no exclusion rules and its first inclusion rule
    // is neither a RepeatingPattern nor a HolidayContainer
    Set<DateRule> includeRules = this.getRules().getInclusiveRules();
    Set<DateRule> excludeRules = this.getRules().getExclusiveRules();
    if (!includeRules.isEmpty() && (excludeRules == null || excludeRules.isEmpty())) {
      if (includeRules.size() > 0) {
        if (includeRules.iterator().next() instanceof RepeatingPattern || includeRules.iterator().next() instanceof HolidayContainer) {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the current timeframe has holiday dependent schedule.
   * 
   * @return <code>boolean</code>
   */
  @Override
  public boolean isHolidayContainerSchedule() {
    Set<DateRule> includeRules = this.getRules().getInclusiveRules();
    if (!includeRules.isEmpty() && (includeRules.size() > 0)) {
      if (includeRules.iterator().next() instanceof RepeatingPattern) {
        return false;
      }
      if (isOneTimeSchedule()) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Adds a range <var>startDate</var> - <var>endDate</var> of dates excluded from the schedule.
   * 
   * @param startDate start date
   * @param endDate end date
   */
  @Override
  public void addExcludedDateRange(Date startDate, Date endDate) {
    DateRange holidayRange = new DateRangeImpl();
    holidayRange.setStartDate(startDate);
    holidayRange.setEndDate(endDate);
    this.addExcludeDateRange(holidayRange);
  }

  /**
   * Adds a range <var>singleExcluded</var>.
   * 
   * @param singleExcluded date range to exclude
   */
  @Override
  public void addExcludedDateRange(DateRange singleExcluded) {
    this.addExcludeDateRange(singleExcluded);
  }

  /**
   * Sets a included date range from <var>startDate</var> to <var>endDate</var>.
   * 
   * @param startDate start date
   * @param endDate end date
   */
  @Override
  public void setIncludedDateRange(Date startDate, Date endDate) {
    DateRange dateRange = new DateRangeImpl();
    dateRange.setStartDate(startDate);
    dateRange.setEndDate(endDate);
    setSingleScheduleDateRange(dateRange);
  }

  /**
   * Returns a DateRange which contains a one time schedule.
   * 
   * @return {@link DateRange} an empty DateRange if there are no inclusive rules
   */
  @Override
  public DateRange getSingleScheduleDateRange() {
    Set<DateRule> includeRules = this.getRules().getInclusiveRules();
    DateRange dateRange = new DateRangeImpl();
    if (!includeRules.isEmpty()) {
      dateRange = ((DateRangeCollection) includeRules.iterator().next()).getAllDateRanges().iterator().next();
    }
    return dateRange;
  }

  /**
   * Returns a DateRange which contains a holiday schedule.
   * 
   * @return {@link DateRange} a start and end of holiday range
   */
  public DateRange getHolidayScheduleDateRange() {

    Set<DateRule> includeRules = this.getRules().getInclusiveRules();
    DateRange dateRange = new DateRangeImpl();
    if (!includeRules.isEmpty()) {
      dateRange = ((HolidayContainer) includeRules.iterator().next()).getStartRange();
    }
    return dateRange;
  }

  /**
   * Adds a date range of one time use to the schedule and is based on given DateRange object.
   * 
   * @param dateRange a start and end of used date range
   */
  public void setSingleScheduleDateRange(DateRange dateRange) {
    DateRangeCollection drc = new DateRangeCollection();
    drc.addDateRange(dateRange);
    getRules().removeAllInclusiveRules();
    addIncludeRule(drc);
  }

  /**
   * @param aDate the date that should be in the week.
   * @return CoverageTimeframe a timeframe covering the week the given date occurs in.
   */

  @Override
  public CoverageTimeframe getScheduleForWeekOf(Date aDate) {
    return (CoverageTimeframeImpl) super.getTimeframeForWeekOf(aDate);
  }

  /**
   * @param aDate the date that should be in the month.
   * @return CoverageTimeframe a timeframe covering the month the given date occurs in.
   */
  @Override
  public CoverageTimeframe getScheduleForMonthOf(Date aDate) {
    return (CoverageTimeframeImpl) super.getTimeframeForMonthOf(aDate);
  }

  /**
   * @param date a date somewhere on the day to return.
   * @return CoverageTimeframe a timeframe covering the entire day the given date occurs on.
   */
  @Override
  public CoverageTimeframe getScheduleForDayOf(Date date) {
    return (CoverageTimeframeImpl) super.getTimeframeForDayOf(date);
  }

  /**
   * Returns scheduler timeframe for day in defined time zone from timeframe.
   * 
   * @param aDate a date somewhere on the day to return.
   * @param aTimeZone a time zone of defined timeframe
   * @return CoverageTimeframe a timeframe covering the entire day the given date occurs on.
   */
  @Override
  public CoverageTimeframe getScheduleForDayOf(Date aDate, TimeZone aTimeZone) {
    return (CoverageTimeframeImpl) super.getTimeframeForDayOf(aDate, aTimeZone);
  }

  /**
   * Returns the coverage schedule for the specified day range.
   * 
   * @param startDate start date of range
   * @param endDate end date of range
   * @return schedule
   */
  @Override
  public CoverageTimeframe getScheduleForRange(Date startDate, Date endDate) {
    CoverageTimeframeImpl cti = (CoverageTimeframeImpl) getTimeframeForRange(startDate, endDate);
    cti.setOwner(getOwner());
    return cti;
  }

  /**
   * Returns newTimeframe for given start date and end date.
   * 
   * @param startDate start date
   * @param endDate end date
   * @return {@link TimeframeImpl} timeframe for range
   */
  @Override
  public TimeframeImpl getTimeframeForRange(Date startDate, Date endDate) {
    TimeframeImpl newTimeframe = (TimeframeImpl) clone();
    newTimeframe.setId(getId());
    newTimeframe.setName(getName());
    newTimeframe.setStartDate(startDate);
    newTimeframe.setEndDate(endDate);
    newTimeframe.getRules().setSite(getRules().getSite());
    newTimeframe.getRules().setIncludeSiteHolidays(getRules().isIncludeSiteHolidays());
    return newTimeframe;
  }

  /**
   * Removes all rules from rule inclusive container.
   */
  @Override
  public void removeAllInclusiveRules() {
    Iterator<DateRule> it = this.getIncludedRules().iterator();
    while (it.hasNext()) {
      it.next();
      it.remove();
    }

  }

  /**
   * Removes rules of given <var>applicatorId</var> from rule inclusive container.
   * 
   * @param applicatorId rule identification
   * @see com.mitebex.apex.model.time.DateRule
   */
  @Override
  public void removeInclusiveRuleById(long applicatorId) {
    Iterator<DateRule> it = this.getIncludedRules().iterator();
    while (it.hasNext()) {
      if (it.next().getId() == applicatorId) {
        it.remove();
      }
    }
  }

  /**
   * Removes all rules from rule exclusive container.
   */
  @Override
  public void removeAllExclusiveRules() {
    Iterator<DateRule> it = this.getExcludedRules().iterator();
    while (it.hasNext()) {
      it.next();
      it.remove();
    }
  }

  /**
   * Removes rules of given <var>applicatorId</var> from rule exclusive container.
   * 
   * @param applicatorId rule identification
   */
  @Override
  public void removeExclusiveRuleById(long applicatorId) {
    Iterator<DateRule> it = this.getExcludedRules().iterator();
    while (it.hasNext()) {
      if (it.next().getId() == applicatorId) {
        it.remove();
      }
    }

  }

  /**
   * Removes a <var>removeDateRange</var> from the schedule exclusion rules.
   * 
   * @param removeDateRange the date range to remove from all excluded date ranges
   * @return boolean, true when the date range was found and removed and false otherwise
   */
  @Override
  public boolean removeExclusiveDateRange(DateRange removeDateRange) {
    for (DateRule rule : this.getRules().getExclusiveRules()) {
      if (rule instanceof DateRangeCollection && ((DateRangeCollection) rule).hasDateRange(removeDateRange)) {
        ((DateRangeCollection) rule).removeDateRange(removeDateRange);
        return true;
      }
    }

    return false;
  }

  /**
   * Adds collection of workers to the worker team.
   * 
   * @param workers group of worker objects
   * @throws AlarmPointCouldNotAddException if there is no worker team
   */
  @Override
  public void addWorkers(List<GroupableRecipient> workers) {
    Team group = getWorkerTeam();
    if (group == null) {
      throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_WK));
    }
    group.addMembers(workers);
  }

  /**
   * Removes collection of workers from the worker team.
   * 
   * @param workers collection of worker objects
   */
  @Override
  public void removeWorkers(List<GroupableRecipient> workers) {
    Team group = getWorkerTeam();
    if (group != null) {
      for (GroupableRecipient worker : workers) {
        group.removeMember(worker);
      }
    }
  }

  /**
   * Removes all workers of type.
   * 
   * @param recipientCategory worker type inherited from {@link RecipientCategory}
   */
  @Override
  public void removeAllWorkersOfType(RecipientCategory recipientCategory) {
    Team group = getWorkerTeam();
    if (group != null) {
      group.removeAllMembersOfType(recipientCategory);
    }
  }

  /**
   * Returns the members of the worker team.
   * 
   * @return list of workers, empty if there is no worker team
   */
  @Override
  public List<GroupableRecipient> getWorkers() {
    Team workerTeam = getWorkerTeam();
    if (workerTeam == null) {
      return new ArrayList<GroupableRecipient>();
    }

    return TeamMembership.getFromTeamMembership(workerTeam.getMembers());
  }

  /**
   * Returns the members of the worker team for the given date.
   * 
   * @return list of workers, empty if there is no worker team
   */
  @Override
  public List<GroupableRecipient> getWorkers(Date activeDate) {
    Team group = getWorkerTeam();
    if (group == null) {
      return new ArrayList<GroupableRecipient>();
    }

    return TeamMembership.getFromTeamMembership(group.getMembers(activeDate));
  }

  /**
   * @return worker team associated with schedule
   */
  @Override
  public Team getWorkerTeam() {
    return this.workerTeam;
  }

  /**
   * Set associated worker team with schedule.
   * 
   * @param workerTeam assigned Team worker group
   */
  @Override
  public void setWorkerTeam(Team workerTeam) {
    this.workerTeam = workerTeam;
  }

  /**
   * Checks if schedule has workerTeam already assigned.
   * 
   * @return true if the schedule has a worker team.
   */

  @Override
  public boolean hasWorkerTeam() {
    return this.getWorkerTeam() != null;
  }

  /**
   * Checks if worker team has worker already assigned.
   * 
   * @param worker a {@link GroupableRecipient} to verify
   * @throws AlarmPointInvalidDataException if sent worker is null
   * @return true if a worker is assigned and false otherwise
   */

  @Override
  public boolean hasWorker(GroupableRecipient worker) {
    if (worker == null) {
      throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_CHK_WK));
    }
    if (getWorkerTeam() == null) {
      return false;
    }
    return getWorkerTeam().hasMemberTraversed(worker);
  }

  /**
   * Returns a group which owns defined shift.
   * 
   * @return {@link Group} group for schedule shift
   */
  @Override
  public Group getOwner() {
    return this.owner;
  }

  /**
   * Sets the group which owns defined shift.
   * 
   * @param owner group for schedule shift.
   */
  @Override
  public void setOwner(Group owner) {
    this.owner = owner;
  }

  /**
   * Returns range that shift covers.
   * 
   * @return {@link DateRange} range of shift
   */
  @Override
  public DateRange getCoveringShift() {
    return coveringShift;
  }

  /**
   * @param coveringShift The coveringShift to set.
   */
  @Override
  public void setCoveringShift(DateRange coveringShift) {
    this.coveringShift = coveringShift;
  }

  @Override
  public void clearOneTimeExclusions() {

    Set<DateRange> allDateRanges = getAllOneTimeExclusions();
    if (allDateRanges != null) {
      getOwner().removeOneTimeShifts(allDateRanges);
      getExcludedRules().clear();
    }

  }

  private Set<DateRange> getAllOneTimeExclusions() {
    for (DateRule rule : this.getRules().getExclusiveRules()) {
      if (rule instanceof DateRangeCollection) {
        return ((DateRangeCollection) rule).getAllDateRanges();
      }
    }

    return null;
  }

  @SuppressWarnings("hiding")
  @Override
  public void setName(String name) {
    if (name.indexOf("") != -1) {
      throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_SCH_NAME));
    }
    super.setName(name);
  }

  @Override
  public int compareTo(CoverageTimeframe aTimeframe) {
    if (aTimeframe == null) {
      throw new ClassCastException(STRINGS[0]);
    }

    if (this.getName() == null || aTimeframe.getName() == null) {
      return 0;
    }

    return this.getName().compareToIgnoreCase(aTimeframe.getName());
  }

  /**
   * @return Returns the start date of the single schedule date range or of the holiday schedule range if the schedule is a single schedule or
   *         holiday schedule, otherwise the start date of the timeframe.
   */

  @Override
  public Date getStartDate() {
    if (isOneTimeSchedule())
      return getSingleScheduleDateRange().getStartDate();
    else if (isHolidayContainerSchedule()) {
      return getHolidayScheduleDateRange().getStartDate();
    }
    else
      return super.getStartDate();
  }

  /**
   * @return Returns the end date of the single schedule date range or of the holiday schedule range if the schedule is a single schedule or
   *         holiday schedule, otherwise the end date of the timeframe.
   */
  @Override
  public Date getEndDate() {
    if (isOneTimeSchedule())
      return getSingleScheduleDateRange().getEndDate();
    else if (isHolidayContainerSchedule()) {
      return getHolidayScheduleDateRange().getEndDate();
    }
    else
      return super.getEndDate();
  }

  /**
   * Returns this object as xml formatted string.
   * 
   * @return String representing an xml DOM of this object.
   */
  @Override
  public String toXML() {
    return toXML(false);
  }

  /**
   * Returns this object as xml formatted string.
   * 
   * @param attachWorkers Adds the workers to the XML string.
   * @return String representing an xml DOM of this object.
   */
  @Override
  public String toXML(boolean attachWorkers) {
    return JDOMUtility.getXMLOutputter(false).outputString(toDocument(attachWorkers));
  }

  /**
   * Returns document of XML object.
   * 
   * @return {@link org.jdom.Document} XML document
   */
  @Override
  public Document toDocument() {
    return toDocument(false);
  }

  /**
   * Returns document of XML object.
   * 
   * @param attachWorkers true if workers should be attached.
   * @return {@link org.jdom.Document} document of the XML DOM of this object.
   */
  @Override
  public Document toDocument(boolean attachWorkers) {
    Document doc = super.toDocument();
    if (attachWorkers) {
      Element workerGroup = new Element(STRINGS[1]);
      doc.getRootElement().addContent(workerGroup);
      for (GroupableRecipient worker : getWorkers()) {
        if (worker != null) {
          Element e = new Element(STRINGS[2]);
          e.setText(worker.getDisplayName());
          workerGroup.addContent(e);
        }
      }
    }
    return doc;
  }

  @Override
  public String getWorkersDescription() {
    StringBuffer workersDescription = new StringBuffer();
    for (Iterator<GroupableRecipient> i = getWorkers().iterator(); i.hasNext();) {
      workersDescription.append(i.next().getDisplayName());
      if (i.hasNext()) {
        workersDescription.append(',');
      }
    }
    return workersDescription.toString();
  }

  /**
   * Returns a copy of this <var>CoverageTimeframeImpl</var> including data as time rules etc.
   * 
   * @return {@link CoverageTimeframeImpl} cloned object
   */
  @Override
  public CoverageTimeframe clone() {
    try {
      CoverageTimeframeImpl popup = new CoverageTimeframeImpl();
      popup.setName(getName());
      popup.purgeIncludedRules();
      for (DateRule rule : this.getIncludedRules()) {
        popup.addIncludeRule(rule);
      }
      popup.purgeExcludedRules();
      for (DateRule rule : this.getExcludedRules()) {
        popup.addExcludeRule(rule);
      }
      if (getDateRange() != null) {
        popup.setDateRange((DateRange) getDateRange().clone());
      }
      popup.setWorkerTeam(getWorkerTeam());
      popup.setTimeZone((OrgTimeZone) getTimeZone().clone());

      popup.setRotateAssignees(isRotateAssignees());
      popup.setRotateAssigneesCount(getRotateAssigneesCount());
      popup.setRotateAssigneesFrequency(getRotateAssigneesFrequency());
      popup.setIsDeleted(getIsDeleted());
      popup.setMemberCount(getMemberCount());
      return popup;
    }
    catch (CloneNotSupportedException ex) {
      throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_CLO_OBJ));
    }

  }

  @Override
  public List<Object> registerMyEquates() {
    List<Object> equates = super.registerMyEquates();
    equates.addAll(createEquatesList(getOwner()));

    return equates;
  }

  /**
   * Returns current web updated field.
   * 
   * @return {@link Long}
   */
  @Override
  public Long getWebUpdated() {
    return webUpdated;
  }

  /**
   * Sets web updated field.
   * 
   * @param webUpdated WebUpdated Long field
   */
  @Override
  public void setWebUpdated(Long webUpdated) {
    this.webUpdated = webUpdated;
  }

  /**
   * Returns true if the timeframe is deleted, that is, <var>deletedId</var> is not -1.
   * 
   * @return TRUE or FALSE value
   */
  @Override
  public boolean getIsDeleted() {
    return this.getDeletedId() != -1L;
  }

  /**
   * Sets the is deleted value to <var>b</var>.
   * 
   * @param b TRUE or FALSE value
   */
  @Override
  public void setIsDeleted(boolean b) {
    if (b) {
      setTimeZone(null);
      setSite(null);
      setDeletedId(this.getId());
    }
    else {
      // Unset the deleted id
      setDeletedId(-1L);
    }
  }

  /**
   * Returns the deleted id flag for the coverage shift.
   * 
   * @return {@link Long}
   */
  public Long getDeletedId() {
    return deletedId;
  }

  /**
   * Sets the deleted id to <var>deletedId</var> attribute.
   * 
   * @param deletedId Long field.
   */
  public void setDeletedId(Long deletedId) {
    this.deletedId = deletedId;
  }

  /**
   * Returns the site of coverage shift.
   * 
   * @return {@link Site}
   */
  @Override
  public Site getSite() {
    return this.getRules().getSite();
  }

  /**
   * Sets the <var>site</var> of coverage shift.
   * 
   * @param site {@link Site} of shift.
   */
  @Override
  public void setSite(Site site) {
    getRules().setSite(site);
    for (DateRule rule : getRules().getInclusiveRules()) {
      if (rule instanceof HolidayContainer) {
        ((HolidayContainer) rule).setSite(site);
      }
    }
  }

  /**
   * Returns if site holiday is included in the shift.
   * 
   * @return boolean
   */
  @Override
  public boolean isIncludeSiteHolidays() {
    return getRules().isIncludeSiteHolidays();
  }

  @Override
  public void setIncludeSiteHolidays(boolean b) {
    getRules().setIncludeSiteHolidays(b);
  }

  @Override
  public DateRule getRepeatingPattern() {
    return getIncludedRules().iterator().next();
  }

  @Override
  public DateRule getHolidayContainer() {
    return getIncludedRules().iterator().next();
  }

  public static Comparator<TimeframeImpl> getDefaultComparator() {
    return new TimeframeImpl.DefaultTimeframeImplComparator();
  }

  @Override
  public String getExternalKey() {
    return externalKey;
  }

  @Override
  public void setExternalKey(String externalKey) {
    this.externalKey = externalKey;
  }

  @Override
  public boolean isExternallyOwned() {
    return externallyOwned;
  }

  @Override
  public void setExternallyOwned(boolean externallyOwned) {
    this.externallyOwned = externallyOwned;
  }

  @Override
  public Timestamp getLastSyncDate() {
    return lastSyncDate;
  }

  @Override
  public void setLastSyncDate(Timestamp lastSyncDate) {
    this.lastSyncDate = lastSyncDate;
  }

  @Override
  public int getMemberCount() {
    return memberCount;
  }

  public void setMemberCount(int memberCount) {
    this.memberCount = memberCount;
  }

  @Override
  public Set<DateRange> getOneTimeExclusions() {
    Set<DateRange> allDateRanges = getAllOneTimeExclusions();
    if (null == allDateRanges) {
      return new HashSet<DateRange>();
    }
    return allDateRanges;
  }

  @Override
  public UUID getUuid() {
    return uuid;
  }

  public void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  @Override
  public UUID getOrgUuid() {
    return orgUuid;
  }

  @Override
  public void setOrgUuid(UUID orgUuid) {
    this.orgUuid = orgUuid;
  }

  @Override
  public UUID getGroupUuid() {
    return groupUuid;
  }

  @Override
  public void setGroupUuid(UUID groupUuid) {
    this.groupUuid = groupUuid;
  }

  /**
   * Ties the rules, and each of their rules, to this shift.
   */
  @Override
  public void setRulesShiftUuid() {
    getRules().setRevisionableObjectUuid(getUuid());
    for (DateRule rule : getIncludedRules()) {
      rule.setRevisionableObjectUuid(getUuid());
    }
    for (DateRule rule : getExcludedRules()) {
      rule.setRevisionableObjectUuid(getUuid());
    }
  }

  @Override
  public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward) {
    getRules().resolveExclusionOverlaps(exclusion, forward);
  }
}
