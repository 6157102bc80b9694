/*
 * Models a device's weekly coverage on top of TimeframeImpl and overlays the holidays of the
 * device owner's current site onto the inherited date rules. isActive, getEndOfHoliday,
 * getOutOfCoverageTime and getInCoverageTime walk the inclusive rules; when a rule excludes
 * holidays, they reach through getDevice().getOwner().getCurrentSite(), so the device link must be
 * set first. convertHoliday moves each holiday rule into this timeframe's zone through
 * toUserHolidayTime, which keeps only the calendar date at midnight. setDevice keeps the device
 * and timeframe pointing at each other.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;

/**
 * Implementation of {@link DeviceTimeframe}.
 */
public class DeviceTimeframeImpl extends TimeframeImpl implements DeviceTimeframe {

	private static final long serialVersionUID = -497153430733415944L;
	private Device device;
	private TimeframeHolidayFlag timeframeHolidayFlag;
	private Long webUpdated;

	/**
	 * Builds one weekly repeating rule, listing every weekday at interval 1, so the seven one-day
	 * spans together cover the whole week before the result is moved to the organization's zone.
	 */
	public static DeviceTimeframe getDefaultTwentyFourSevenTimeframe(OrgTimeZone orgTimeZone, Device owner, String description) {
		RepeatingPattern repeatingPattern = new RepeatingPattern();
		DeviceTimeframe timeFrame = new DeviceTimeframeImpl();

		List<Integer> dayList = new ArrayList<Integer>();

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(orgTimeZone.getTimeZone());
		// The start is midnight on 1 January 2005 in the organization's zone; clearing
		// milliseconds next makes the instant exact.
		cal.set(2005, Calendar.JANUARY, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);

		repeatingPattern.setInitialStartDate(cal.getTime());
		repeatingPattern.setDescription(description);

		// Adding one day makes the initial span exactly 24 hours, so consecutive daily occurrences
		// meet end to start.
		cal.add(Calendar.DAY_OF_YEAR, 1);

		repeatingPattern.setInitialEndDate(cal.getTime());
		repeatingPattern.setFrequency(ScheduleFrequency.WEEKLY);
		repeatingPattern.setInterval(1);
		dayList.add(Calendar.SUNDAY);
		dayList.add(Calendar.MONDAY);
		dayList.add(Calendar.TUESDAY);
		dayList.add(Calendar.WEDNESDAY);
		dayList.add(Calendar.THURSDAY);
		dayList.add(Calendar.FRIDAY);
		dayList.add(Calendar.SATURDAY);

		repeatingPattern.setDayList(dayList);

		timeFrame.addIncludeRule(repeatingPattern);
		timeFrame.setName(description);
		timeFrame.changeTimeZone(orgTimeZone);
		return timeFrame;
	}

    public static DeviceTimeframe getDefaultTwentyFourSevenTimeframe(OrgTimeZone orgTimeZone, Device owner) {
        // The owner must be non-null; an owner named "Pager" yields the description "Pager -
        // Default 24 x 7".
        return getDefaultTwentyFourSevenTimeframe(orgTimeZone, owner, owner.getName() + " - Default 24 x 7");
    }

	public DeviceTimeframe getScheduleForMonthOf(Date threshold) {
		// The cast succeeds only when the inherited method returns an instance of this class;
		// otherwise it throws ClassCastException.
		return (DeviceTimeframeImpl) super.getTimeframeForMonthOf(threshold);
	}

	@Override
	public DeviceTimeframe getScheduleForWeekOf(Date threshold) {
		return (DeviceTimeframeImpl) super.getTimeframeForWeekOf(threshold);
	}

	public DeviceTimeframe getScheduleForDayOf(Date threshold) {
		return (DeviceTimeframeImpl) super.getTimeframeForDayOf(threshold);
	}

	@Override
	public TimeframeImpl getTimeframeForRange(Date start, Date end) {
		// The copy gets its own rule sets from clone, so narrowing its dates does not add or
		// remove rules here.
		TimeframeImpl weekSchedule = clone();
		weekSchedule.setStartDate(start);
		weekSchedule.setEndDate(end);
		return weekSchedule;
	}

	@Override
	public boolean isActive(Date target) {
		// A holiday covering the target forces false without consulting the inherited rules; only
		// when no holiday matches does super.isActive decide. For example, a holiday occurrence
		// running from one midnight to the next makes 10:00 that day inactive.
		boolean result = true;
		DateRuleContainer deviceRules = getRules();
		for (DateRule rule : deviceRules.getInclusiveRules()) {
			if (rule.isExcludeHolidays()) {
				Person person = getDevice().getOwner();
				Site site = person.getCurrentSite();
				// A site with no holiday set is treated as having no holidays.
				if (site.getSiteHolidays() != null) {
					for (SiteHoliday holiday : site.getSiteHolidays()) {
						DateRange dateRange = convertHoliday(holiday).getPreviousOccurrence(target);
						if (dateRange != null && dateRange.inRange(target)) {
							result = false;
							// The break leaves only the holiday loop; the outer loop keeps
							// running, but result cannot turn back to true.
							break;
						}
					}
				}
			}
		}

		if (result) result = super.isActive(target);
		return result;
	}

    @Override
	public Date getEndOfHoliday(Date target) {
		// Stays null when no inclusive rule excludes holidays.
		Date result = null;
		DateRuleContainer deviceRules = getRules();
		for (DateRule rule : deviceRules.getInclusiveRules()) {
			if (rule.isExcludeHolidays()) {
				Person person = getDevice().getOwner();
				Site site = person.getCurrentSite();
				for (SiteHoliday holiday : site.getSiteHolidays()) {
					// Each holiday overwrites result, so the value returned comes from the last
					// holiday the site's collection yields, read from its unconverted rule.
					result = holiday.getPreviousOccurrence(target).getEndDate();
				}
			}
		}
		return result;
	}

	@Override
	public String toXML() {
		return JDOMUtility.getXMLOutputter(false).outputString(toDocument());
	}

	@Override
	public Document toDocument() {
		return super.toDocument();
	}


	@Override
	public DeviceTimeframeImpl clone() {
		try {
			// super.clone is shallow; the rule sets are replaced with new TreeSets holding the
			// same DateRule objects, so the copy can gain or lose rules independently while the
			// rule objects stay shared.
			DeviceTimeframeImpl otherSchedule = (DeviceTimeframeImpl) super.clone();
			otherSchedule.setIncludedRules(new TreeSet<DateRule>(getIncludedRules()));
			otherSchedule.setExcludedRules(new TreeSet<DateRule>(getExcludedRules()));
			otherSchedule.setDateRange(getDateRange());
			otherSchedule.setTimeZone(getTimeZone());

			return otherSchedule;
		} catch (CloneNotSupportedException cnse) {
			// Turns the checked exception into an unchecked one so callers need no try block.
			throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_OBJ_CLO));
		}
	}

	@Override
	public Device getDevice() {
		return device;
	}

	@Override
	public void setDevice(Device device) {
		// An unchanged device returns early; otherwise the previous device is unlinked before the
		// new one is recorded and told about this timeframe, so the new device must be non-null.
		Device origOwner = getDevice();
		if (origOwner != null) {
			if (origOwner.equals(device)) return;
			origOwner.setDeviceTimeframe(null);
		}
		this.device = device;
		device.setDeviceTimeframe(this);
	}

	/**
	 * @return The TimeframeHolidayFlag enum value.
	 */
	@Override
	public TimeframeHolidayFlag getTimeframeHolidayFlag() {
		return timeframeHolidayFlag;
	}

	@Override
	public void setTimeframeHolidayFlag(TimeframeHolidayFlag holidayFlag) {
		this.timeframeHolidayFlag = holidayFlag;
	}

	@Override
	public Date getOutOfCoverageTime(Date targetTime, Date endOfPeriod) {
		ensureValidParameter(targetTime);
		ensureValidParameter(endOfPeriod);

		// Null means coverage is already off at the target time.
		if (!isActive(targetTime)) {
			return null;
		}

		// A fresh container keeps the added holiday exclusions from leaking into this timeframe's
		// own rules.
		DateRuleContainer dateRules = new DateRuleContainer();
		for (DateRule rule : getRules().getInclusiveRules()) {
			dateRules.addInclusiveRule(rule);
			if (rule.isExcludeHolidays()) {
				Person person = getDevice().getOwner();
				Site site = person.getCurrentSite();
				for (SiteHoliday holiday : site.getSiteHolidays()) {
					addHoliday(holiday, dateRules);
				}
			}
		}

		for (DateRule rule : getRules().getExclusiveRules()) {
			dateRules.addExclusiveRule(rule);
		}
		DateRange targetRange = new DateRangeImpl();
		targetRange.setStartDate(targetTime);
		targetRange.setEndDate(endOfPeriod);
		// The first coalesced range in target..endOfPeriod is the current stretch of coverage, so
		// its end is when coverage stops. For example, if it runs 10:00 to 17:00, 17:00 is
		// returned; with no ranges or an open end, endOfPeriod is used.
		SortedSet<DateRange> ranges = dateRules.getCoalescedDateRanges(targetRange);
		if (ranges == null || ranges.size() == 0) {
			return endOfPeriod;
		} else {
			DateRange firstRange = ranges.first();
			if (firstRange.getEndDate() == null) {
				return endOfPeriod;
			} else {
				return firstRange.getEndDate();
			}
		}
	}

	@Override
	public Date getInCoverageTime(Date targetTime, Date endOfPeriod) {
		ensureValidParameter(targetTime);
		ensureValidParameter(endOfPeriod);

		// Null means coverage is already on; otherwise the result is the start of the next covered
		// range.
		if (isActive(targetTime)) {
			return null;
		}

		DateRuleContainer dateRules = new DateRuleContainer();
		// Unlike getOutOfCoverageTime, the owner and site are looked up before the loop, so an
		// owner is required even when no rule excludes holidays.
		Person person = getDevice().getOwner();
		Site site = person.getCurrentSite();
		for (DateRule rule : getRules().getInclusiveRules()) {
			dateRules.addInclusiveRule(rule);
			if (rule.isExcludeHolidays()) {
				for (SiteHoliday holiday : site.getSiteHolidays()) {
					addHoliday(holiday, dateRules);
				}
			}
		}

		for (DateRule rule : getRules().getExclusiveRules()) {
			dateRules.addExclusiveRule(rule);
		}
		DateRange targetRange = new DateRangeImpl();
		targetRange.setStartDate(targetTime);
		targetRange.setEndDate(endOfPeriod);
		SortedSet<DateRange> ranges = dateRules.getCoalescedDateRanges(targetRange);
		if (ranges == null || ranges.size() == 0) {
			return endOfPeriod;
		} else {
			DateRange firstRange = ranges.first();
			if (firstRange.getStartDate() == null) {
				return endOfPeriod;
			} else {
				return firstRange.getStartDate();
			}
		}
	}

	@Override
	public Long getWebUpdated() {
		return webUpdated;
	}

	@Override
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}
	
	void addHoliday(SiteHoliday holiday, DateRuleContainer dateRules) {
		// Holidays are added as exclusive rules, so they cut covered time out of the inclusive
		// rules.
		dateRules.addExclusiveRule(convertHoliday(holiday));
	}

    DateRule convertHoliday(SiteHoliday holiday) {
        // A repeating holiday is cloned so the site's own rule is never altered; its start, end
        // and zone are rewritten into this timeframe's zone.
        if (holiday.getDateRule() instanceof RepeatingPattern) {
            try {
                RepeatingPattern rrule = (RepeatingPattern) ((RepeatingPattern) holiday.getDateRule()).clone();
                Date start = toUserHolidayTime(rrule.getInitialStartDate(), rrule.getTimeZoneId(), this.getTimeZone().getTimeZone());
                Date end = toUserHolidayTime(rrule.getInitialEndDate(), rrule.getTimeZoneId(), this.getTimeZone().getTimeZone());
                rrule.setInitialStartDate(start);
                rrule.setInitialEndDate(end);
                rrule.setTimeZone(this.getTimeZone().getTimeZone());
                return rrule;
            } catch (CloneNotSupportedException e) {
                // fall back to the unconverted rule
            }
        } else if (holiday.getDateRule() instanceof DateRangeCollection) {
            DateRangeCollection nranges = new DateRangeCollection();
            DateRangeCollection ranges = (DateRangeCollection) holiday.getDateRule();
            for (DateRange range : ranges.getAllDateRanges()) {
                // Ranges here carry no zone id, so their dates are read in the JVM default zone.
                Date start = toUserHolidayTime(range.getStartDate(), null, this.getTimeZone().getTimeZone());
                Date end = toUserHolidayTime(range.getEndDate(), null, this.getTimeZone().getTimeZone());
                DateRange nrange = new DateRangeImpl(start, end);
                nranges.addDateRange(nrange);
            }
            return nranges;
        }
        // Any other rule type, or a failed clone, is returned unconverted.
        return holiday.getDateRule();
    }

    private Date toUserHolidayTime(Date defaultTime, String originalTimeZoneId, TimeZone timezone) {
        // Reads year, month and day in the source zone, or the JVM default if the id is blank,
        // then builds midnight of that same date in the target zone. An instant at 23:00 in the
        // source zone therefore becomes 00:00 of that day in the target zone, and the time of day
        // is dropped.
        Calendar calendar = Calendar.getInstance();
        if (StringUtils.isNotBlank(originalTimeZoneId)) {
            calendar.setTimeZone(TimeZone.getTimeZone(originalTimeZoneId));
        }
        calendar.setTime(defaultTime);

        Calendar result = Calendar.getInstance();
        result.setTimeZone(timezone);
        result.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }
}
