/*
 * Declares the operations of a group's coverage schedule beyond Timeframe. These cover rotation
 * settings, included and excluded date ranges and rules, and views limited to a day, week, month
 * or range. They also cover the workers or worker team, owner and site links, XML output, and
 * synchronization fields such as uuids and the web-updated stamp. Implementations carry all
 * behaviour, and coverages are ordered against each other through Comparable.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;

/**
 * Interface definition of coverage timeframes (the schedules of a group): the date rules, the rotation
 * settings and the worker team of a coverage.
 */
public interface CoverageTimeframe extends Timeframe, Comparable<CoverageTimeframe>, SynchronizableModelObject {

    public boolean isComplete();

    public boolean isRotateAssignees();

    public void setRotateAssignees(boolean rotateAssignees);

    /**
     * The count is a boxed Integer, so it can be null, unlike the primitive boolean from
     * isRotateAssignees.
     */
    public Integer getRotateAssigneesCount();

    public void setRotateAssigneesCount(Integer rotateAssigneesCount);

    /**
     * The frequency is one of EVERY_SHIFT, DAILY, WEEKLY or MONTHLY.
     */
    public AssigneeRotationFrequency getRotateAssigneesFrequency();

    public void setRotateAssigneesFrequency(AssigneeRotationFrequency rotateAssigneesFrequency);

    public boolean isOneTimeSchedule();

    public boolean isHolidayContainerSchedule();

    public void addExcludedDateRange(Date startDate, Date endDate);

    public void addExcludedDateRange(DateRange singleExcluded);

    public void setIncludedDateRange(Date startDate, Date endDate);

    public DateRange getSingleScheduleDateRange();

    public CoverageTimeframe getScheduleForWeekOf(Date aDate);

    public CoverageTimeframe getScheduleForMonthOf(Date aDate);

    public CoverageTimeframe getScheduleForDayOf(Date date);

    public CoverageTimeframe getScheduleForDayOf(Date aDate, TimeZone aTimeZone);

    public CoverageTimeframe getScheduleForRange(Date startDate, Date endDate);

    /**
     * Unlike getScheduleForRange, this returns the concrete TimeframeImpl type rather than a
     * CoverageTimeframe.
     */
    public TimeframeImpl getTimeframeForRange(Date startDate, Date endDate);

    public void removeAllInclusiveRules();

    public void removeInclusiveRuleById(long applicatorId);

    public void removeAllExclusiveRules();

    public void removeExclusiveRuleById(long applicatorId);

    public boolean removeExclusiveDateRange(DateRange removeDateRange);

    public void addWorkers(List<GroupableRecipient> workers);

    public void removeWorkers(List<GroupableRecipient> workers);

    public void removeAllWorkersOfType(RecipientCategory recipientCategory);

    public List<GroupableRecipient> getWorkers();

    public List<GroupableRecipient> getWorkers(Date activeDate);

    public Team getWorkerTeam();

    public void setWorkerTeam(Team workerTeam);

    public boolean hasWorkerTeam();

    public boolean hasWorker(GroupableRecipient worker);

    public Group getOwner();

    public void setOwner(Group owner);

    public DateRange getCoveringShift();

    public void setCoveringShift(DateRange coveringShift);

    public void clearOneTimeExclusions();

    public String toXML(boolean attachWorkers);

    public Document toDocument(boolean attachWorkers);

    public String getWorkersDescription();

    /**
     * Narrows the return type of clone to CoverageTimeframe, so callers need no cast.
     */
    public CoverageTimeframe clone();

    public UUID getUuid();

    public UUID getOrgUuid();

    public void setOrgUuid(UUID orgUuid);

    public UUID getGroupUuid();

    public void setGroupUuid(UUID groupUuid);

    public void setRulesShiftUuid();

    public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward);

    /**
     * Returns a raw List of Object, so callers must cast the elements themselves.
     */
    public List<Object> registerMyEquates();

    /**
     * The web-updated value is a boxed Long and can be null.
     */
    public Long getWebUpdated();

    public void setWebUpdated(Long webUpdated);

    /**
     * The deleted flag is read through getIsDeleted, not isDeleted, and set through setIsDeleted.
     */
    public boolean getIsDeleted();

    public void setIsDeleted(boolean b);

    public Site getSite();

    public void setSite(Site site);

    public boolean isIncludeSiteHolidays();

    public void setIncludeSiteHolidays(boolean b);

    public DateRule getRepeatingPattern();

    public DateRule getHolidayContainer();

    public int getMemberCount();

    public Set<DateRange> getOneTimeExclusions();
}
