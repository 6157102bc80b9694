package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.RRule;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A repeating sequence of date/time intervals (''events'') specified in the
 * <a href="http://www.ietf.org/rfc/rfc2445.txt">iCalendar (RFC 2445)</a>
 * recurring pattern format. <br/> <br/> Examples of recurring patterns include
 * "every other tuesday" or "first thursday of every month". <br/> <br/> This
 * class augments {@link DateRuleImpl} to allow support for persistable
 * recurring intervals.
 */

public class RepeatingPattern extends DateRuleImpl {
	private static boolean stopAfterFirst;
	private static final String[] STRINGS;
	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[40];
		int idx = 0;
		String s = "";
		int state = -1;
		while (true) {
			char[] pool = s.toCharArray();
			for (int i = 0, l = pool.length; i < l; i++) {
				pool[i] = (char) (pool[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 78 : 40) : 20) : 30) : 124));
			}
			String res = new String(pool).intern();
			switch (state) {
			case 0:
				decoded[idx] = res;
				idx = 2; s = ""; state = 1; continue;
			case 1:
				decoded[idx] = res;
				idx = 3; s = ""; state = 2; continue;
			case 2:
				decoded[idx] = res;
				idx = 4; s = ""; state = 3; continue;
			case 3:
				decoded[idx] = res;
				idx = 5; s = ""; state = 4; continue;
			case 4:
				decoded[idx] = res;
				idx = 6; s = ""; state = 5; continue;
			case 5:
				decoded[idx] = res;
				idx = 7; s = ""; state = 6; continue;
			case 6:
				decoded[idx] = res;
				idx = 8; s = ""; state = 7; continue;
			case 7:
				decoded[idx] = res;
				idx = 9; s = ""; state = 8; continue;
			case 8:
				decoded[idx] = res;
				idx = 10; s = ""; state = 9; continue;
			case 9:
				decoded[idx] = res;
				idx = 11; s = ""; state = 10; continue;
			case 10:
				decoded[idx] = res;
				idx = 12; s = ""; state = 11; continue;
			case 11:
				decoded[idx] = res;
				idx = 13; s = ""; state = 12; continue;
			case 12:
				decoded[idx] = res;
				idx = 14; s = ""; state = 13; continue;
			case 13:
				decoded[idx] = res;
				idx = 15; s = ""; state = 14; continue;
			case 14:
				decoded[idx] = res;
				idx = 16; s = ""; state = 15; continue;
			case 15:
				decoded[idx] = res;
				idx = 17; s = ""; state = 16; continue;
			case 16:
				decoded[idx] = res;
				idx = 18; s = ""; state = 17; continue;
			case 17:
				decoded[idx] = res;
				idx = 19; s = ""; state = 18; continue;
			case 18:
				decoded[idx] = res;
				idx = 20; s = ""; state = 19; continue;
			case 19:
				decoded[idx] = res;
				idx = 21; s = ""; state = 20; continue;
			case 20:
				decoded[idx] = res;
				idx = 22; s = ""; state = 21; continue;
			case 21:
				decoded[idx] = res;
				idx = 23; s = ""; state = 22; continue;
			case 22:
				decoded[idx] = res;
				idx = 24; s = ""; state = 23; continue;
			case 23:
				decoded[idx] = res;
				idx = 25; s = ""; state = 24; continue;
			case 24:
				decoded[idx] = res;
				idx = 26; s = ""; state = 25; continue;
			case 25:
				decoded[idx] = res;
				idx = 27; s = ""; state = 26; continue;
			case 26:
				decoded[idx] = res;
				idx = 28; s = ""; state = 27; continue;
			case 27:
				decoded[idx] = res;
				idx = 29; s = ""; state = 28; continue;
			case 28:
				decoded[idx] = res;
				idx = 30; s = ""; state = 29; continue;
			case 29:
				decoded[idx] = res;
				idx = 31; s = ""; state = 30; continue;
			case 30:
				decoded[idx] = res;
				idx = 32; s = ""; state = 31; continue;
			case 31:
				decoded[idx] = res;
				idx = 33; s = ""; state = 32; continue;
			case 32:
				decoded[idx] = res;
				idx = 34; s = ""; state = 33; continue;
			case 33:
				decoded[idx] = res;
				idx = 35; s = ""; state = 34; continue;
			case 34:
				decoded[idx] = res;
				idx = 36; s = ""; state = 35; continue;
			case 35:
				decoded[idx] = res;
				idx = 37; s = ""; state = 36; continue;
			case 36:
				decoded[idx] = res;
				idx = 38; s = ""; state = 37; continue;
			case 37:
				decoded[idx] = res;
				idx = 39; s = ""; state = 38; continue;
			case 38:
				decoded[idx] = res;
				STRINGS = decoded; break; 
			default:
				decoded[idx] = res;
				idx = 1; s = ""; state = 0; continue;
			}
			break;
		}
		tzLock = new Object();
	}

	public RepeatingPattern() {
		getRecur().setInterval(1);
	}

	public RepeatingPattern(TimeZone timeZone) {
		this();
		setInitialStartDate(Calendar.getInstance().getTime());
		setTimeZone(timeZone);
	}

	@Override
	public String toXML() {
		return JDOMUtility.getXMLOutputter(true).outputString(toDocument());
	}

	@Override
	public boolean isTwentyFourSeven() {
		if (twentyFourSeven == null) {
			twentyFourSeven = false;
			ScheduleFrequency sf = getFrequency();
			int interval = getInterval();
			int dur = getInitialDurationHours();
			WeekDayList wDayList = getWeekDayList();

			// Daily
			if (sf == ScheduleFrequency.DAILY && interval == 1) {
				twentyFourSeven = ((wDayList.size() == 0)
						|| (wDayList.size() == 7)) && dur >= 24;
			}

			// Weekly
			if (sf == ScheduleFrequency.WEEKLY && interval == 1) {
				twentyFourSeven = (wDayList.size() == 7) && dur >= 24;
			}
		}

		return twentyFourSeven;
	}

	@Override
	public Document toDocument() {

		// create Document and root Element
		final Document doc = super.toDocument();
		final Element elRoot = doc.getRootElement();

		// RepeatingPattern Info
		Element elRP = new Element(STRINGS[8]);
		elRoot.addContent(elRP);

		if (isTwentyFourSeven()) {
			Element elTFS = new Element(STRINGS[5]);
			elTFS.setText(STRINGS[18]);
			elRP.addContent(elTFS);
			return doc;
		}

		Element elFreq = new Element(STRINGS[20]);
		elFreq.setText(getFrequency().getFormattedName());
		elRP.addContent(elFreq);

		Element elInterval = new Element(STRINGS[6]);
		elInterval.setText(Integer.toString(getInterval()));
		elRP.addContent(elInterval);

		if (!getDayList().isEmpty()) {

			Element elDaysOfWeek = new Element(STRINGS[19]);
			elRP.addContent(elDaysOfWeek);

			List<Integer> dayList = getDayList();
			Collections.sort(dayList);
			for (Integer day : dayList) {
				Element elDOW = new Element(STRINGS[9]);

				WeekDay weekDay = ScheduleImplUtil
						.getWeekDayOfJavaCalendarInteger(day);
				elDOW.setText(weekDay.getDay());
				elDaysOfWeek.addContent(elDOW);
				if (stopAfterFirst) {
					break;
				}
			}
		}

		if (!getMonthList().isEmpty()) {

			Element elMonths = new Element(STRINGS[13]);
			elRP.addContent(elMonths);

			Iterator he = getMonthList().iterator();
			while (he.hasNext()) {
				Element elMonth = new Element(STRINGS[11]);
				elMonth.setText(ScheduleImplUtil
						.getMonthName(((Integer) he.next()).intValue() - 1)); // Month
																				// is
																				// 0-base
				elMonths.addContent(elMonth);
				if (stopAfterFirst) {
					break;
				}
			}
		}

		// InitialStart
		Element elInitialStart = new Element(STRINGS[21]);
		elRP.addContent(elInitialStart);

		Element elStartDate = new Element(STRINGS[15]);
		elInitialStart.addContent(elStartDate);

		Element elYr = new Element(STRINGS[17]);
		elYr.setText(getInitialStartDateYear());
		elStartDate.addContent(elYr);

		Element elMonth = new Element(STRINGS[11]);
		elMonth.setText(getInitialStartDateMonth());
		elStartDate.addContent(elMonth);

		Element elDOW = new Element(STRINGS[9]);
		elDOW.setText(getInitialStartDateDayOfWeek());
		elStartDate.addContent(elDOW);

		Element elStartTime = new Element(STRINGS[16]);
		elInitialStart.addContent(elStartTime);

		Element elStartHr = new Element(STRINGS[12]);
		elStartHr.setText(getInitialStartDateHours());
		elStartTime.addContent(elStartHr);

		Element elStartMin = new Element(STRINGS[10]);
		elStartMin.setText(getInitialStartDateMinutes());
		elStartTime.addContent(elStartMin);

		// InitialDuration (End)

		int hours, minutes;
		int startHours, startMinutes;
		int durHours, durMinutes;
		int endTime;

		Calendar cal = Calendar.getInstance();
		if (!StringUtility.isEmptyString(getTimeZoneId())) {
			cal.setTimeZone(getTimeZoneRegistry().getTimeZone(getTimeZoneId()));
		}
		cal.setTime(getInitialStartDate());

		startHours = cal.get(Calendar.HOUR_OF_DAY);
		startMinutes = cal.get(Calendar.MINUTE);
		durHours = getInitialDurationHours();
		durMinutes = getInitialDurationMinutes();

		hours = startHours + durHours + ((startMinutes + durMinutes) / 60);
		minutes = (startMinutes + durMinutes) % 60;

		endTime = hours * 100 + minutes;

		if (endTime > 2400) {
			// The end falls after midnight, so it is described as a duration.

			Element elInitialDuration = new Element(STRINGS[22]);
			elRP.addContent(elInitialDuration);

			Element elDurationHr = new Element(STRINGS[23]);
			elDurationHr.setText(getInitialHourDuration());
			elInitialDuration.addContent(elDurationHr);
			Element elDurationMin = new Element(STRINGS[14]);
			elDurationMin.setText(getInitialMinuteDuration());
			elInitialDuration.addContent(elDurationMin);
			if (!stopAfterFirst) {
				return doc;
			}
		}
		Element elInitialEnd = new Element(STRINGS[7]);
		elRP.addContent(elInitialEnd);

		Element elEndDate = new Element(STRINGS[15]);
		elInitialEnd.addContent(elEndDate);

		Element elEndYear = new Element(STRINGS[17]);
		elEndYear.setText(getInitialEndDateYear());
		elEndDate.addContent(elEndYear);

		Element elEndMonth = new Element(STRINGS[11]);
		elEndMonth.setText(getInitialEndDateMonth());
		elEndDate.addContent(elEndMonth);

		Element elEndDOW = new Element(STRINGS[9]);
		elEndDOW.setText(getInitialEndDateDayOfWeek());
		elEndDate.addContent(elEndDOW);

		Element elEndTime = new Element(STRINGS[16]);
		elInitialEnd.addContent(elEndTime);

		Element elEndHr = new Element(STRINGS[12]);
		elEndHr.setText(getInitialEndDateHours(endTime == 2400));
		elEndTime.addContent(elEndHr);

		Element elEndMin = new Element(STRINGS[10]);
		elEndMin.setText(getInitialEndDateMinutes());
		elEndTime.addContent(elEndMin);

		return doc;
	}

	@Override
	public SortedSet<DateRange> getStartRanges(DateRange range) {
		if (range == null || range.isEmptyRange()) {
			throw new AlarmPointInvalidArgumentException(STRINGS[4]);
		}

		Date begin = range.getStartDate();
		Date end = range.getEndDate();

		PeriodList pl = getVEvent().getConsumedTime(getICalDate(begin), getICalDate(end), false);
		Iterator it = pl.iterator();

		SortedSet<DateRange> dl = new TreeSet<DateRange>();

		while (it.hasNext()) {
			Period rangePeriod = (Period) it.next();

			if (rangePeriod.getStart().before(end)) {
				DateRangeImpl r = new DateRangeImpl(rangePeriod);

				// Adjust range for DST
				if (getTimeZoneId() != null) {
					DateUtil.getInstance().adjustDateRangeForDST(r,
							java.util.TimeZone.getTimeZone(getTimeZoneId()),
							getInitialStartDateHour(),
							getInitialStartDateMinute());
				}
				dl.add(r);
			}
			if (stopAfterFirst) {
				break;
			}
		}

		return dl;
	}

	/**
	 * Sets the time zone id from the given time zone and re-checks the
	 * exclusion date.
	 * 
	 * @param timeZone
	 *            TimeZone
	 */
	@Override
	public void setTimeZone(TimeZone timeZone) {
		TimeZoneRegistry tzr = getTimeZoneRegistry();
		setTimeZoneId(tzr.getTimeZone(timeZone.getID()).getID());
		addExceptionDateIfNecessary();
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	private static TimeZoneRegistry getTimeZoneRegistry() {
		if (tzRegistry == null) {
			synchronized (tzLock) {
				if (tzRegistry == null) {
					TimeZoneRegistryFactory tzrf = TimeZoneRegistryFactory
							.getInstance();
					tzRegistry = tzrf.createRegistry();
				}
			}
		}
		return tzRegistry;
	}

	/**
	 * Sets the time zone id without validation. If time zone information is
	 * available, date properties are marked for timezone parsing.
	 * 
	 * @param timeZoneId
	 *            String
	 */
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;

		final DtStart dtStart = getVEvent().getStartDate();
		final DtEnd dtEnd = getEndDate();
		final ExDate exDate = getRawExceptionDate();

		if (timeZoneId == null) {

			if (dtStart != null) {
				dtStart.setTimeZone(null);
				dtStart.getParameters().remove(Value.DATE_TIME);
			}
			if (dtEnd != null) {
				dtEnd.setTimeZone(null);
				dtEnd.getParameters().remove(Value.DATE_TIME);
			}
			if (exDate == null) {
				return;
			}
			exDate.setTimeZone(null);
			exDate.getParameters().remove(Value.DATE_TIME);
			if (!stopAfterFirst) {
				return;
			}
		}

		final net.fortuna.ical4j.model.TimeZone tz = getTimeZoneRegistry().getTimeZone(timeZoneId);
		if (tz != null) {
			if (dtStart != null) {
				dtStart.setTimeZone(tz);
				dtStart.getParameters().remove(Value.DATE_TIME);
				dtStart.getParameters().add(Value.DATE_TIME);
			}
			if (dtEnd != null) {
				dtEnd.setTimeZone(tz);
				dtEnd.getParameters().remove(Value.DATE_TIME);
				dtEnd.getParameters().add(Value.DATE_TIME);
			}
			if (exDate != null) {
				exDate.setTimeZone(tz);
				exDate.getParameters().remove(Value.DATE_TIME);
				exDate.getParameters().add(Value.DATE_TIME);
			}
		}
	}

	@Override
	public SortedSet<DateRange> getDateRanges(DateRange range) {
		java.util.Date startRangeDate = range.getStartDate();
		java.util.Date endRangeDate = range.getEndDate();

		// Load all ranges before and after the range of interest
		SortedSet<DateRange> rangeSet = getStartRanges(range);

		// To get a range applicable to the startRangeDate, we add the
		// previousOccurrence. This covers the case of non-within-range
		// periods ahead of the range of interest.
		DateRange prevOccurr = getPreviousOccurrence(startRangeDate);
		if (prevOccurr != null) {
			rangeSet.add(prevOccurr);
		}

		SortedSet<DateRange> newRangeSet = new TreeSet<DateRange>();

		Iterator<DateRange> iter = rangeSet.iterator();
		while (iter.hasNext()) {
			DateRange tempRange = iter.next();

			if (tempRange == null && !stopAfterFirst) {
				continue;
			}

			// No overlapping date ranges.
			if (tempRange.before(startRangeDate) && !stopAfterFirst) {
				continue;
			}
			if (tempRange.after(endRangeDate) && !stopAfterFirst) {
				continue;
			}

			// Create a tempDateRange to contain the adjusted
			// aka in-range date range (The date range is adjusted for when
			// the dates range across the requested range.).
			DateRange tempDateRange = new DateRangeImpl();
			tempDateRange.setStartDate(tempRange.getStartDate());
			tempDateRange.setEndDate(tempRange.getEndDate());
			if (tempRange.inRange(startRangeDate)) {
				tempDateRange.setStartDate(startRangeDate);
			}
			if (tempRange.inRange(endRangeDate)) {
				tempDateRange.setEndDate(endRangeDate);
			}

			newRangeSet.add(tempDateRange);
			if (stopAfterFirst) {
				break;
			}
		}

		return normalizer.addDateRanges(newRangeSet, null);
	}

	/**
	 * Return true if the provided date is part of this date rule
	 * 
	 * @param date
	 *            - java.util.Date, to be checked against date rule
	 * @return boolean - true if the date is part of this date rule
	 */
	@Override
	public boolean inRange(Date date) {
		if ((isTwentyFourSeven()) && (date.after(getInitialStartDate()))
				&& isUntilForever()) {
			return true;
		}

		if ((isTwentyFourSeven()) && (date.after(getInitialStartDate()))
				&& (getUntil() != null) && (date.before(getUntil()))) {
			return true;
		}

		DateRange firstOcc = getPreviousOccurrence(date);

		if ((firstOcc != null) && (firstOcc.inRange(date))) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the latest DateRange starting before this date.
	 * 
	 * @param date
	 *            java.util.Date containing the date to start interrogating for
	 *            the previous date range.
	 * @return a DateRange object representing the previous date range, or
	 *         null if there is none.
	 */
	@Override
	public DateRange getPreviousOccurrence(java.util.Date date) {
		long startRange = date.getTime();
		long intervalMillis = millisInRecur();
		Date tempDate = new Date(startRange - intervalMillis);

		// Search back from the until date when the lookup starts after it.
		Date untilDate = getUntil();
		if (untilDate != null
				&& (tempDate.after(untilDate) || tempDate.equals(untilDate))) {

			tempDate = new Date(untilDate.getTime() - intervalMillis);

		}

		if (getCount() != null) {
			tempDate = getInitialStartDate();
		}

		Date endDate = date;

		DateRange dateRange = new DateRangeImpl();
		dateRange.setStartDate(tempDate);
		dateRange.setEndDate(endDate);

		SortedSet<DateRange> rangeSet = getStartRanges(dateRange);

		DateRange earliestTimePredecessor = null;
		Iterator<DateRange> iter = rangeSet.iterator();
		while (iter.hasNext()) {
			DateRange tempRange = iter.next();
			Date tempRangeStartDate = tempRange.getStartDate();

			if (tempRangeStartDate.getTime() >= date.getTime()
					&& !stopAfterFirst) {
				continue;
			}

			if (earliestTimePredecessor == null
					|| (earliestTimePredecessor.getStartDate() != null && tempRangeStartDate
							.getTime() > earliestTimePredecessor.getStartDate()
							.getTime())) {
				earliestTimePredecessor = tempRange;
			}

			if (stopAfterFirst) {
				break;
			}
		}

		return earliestTimePredecessor;
	}

	/**
	 * Returns the DateRange containing this date, or the next DateRange after
	 * this time if executing now would be an error
	 * 
	 * @param date
	 *            java.util.Date containing the date to start interrogating for
	 *            the next date range.
	 * @return a DateRange object representing the next date range. If an error
	 *         occurs in attempting to get first and next occurrences, the value
	 *         may be null.
	 */
	@Override
	public DateRange getNextOccurrence(java.util.Date date) {
		long startRange = date.getTime();
		long intervalMillis = millisInRecur();
		final Date endDate = new Date(startRange + intervalMillis);

		DateRange dateRange = new DateRangeImpl();
		dateRange.setStartDate(date);
		dateRange.setEndDate(endDate);

		SortedSet<DateRange> rangeSet = getStartRanges(dateRange);

		DateRange firstTimeSuccessor = null;
		Iterator<DateRange> iter = rangeSet.iterator();
		while (iter.hasNext()) {
			DateRange tempRange = iter.next();
			Date tempRangeStartDate = tempRange.getStartDate();

			if (tempRangeStartDate.getTime() <= date.getTime()
					&& !stopAfterFirst) {
				continue;
			}

			if (firstTimeSuccessor == null
					|| (firstTimeSuccessor.getStartDate() != null && tempRangeStartDate
							.getTime() < firstTimeSuccessor.getStartDate()
							.getTime())) {
				firstTimeSuccessor = tempRange;
			}

			if (stopAfterFirst) {
				break;
			}
		}

		return firstTimeSuccessor;
	}

	/*
	 * Returns the earliest DateRange starting at or after the given date.
	 */
	@Override
	public DateRange getFirstOccurrence(java.util.Date argDate) {
		long startRange = argDate.getTime();
		long intervalMillis = millisInRecur();
		final Date endDate = new Date(startRange + intervalMillis);

		DateRange dateRange = new DateRangeImpl();
		dateRange.setStartDate(argDate);
		dateRange.setEndDate(endDate);

		SortedSet<DateRange> rangeSet = getStartRanges(dateRange);

		DateRange firstTimeSuccessor = null;
		Iterator<DateRange> iter = rangeSet.iterator();
		while (iter.hasNext()) {
			DateRange tempRange = iter.next();
			final Date tempRangeStartDate = tempRange.getStartDate();

			if (tempRangeStartDate.before(argDate) && !stopAfterFirst) {
				continue;
			}
			if (firstTimeSuccessor == null
					|| (firstTimeSuccessor.getStartDate() != null && tempRangeStartDate
							.compareTo(firstTimeSuccessor.getStartDate()) <= 0)) {
				firstTimeSuccessor = tempRange;
			}

			if (stopAfterFirst) {
				break;
			}
		}

		return firstTimeSuccessor;
	}

	// ////////////////////////////////////////////
	// //////////////Helper methods//////////////
	// ////////////////////////////////////////////

	private long millisInRecur() {
		Recur recur = getRecur();
		return (millisInFrequency(recur.getFrequency()) * recur.getInterval());
	}

	private long millisInFrequency(String frequency) {
		final long mSecond = 1000;
		final long mSecondsInMinute = 60 * mSecond;
		final long mSecondsInHour = 60 * mSecondsInMinute;
		final long mSecondsInDay = 24 * mSecondsInHour;
		final long mSecondsInWeek = 7 * mSecondsInDay;
		final long mSecondsInMonth = 31 * mSecondsInDay;
		final long mSecondsInYear = 366 * mSecondsInDay;

		if (STRINGS[38].equals(frequency)) {
			return mSecond;
		} else if (STRINGS[35].equals(frequency)) {
			return mSecondsInMinute;
		} else if (STRINGS[34].equals(frequency)) {
			return mSecondsInHour;
		} else if (STRINGS[30].equals(frequency)) {
			return mSecondsInDay;
		} else if (STRINGS[39].equals(frequency)) {
			return mSecondsInWeek;
		} else if (STRINGS[37].equals(frequency)) {
			return mSecondsInMonth;
		} else if (STRINGS[36].equals(frequency)) {
			return mSecondsInYear;
		} else {
			// invalid frequency
			throw new AlarmPointInvalidArgumentException(
					logString(LogMessages.INVALID_FREQ, new Object[0]));
		}
	}

	private void setOrReplaceProperty(Property newProperty, Property oldProperty) {

		// There is oldProperty, find and remove.
		if (oldProperty != null) {
			Property tempProp = getProperties().getProperty(
					oldProperty.getName());

			// If old is found, remove.
			if (tempProp != null) {
				getProperties().remove(tempProp);
			}
		}
		getProperties().add(newProperty);
	}

	private synchronized VEvent getVEvent() {
		if (vEvent == null) {
			vEvent = new VEvent();
		}
		return vEvent;
	}

	private PropertyList getProperties() {
		return getVEvent().getProperties();
	}

	// ///////////////////////////////////////////////////
	// ////////////////Date Methods////////////////////
	// ///////////////////////////////////////////////////

	/**
	 * Returns an int representing the number of hours of days in this
	 * RepeatingPattern.
	 * 
	 * @return int representing the number of hours of days in this
	 *         RepeatingPattern.
	 */
	public int getInitialDurationHours() {
		long duration = this.getInitialDuration();
		return Integer.parseInt(duration / 3600000L + "");

	}

	/**
	 * Returns an int representing the number of minutes of days over an
	 * integral number of hours.
	 * 
	 * @return an int between 1 and 59 (and 0).
	 */
	public int getInitialDurationMinutes() {
		long duration = this.getInitialDuration();
		double durationHrs = duration / 3.6E06; // convert to hours
		durationHrs = durationHrs - getInitialDurationHours(); // truncate
		return Math.round(Math.round(durationHrs * 60)); // calc. minutes
	}

	/**
	 * Returns an long representing the difference in milliseconds between start
	 * and end times. This is as opposed to the Duration property required by
	 * RFC 2445. Some manipulations are necessary to set the Duration property
	 * on the vEvent.
	 * 
	 * @return long representing the difference in milliseconds betweent start
	 *         and end times.
	 */
	public long getInitialDuration() {
		long result;

		Date startDate = getInitialStartDate();
		Date endDate = getInitialEndDate();

		if ((startDate == null) && (endDate == null)) {
			result = 0;
		} else {
			if (startDate == null) {
				throw new AlarmPointInvalidStateException(
						logString(LogMessages.INVALID_DATE_DUR, new Object[0]));
			} else if (endDate == null) {
				throw new AlarmPointInvalidStateException(
						logString(LogMessages.INVALID_DATED_END, new Object[0]));
			} else {
				result = endDate.getTime() - startDate.getTime();
			}
		}

		return result;
	}

	/**
	 * Returns a String representing the Initial Start Date.
	 * 
	 * @return String representing the value of the Initial Start Date.
	 */
	public String getInitialStartDateFormattedAsString() {
		Date startDate = getInitialStartDate();
		if (startDate == null) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[25]);
			return sdf.format(startDate);
		}
	}

	/**
	 * Returns a String representing the date till which this
	 * RepeatingPattern(from the "UNTIL" property).
	 * 
	 * @return String representing the value "until" date based on the UNTIL
	 *         property
	 */
	public String getUntilDateFormattedAsString() {
		Date until = getUntil();
		if (until == null) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[25]);
			sdf.setTimeZone(java.util.TimeZone.getTimeZone(STRINGS[31]));
			return sdf.format(until);
		}
	}

	/**
	 * Returns a String representing the time portion of the Initial Start
	 * Date.
	 * 
	 * @return String representing the time portion of the Initial Start Date.
	 */
	public String getInitialStartDateTimeAsHoursMinutes() {
		if (getInitialStartDate() == null) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[2]);
			return sdf.format(getInitialStartDate());
		}
	}

	public String getInitialDurationAsHoursMinutes() {
		StringBuffer sb = new StringBuffer(8);
		int minutes = getInitialDurationMinutes();
		int hours = getInitialDurationHours();

		String sHr = String.valueOf(hours);
		if (hours < 10) {
			sHr = "" + String.valueOf(hours);
		}
		sb.append(sHr).append("");
		if (minutes < 10) {
			sb.append("");
		}
		sb.append(minutes);

		return sb.toString();
	}

	public String getDurationDisplay() {
		StringBuffer sb = new StringBuffer();

		int minutes = getInitialDurationMinutes();
		int hours = getInitialDurationHours();
		if (hours > 0) {
			sb.append(hours);
			sb.append(STRINGS[26]);
		}
		if (minutes > 0) {
			sb.append(" ");
			sb.append(minutes);
			sb.append(STRINGS[27]);
		}
		if (sb.length() == 0) {
			sb.append(STRINGS[28]);
		}
		return sb.toString();
	}

	/**
	 * Returns a String representing the minute portion of the Initial Duration
	 * (5).
	 * 
	 * @return String representing the minute portion of the Initial Duration
	 *         (5).
	 */
	public String getInitialMinuteDuration() {
		int minutes = getInitialDurationMinutes();
		String strMinutes = String.valueOf(minutes);

		if ((minutes < 10) && !strMinutes.equals(STRINGS[24])) {
			strMinutes = "" + strMinutes;
		}
		return strMinutes;
	}

	public String getInitialHourDuration() {
		StringBuffer sb = new StringBuffer(8);
		sb.append(getInitialDurationHours());
		return sb.toString();
	}

	private int getInitialStartDateHour() {
		return getDateField(getInitialStartDate(), Calendar.HOUR_OF_DAY);

	}

	private int getInitialStartDateMinute() {
		return getDateField(getInitialStartDate(), Calendar.MINUTE);

	}

	/**
	 * Gets the Java Date object representing the date on which this datemgr is
	 * supposed to begin.
	 * 
	 * @return the Java Date object representing the start date of this datemgr.
	 */
	public Date getInitialStartDate() {
		DtStart dre = getVEvent().getStartDate();
		if (dre == null) {
			return null;
		} else {
			return (Date) dre.getDate();
		}
	}

	/**
	 * Returns a String representing the hours portion of the start time.
	 * 
	 * @return String representing the hour portion of the start time.
	 */
	public String getInitialStartDateHours() {
		return getDateProperty(getInitialStartDate(), Calendar.HOUR_OF_DAY);
	}

	/**
	 * Returns a String representing the minutes portion of the start time.
	 * 
	 * @return String representing the minutes portion of the start time.
	 */
	public String getInitialStartDateMinutes() {
		return getDateProperty(getInitialStartDate(), Calendar.MINUTE);
	}

	/**
	 * Returns a String representing the year portion of the start time.
	 * 
	 * @return String representing the year portion of the start time.
	 */
	public String getInitialStartDateYear() {
		return getDateProperty(getInitialStartDate(), Calendar.YEAR);
	}

	/**
	 * Returns a String representing the month portion of the start time.
	 * 
	 * @return String representing the month portion of the start time.
	 */
	public String getInitialStartDateMonth() {
		return getDateProperty(getInitialStartDate(), Calendar.MONTH);
	}

	/**
	 * Returns a String representing the day of week portion of the start time.
	 * 
	 * @return String representing the day of week portion of the start time.
	 */
	public String getInitialStartDateDayOfWeek() {
		return getDateProperty(getInitialStartDate(), Calendar.DAY_OF_WEEK);
	}

	/**
	 * Returns a String representing the day of month portion of the start time.
	 * 
	 * @return String representing the day of month portion of the start time.
	 */
	public String getInitialStartDateDayOfMonth() {
		return getDateProperty(getInitialStartDate(), Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns a String representing the hours portion of the end time.
	 * 
	 * @return String representing the hours portion of the end time.
	 */
	public String getInitialEndDateHours() {
		return getInitialEndDateHours(true);
	}

	/**
	 * Returns a String representing the hours portion of the end time. This
	 * method allows for the 24-hr time format. If 0 is always acceptable,
	 * (e.g.) in rendering an incomplete date for form processing, the relevant
	 * boolean parameter should be false.
	 * 
	 * @param validate
	 *            boolean to indicate whether the API should assume the hour of
	 *            day as 00 or 24.
	 * @return String representing the hours portion of the end time.
	 */
	public String getInitialEndDateHours(boolean validate) {
		String tempStr = getDateProperty(getInitialEndDate(), Calendar.HOUR_OF_DAY);
		if (validate && tempStr.equals(STRINGS[24])) {
			return STRINGS[32];
		}
		return tempStr;
	}

	/**
	 * Returns a String representing the minutes portion of the end time.
	 * 
	 * @return String representing the minutes portion of the end time.
	 */
	public String getInitialEndDateMinutes() {
		return getDateProperty(getInitialEndDate(), Calendar.MINUTE);
	}

	/**
	 * Returns a String representing the year portion of the end time.
	 * 
	 * @return String representing the year portion of the end time.
	 */
	public String getInitialEndDateYear() {
		return getDateProperty(getInitialEndDate(), Calendar.YEAR);
	}

	/**
	 * Returns a String representing the month portion of the end time.
	 * 
	 * @return String representing the month portion of the end time.
	 */
	public String getInitialEndDateMonth() {
		return getDateProperty(getInitialEndDate(), Calendar.MONTH);
	}

	/**
	 * Returns a String representing the day of week portion of the end time.
	 * 
	 * @return String representing the day of week portion of the end time.
	 */
	public String getInitialEndDateDayOfWeek() {
		return getDateProperty(getInitialEndDate(), Calendar.DAY_OF_WEEK);
	}

	/**
	 * Returns a String representing the day of month portion of the end time.
	 * 
	 * @return String representing the day of month portion of the end time.
	 */
	public String getInitialEndDateDayOfMonth() {
		return getDateProperty(getInitialEndDate(), Calendar.DAY_OF_MONTH);
	}

	/**
	 * Gets the given calendar field of the date as a String.
	 * 
	 * @param otherDate
	 *            java.util.Date
	 * @param calPart
	 *            int from java.util.Calendar
	 * @return java.lang.String
	 */
	public String getDateProperty(Date otherDate, int calPart) {
		if (otherDate == null) {
			return null;
		} else {
			Calendar startCal = Calendar.getInstance();
			if (getTimeZoneId() != null) {
				startCal = Calendar.getInstance(getTimeZoneRegistry()
						.getTimeZone(getTimeZoneId()));
			}

			startCal.setTime(otherDate);
			String tmp = Integer.toString(startCal.get(calPart));
			if (tmp.length() < 2) {
				tmp = "" + tmp;
			}
			return tmp;
		}
	}

	private int getDateField(Date otherDate, int calPart) {
		if (otherDate == null) {
			return -1;
		} else {
			Calendar startCal = Calendar.getInstance();
			if (getTimeZoneId() != null) {
				startCal = Calendar.getInstance(getTimeZoneRegistry()
						.getTimeZone(getTimeZoneId()));
			}

			startCal.setTime(otherDate);
			return startCal.get(calPart);
		}
	}

	/**
	 * Gets the raw exclusion date property.
	 * 
	 * @return the ExDate property, or null if there is none
	 */
	public ExDate getRawExceptionDate() {
		if (getProperties() != null) {
			return ((ExDate) (getProperties().getProperty(STRINGS[1])));
		} else {
			return null;
		}
	}

	/**
	 * Gets the Java Date object representing the exclude date.
	 * 
	 * @return the Java Date object representing the exclude date
	 */
	public Date getExceptionDate() {
		ExDate exDate = getRawExceptionDate();
		if (exDate != null) {
			return (Date) exDate.getDates().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Adds the date provided as an exclusion date for this RepeatingPattern.
	 * 
	 * @param date
	 *            java.util.Date representing the exclusion date.
	 */
	public void setExceptionDate(java.util.Date date) {
		if (date != null) {

			final String timeZoneId = getTimeZoneId();
			final ExDate exDateNext = (ExDate) (getProperties()
					.getProperty(STRINGS[1]));

			DateList dates = new DateList(Value.DATE_TIME);
			dates.add(getICalDate(date));

			setOrReplaceProperty(new ExDate(dates), exDateNext);

			if (timeZoneId != null) {
				this.setTimeZoneId(timeZoneId);
			}

			if (!stopAfterFirst) {
				return;
			}
		}
		removeExceptionDate();
	}

	/**
	 * Removes the exclusion date from this RepeatingPattern.
	 */
	public void removeExceptionDate() {
		ExDate exDateNext = (ExDate) (getProperties().getProperty(STRINGS[1]));
		if (exDateNext != null) {
			getProperties().remove(exDateNext);
		}
	}

	/**
	 * Adds or removes the exclusion date depending on whether the initial
	 * start date matches the day, month and month day lists.
	 */
	private void addExceptionDateIfNecessary() {
		final String timeZoneId = getTimeZoneId();
		final Date startDate = getInitialStartDate();
		if (startDate == null) {
			return;
		}

		Calendar startCal = Calendar.getInstance();
		if (!StringUtility.isEmptyString(timeZoneId)
				&& getTimeZoneRegistry().getTimeZone(timeZoneId) != null) {
			startCal.setTimeZone(getTimeZoneRegistry().getTimeZone(timeZoneId));
		}
		startCal.setTime(startDate);

		if (getDayList().isEmpty()) {
			;
		} else {
			if (getDayList().contains(startCal.get(Calendar.DAY_OF_WEEK))) {
				return;
			} else {
				setExceptionDate(startDate);
				if (!stopAfterFirst) {
					return;
				}
			}
		}
		if (getMonthList().isEmpty()) {
			;
		} else {
			if (getMonthList().contains(startCal.get(Calendar.MONTH))) {
				return;
			} else {
				setExceptionDate(startDate);
				if (!stopAfterFirst) {
					return;
				}
			}
		}
		if (!getMonthDayList().isEmpty()
				&& !getMonthDayList().contains(startCal.get(Calendar.DAY_OF_MONTH))) {
			setExceptionDate(startDate);
			if (!stopAfterFirst) {
				return;
			}
		}
		removeExceptionDate();
	}

	/**
	 * Provides the initial start date for this RepeatingPattern.
	 * 
	 * @param date
	 *            java.util.Date representing the start date for this
	 *            RepeatingPattern.
	 */
	public void setInitialStartDate(Date date) {

		final String timeZoneId = getTimeZoneId();
		DtStart dr = (DtStart) (getProperties().getProperty(STRINGS[3]));
		setOrReplaceProperty(new DtStart(getICalDate(date)), dr);

		if (timeZoneId != null) {
			this.setTimeZoneId(timeZoneId);
		}

		addExceptionDateIfNecessary();
		addDurationIfNecessary();
	}

	private void addDurationIfNecessary() {

		final DtStart dr = (DtStart) (getProperties()
				.getProperty(STRINGS[3]));
		final DtEnd de = (DtEnd) (getProperties().getProperty(STRINGS[0]));
		final Duration dur = (Duration) (getProperties()
				.getProperty(STRINGS[33]));
		if (dr == null || dr.getDate() == null || de == null
				|| de.getDate() == null) {
			return;
		}

		Dur duration = new Dur(0, getInitialDurationHours(),
				getInitialDurationMinutes(), 0);
		setOrReplaceProperty(new Duration(duration), dur);
	}

	/**
	 * Gets the Java Date object representing the end time for this
	 * RepeatingPattern. The granularity of the end time is to the day, as is
	 * described in the iCalendar (RFC 2445) recurring pattern format.
	 * 
	 * @return the Java Date object representing the end date for this
	 *         RepeatingPattern.
	 */
	public Date getInitialEndDate() {
		DtEnd de = getEndDate();
		if (de == null) {
			return null;
		} else {
			return (Date) de.getDate();
		}
	}

	private DtEnd getEndDate() {
		if (getRawEndDate() == null) {
			setInitialEndDate(null);
		}
		return getVEvent().getEndDate();
	}

	/**
	 * Gets the raw end date property for this RepeatingPattern.
	 * 
	 * @return the DtEnd property, or null if there is none.
	 */
	public DtEnd getRawEndDate() {
		if (getProperties() != null) {
			return ((DtEnd) (getProperties().getProperty(STRINGS[0])));
		} else {
			return null;
		}
	}

	/**
	 * Provides the initial end date for this RepeatingPattern. The granularity
	 * of the end time is to the day, as is described in the iCalendar (RFC
	 * 2445) recurring pattern format.
	 * 
	 * @param date
	 *            java.util.Date representing the end date for this
	 *            RepeatingPattern.
	 */
	public void setInitialEndDate(java.util.Date date) {

		String timeZoneId = getTimeZoneId();
		DtEnd endNext = (DtEnd) (getProperties().getProperty(STRINGS[0]));
		setOrReplaceProperty(new DtEnd(getICalDate(date)), endNext);

		if (timeZoneId != null) {
			this.setTimeZoneId(timeZoneId);
		}

		addExceptionDateIfNecessary();
		addDurationIfNecessary();
	}

	// ///////////////////////////////////////////////////
	// ///////////////Recur Methods////////////////////
	// ///////////////////////////////////////////////////

	/**
	 * Gets the Recur associated with this RepeatingPattern. <br/> Note that
	 * the value RRule instances also contain value parameters. These
	 * parameters (Map) are ignored by this method. To obtain these parameters
	 * use the default API.
	 * 
	 * @return the Recur associated with this RepeatingPattern.
	 */
	public Recur getRecur() {
		PropertyList pl = getProperties();
		Property rp = pl.getProperty(STRINGS[29]);

		// If no recurrence property then create one without a count
		if (rp == null) {
			pl.add(new RRule(new Recur(STRINGS[30], -1)));
		}
		rp = (pl.getProperty(STRINGS[29]));

		return ((RRule) rp).getRecur();
	}

	/**
	 * Gets the ScheduleFrequency associated with the RepeatingPattern.
	 * 
	 * @return the ScheduleFrequency associated with the RepeatingPattern.
	 */
	public ScheduleFrequency getFrequency() {
		return ScheduleFrequency.valueOf(getRecur().getFrequency());
	}

	/**
	 * Sets the ScheduleFrequency associated with the RepeatingPattern.
	 * The frequency cannot be null.
	 * 
	 * @param sf
	 *            ScheduleFrequency representing the frequency of this
	 *            RepeatingPattern.
	 */
	public void setFrequency(ScheduleFrequency sf) {
		getRecur().setFrequency(sf.getName());
	}

	/**
	 * Sets the interval associated with the RepeatingPattern.
	 * 
	 * @param i
	 *            int representing the interval.
	 */
	public void setInterval(int i) {
		getRecur().setInterval(i);
	}

	/**
	 * Returns an int representing the Interval intance variable.
	 * 
	 * @return an int representing the Interval intance variable.
	 */
	public int getInterval() {
		return getRecur().getInterval();
	}

	/**
	 * Gets the Date for the upper limit of the RepeatingPattern interval. If
	 * the UNTIL value is not specified the RepeatingPattern runs indefinitely.
	 * 
	 * @return the Date representing the upper limit to the interval.
	 */
	public Date getUntil() {
		return getRecur().getUntil();
	}

	/**
	 * Sets the Date in UTC format (per RFC) for the upper limit of the
	 * RepeatingPattern interval.
	 * 
	 * @param date
	 *            the Date representing the upper limit to the interval.
	 */
	public void setUntil(Date date) {
		getRecur().setUntil(getICalDate(date, true));
	}

	/**
	 * Returns a boolean representing if this RepeatingPattern goes on
	 * indefinitely, having neither a repeat count nor an until date.
	 * 
	 * @return boolean representing if RepeatingPattern has neither repeat
	 *         count nor until date.
	 */
	public boolean isUntilForever() {
		boolean flag = true;
		if (isUntilCount() || isUntilDate()) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns a boolean representing if the RepeatingPattern is for a number
	 * of times, without an until date.
	 * 
	 * @return boolean representing if RepeatingPattern has a repeat count and
	 *         no until date.
	 */
	public boolean isUntilCount() {
		boolean flag = false;
		if (getCount() != null && getUntil() == null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns a boolean representing if the RepeatingPattern goes until a
	 * specified date, without a repeat count.
	 * 
	 * @return boolean representing if RepeatingPattern has an until date and
	 *         no repeat count.
	 */
	public boolean isUntilDate() {
		boolean flag = false;
		if (getUntil() != null && getCount() == null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Gets the number of times this RepeatingPattern should be repeated, or
	 * null if there are to be no repeats.
	 * 
	 * @return int representing the number of times this RepeatingPattern
	 *         should be repeated, or null if there are to be no repeats.
	 */
	public Integer getCount() {
		int c = getRecur().getCount();
		if (c <= 0) {
			return null;
		}
		return new Integer(c);
	}

	/**
	 * Sets the number of times this RepeatingPattern should be repeated, or
	 * null if there are to be no repeats.
	 * 
	 * @param repeat
	 *            int representing the number of times this RepeatingPattern
	 *            should be repeated,
	 */
	public void setCount(Integer repeat) {
		int count = -1;
		if (repeat != null) {
			count = repeat.intValue();
		}
		if (getRecur().getCount() != count) {
			getRecur().setCount(count);
		}
	}

	/**
	 * Gets the list of seconds for this RepeatingPattern.
	 * 
	 * @return java.util.Collection representing a list of the seconds for this
	 *         RepeatingPattern.
	 */
	public List<Integer> getSecondList() {
		return (getRecur().getSecondList());
	}

	/**
	 * Sets the list of seconds for this RepeatingPattern.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of the seconds for
	 *            this RepeatingPattern.
	 */
	public void setSecondList(List<Integer> tempList) {
		getSecondList().clear();
		getSecondList().addAll(tempList);
	}

	/**
	 * Gets the list of minutes for this RepeatingPattern.
	 * 
	 * @return java.util.Collection representing a list of the minutes for this
	 *         RepeatingPattern.
	 */
	public List<Integer> getMinuteList() {
		return (getRecur().getMinuteList());
	}

	/**
	 * Sets the list of minutes for this RepeatingPattern.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of the minutess for
	 *            this RepeatingPattern.
	 */
	public void setMinuteList(List<Integer> tempList) {
		getMinuteList().clear();
		getMinuteList().addAll(tempList);
	}

	/**
	 * Gets the list of hours for this RepeatingPattern.
	 * 
	 * @return java.util.Collection representing a list of the hours for this
	 *         RepeatingPattern.
	 */
	public List<Integer> getHourList() {
		return (getRecur().getHourList());
	}

	/**
	 * Sets the list of hours for this RepeatingPattern.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a the hours for this
	 *            RepeatingPattern.
	 */
	public void setHourList(List<Integer> tempList) {
		getHourList().clear();
		getHourList().addAll(tempList);
	}

	/**
	 * Gets the list of days for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of WeekDays representing
	 *         the days of the week for this RepeatingPattern.
	 */
	public List<Integer> getDayList() {
		List<Integer> res = new ArrayList<Integer>();
		for (Iterator it = getRecur().getDayList().iterator(); it.hasNext();) {
			WeekDay wDay = (WeekDay) it.next();
			res.add(ScheduleImplUtil.getJavaCalendarIntegerOfWeekDay(wDay));
			if (stopAfterFirst) {
				break;
			}
		}
		return res;
	}

	/**
	 * Gets the list of days for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of WeekDays representing
	 *         the days of the week for this RepeatingPattern.
	 */
	private WeekDayList getWeekDayList() {
		return (getRecur().getDayList());
	}

	public boolean isOnSunday() {
		return (getWeekDayList().contains(WeekDay.SU));
	}

	public void setOnSunday(boolean on) {
		setWeekDay(WeekDay.SU, on);
	}

	public boolean isOnMonday() {
		return (getWeekDayList().contains(WeekDay.MO));
	}

	public void setOnMonday(boolean on) {
		setWeekDay(WeekDay.MO, on);
	}

	public boolean isOnTuesday() {
		return (getWeekDayList().contains(WeekDay.TU));
	}

	public void setOnTuesday(boolean on) {
		setWeekDay(WeekDay.TU, on);
	}

	public boolean isOnWednesday() {
		return (getWeekDayList().contains(WeekDay.WE));
	}

	public void setOnWednesday(boolean on) {
		setWeekDay(WeekDay.WE, on);
	}

	public boolean isOnThursday() {
		return (getWeekDayList().contains(WeekDay.TH));
	}

	public void setOnThursday(boolean on) {
		setWeekDay(WeekDay.TH, on);
	}

	public boolean isOnFriday() {
		return (getWeekDayList().contains(WeekDay.FR));
	}

	public void setOnFriday(boolean on) {
		setWeekDay(WeekDay.FR, on);
	}

	public boolean isOnSaturday() {
		return (getWeekDayList().contains(WeekDay.SA));
	}

	public void setOnSaturday(boolean on) {
		setWeekDay(WeekDay.SA, on);
	}

	private void setWeekDay(WeekDay day, boolean on) {
		if (on) {
			if (!getWeekDayList().contains(day)) {
				getWeekDayList().add(day);

				if (stopAfterFirst) {
					getWeekDayList().remove(day);
				}
			}
		} else {
			getWeekDayList().remove(day);
		}

		// verify dates
		addExceptionDateIfNecessary();
	}

	public String getStringDayList() {
		return (getWeekDayList().toString());
	}

	public void setStringDayList(String tempListString) {
		if (tempListString != null) {
			WeekDayList test = new WeekDayList(tempListString);
			getRecur().getDayList().clear();
			getRecur().getDayList().addAll(test);

			// verify dates
			addExceptionDateIfNecessary();
		}
	}

	/**
	 * Gets the list of ICalendar (RFC 2445) day of week strings for the
	 * ScheduleFrequency. The string returned will be in the following format:
	 * ["MO", "TU", "WE"] which is the correct format according to
	 * <a href="http://www.ietf.org/rfc/rfc2445.txt">RecurrenceRule Parts
	 * Values (RFC 2445)</a>.
	 * 
	 * @return java.util.Collection representing a list of WeekDays representing
	 *         the days of the week for this RepeatingPattern.
	 */
	public List<String> getDecoratedDayList() {
		List<String> d = new java.util.ArrayList<String>();
		for (Iterator it = getRecur().getDayList().iterator(); it.hasNext();) {
			WeekDay wDay = (WeekDay) it.next();
			d.add(wDay.toString());
			if (stopAfterFirst) {
				break;
			}
		}

		return d;
	}


	/**
	 * Re-initializes this pattern as 24 x 7 coverage in the given time zone:
	 * a weekly pattern on all seven days whose occurrences run for a whole day
	 * from midnight of 1 January 2005.
	 * 
	 * @param timeZone
	 *            TimeZone
	 */
	public void initializeAsTwentyFourSeven(TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		cal.set(2005, Calendar.JANUARY, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);

		setTimeZone(timeZone);
		setInitialStartDate(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		setInitialEndDate(cal.getTime());
		setFrequency(ScheduleFrequency.WEEKLY);
		setInterval(1);

		List<Integer> dayList = new ArrayList<Integer>();
		dayList.add(Calendar.SUNDAY);
		dayList.add(Calendar.MONDAY);
		dayList.add(Calendar.TUESDAY);
		dayList.add(Calendar.WEDNESDAY);
		dayList.add(Calendar.THURSDAY);
		dayList.add(Calendar.FRIDAY);
		dayList.add(Calendar.SATURDAY);
		setDayList(dayList);
	}

	/**
	 * Sets the list of days for the ScheduleFrequency.
	 * 
	 * @param tempList
	 *            java.util.Collection representing the days of the week for
	 *            this RepeatingPattern.
	 */
	public void setDayList(List<Integer> tempList) {

		getRecur().getDayList().clear();

		if (tempList == null)
			return;

		getRecur().getDayList().clear();

		for (Integer val : tempList) {

			getRecur().getDayList().add(
					ScheduleImplUtil.getWeekDayOfJavaCalendarInteger(val));

			if (stopAfterFirst) {
				break;
			}
		}
		addExceptionDateIfNecessary();
	}

	/**
	 * Gets the list of days of the month for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of days of the month for
	 *         this RepeatingPattern.
	 */
	public List<Integer> getMonthDayList() {
		return (getRecur().getMonthDayList());
	}

	/**
	 * Sets the list of days of the month for the ScheduleFrequency.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of days of the month
	 *            for this RepeatingPattern.
	 */
	public void setMonthDayList(List<Integer> tempList) {
		getMonthDayList().clear();
		getMonthDayList().addAll(tempList);
		// verify dates
		addExceptionDateIfNecessary();
	}

	public String getStringMonthDayList() {
		return (getRecur().getMonthDayList().toString());
	}

	public void setStringMonthDayList(String tempListString) {
		if (tempListString != null) {
			NumberList test = new NumberList(tempListString);
			getRecur().getMonthDayList().clear();
			getRecur().getMonthDayList().addAll(test);

			// verify dates
			addExceptionDateIfNecessary();
		}
	}

	/**
	 * Gets the list of days of the year for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of days of the year for
	 *         this RepeatingPattern.
	 */
	public List<Integer> getYearDayList() {
		return (getRecur().getYearDayList());
	}

	/**
	 * Sets the list of days of the year for the ScheduleFrequency.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of days of the year
	 *            for this RepeatingPattern.
	 */
	public void setYearDayList(List<Integer> tempList) {
		getYearDayList().clear();
		getYearDayList().addAll(tempList);
	}

	/**
	 * Gets the list of weeks of the year for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of weeks of the year for
	 *         this RepeatingPattern.
	 */
	public List<Integer> getWeekNoList() {
		return (getRecur().getWeekNoList());
	}

	/**
	 * Sets the list of weeks of the year for the ScheduleFrequency.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of weeks of the year
	 *            for this RepeatingPattern.
	 */
	public void setWeekNoList(List<Integer> tempList) {
		getWeekNoList().clear();
		getWeekNoList().addAll(tempList);
	}

	/**
	 * Gets the list of months for the ScheduleFrequency.
	 * 
	 * return java.util.Collection representing a list of months for this
	 * RepeatingPattern.
	 **/
	public List getMonthList() {
		return (getRecur().getMonthList());
	}

	/**
	 * Sets the list of months for the ScheduleFrequency.
	 * 
	 * param tempList java.util.Collection representing a list of months for
	 * this RepeatingPattern.
	 **/
	public void setMonthList(List<Integer> tempList) {
		getMonthList().clear();
		getMonthList().addAll(tempList);
		// verify dates
		addExceptionDateIfNecessary();
	}

	public String getStringMonthList() {
		return (getRecur().getMonthList().toString());
	}

	public void setStringMonthList(String tempListString) {
		if (tempListString != null) {
			NumberList test = new NumberList(tempListString);
			getRecur().getMonthList().clear();
			getRecur().getMonthList().addAll(test);

			// verify dates
			addExceptionDateIfNecessary();
		}
	}

	/**
	 * Gets the list of positions for the ScheduleFrequency.
	 * 
	 * @return java.util.Collection representing a list of positoins for this
	 *         RepeatingPattern.
	 */
	public List<Integer> getSetPosList() {
		return (getRecur().getSetPosList());
	}

	/**
	 * Sets the list of positions for the ScheduleFrequency.
	 * 
	 * @param tempList
	 *            java.util.Collection representing a list of positions for
	 *            this RepeatingPattern.
	 */
	public void setSetPosList(List<Integer> tempList) {
		getSetPosList().clear();
		getSetPosList().addAll(tempList);
	}

	/**
	 * Gets the starting day of the week for the ScheduleFrequency as a Java
	 * Calendar day of week.
	 * 
	 * @return the starting day of the week
	 */
	public Integer getWeekStartDay() {
		return (ScheduleImplUtil
				.getJavaCalendarIntegerOfWeekDay(new WeekDay(getRecur()
						.getWeekStartDay())));
	}

	/**
	 * Sets the starting day of the week for the ScheduleFrequency from a Java
	 * Calendar day of week.
	 * 
	 * @param tempInt
	 *            the starting day of the week
	 */
	public void setWeekStartDay(Integer tempInt) {
		WeekDay d = ScheduleImplUtil.getWeekDayOfJavaCalendarInteger(tempInt);
		getRecur().setWeekStartDay(d.getDay());
	}

	/**
	 * Returns a Map representing the experimental values for this iCalendar
	 * (fixed/absolute) RepeatingPattern object.
	 * 
	 * @return Map representing the experimental values for this iCalendar
	 *         (fixed/absolute) RepeatingPattern object.
	 */
	public Map getExperimentalValues() {
		return (getRecur().getExperimentalValues());
	}

	/**
	 * Sets the Map representing the experimental values for this iCalendar
	 * (fixed/absolute) RepeatingPattern object.
	 * 
	 * @param eValues
	 *            Map representing the experimental values for this iCalendar
	 *            (fixed/absolute) RepeatingPattern object.
	 */
	public void setExperimentalValues(Map eValues) {
		getExperimentalValues().clear();
		getExperimentalValues().putAll(eValues);
	}

	/**
	 * Returns the constant value denoting this kind of date rule.
	 * 
	 * @return REPEATINGPATTERN
	 */
	public DateRuleType getType() {
		return (DateRuleType.REPEATINGPATTERN);
	}

	/**
	 * Provides the type for this particular DateRuleType.
	 * 
	 * @return DateRuleType representing the date rule type.
	 */
	@Override
	public DateRuleType getDateRuleType() {
		return DateRuleType.REPEATINGPATTERN;
	}

	/**
	 * Checks the type for this particular DateRuleType; only
	 * REPEATINGPATTERN is accepted.
	 * 
	 * @param dType
	 *            DateRuleType representing the date rule type.
	 */
	public void setDateRuleType(DateRuleType dType) {
		if (dType != DateRuleType.REPEATINGPATTERN) {
			throw new AlarmPointBadStateArgumentException(
					logString(LogMessages.INVALID_DATE_PART, new Object[0]));
		}
	}

	/**
	 * Registers its own equates used by the logging method.
	 */
	public List<Object> registerMyEquates() {
		return createEquatesList(new Object[] { getDescription(),
				getDateRuleType(),
				getVEvent() == null ? "" : getVEvent().toString(),
				getExternalKey() });
	}

	/**
	 * Returns a new RepeatingPattern with the start, end, recurrence settings
	 * and description of this one copied over.
	 */
	@Override
	public DateRule clone() throws CloneNotSupportedException {

		RepeatingPattern clone = new RepeatingPattern();

		clone.setDateRuleType(getDateRuleType());
		clone.setInitialStartDate(getInitialStartDate());
		clone.setInitialEndDate(getInitialEndDate());
		clone.setFrequency(getFrequency());
		clone.setUntil(getUntil());
		clone.setInterval(getInterval());

		WeekDayList dayList = getRecur().getDayList();
		clone.getRecur().getDayList().clear();
		for (Iterator it = dayList.iterator(); it.hasNext();) {
			WeekDay wDay = (WeekDay) it.next();
			clone.getRecur().getDayList().add(wDay);
			if (stopAfterFirst) {
				break;
			}
		}

		clone.setMonthList(getMonthList());
		clone.setMonthDayList(getMonthDayList());
		clone.setHourList(getHourList());
		clone.setWeekNoList(getWeekNoList());
		clone.setYearDayList(getYearDayList());
		clone.setCount(getCount());
		clone.setExcludeHolidays(isExcludeHolidays());
		clone.setDescription(getDescription());
		clone.setExperimentalValues(getExperimentalValues());

		return clone;
	}

	// ///////////////////////////////////////////
	// ///////Convenience methods/////////////
	// ///////////////////////////////////////////

	private net.fortuna.ical4j.model.Date getICalDate(Date d) {
		return getICalDate(d, false);
	}

	private net.fortuna.ical4j.model.Date getICalDate(Date d, boolean inUTC) {
		if (d != null) {
			DateTime ret = new DateTime(d);
			if (inUTC) {
				ret.setUtc(true);
			}
			return ret;
		}
		return null;
	}

	/**
	 * Gets external key to third party system.
	 * 
	 * @return the external key
	 */
	public String getExternalKey() {
		return externalKey;
	}

	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	public boolean isExternallyOwned() {
		return externallyOwned;
	}

	public void setExternallyOwned(boolean externallyOwned) {
		this.externallyOwned = externallyOwned;
	}

	public Timestamp getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(Timestamp lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public Integer getHolidayStartHour() {
		if (holidayStartHour == null)
			holidayStartHour = 0;
		return holidayStartHour;
	}

	public void setHolidayStartHour(Integer holidayStartHour) {
		this.holidayStartHour = holidayStartHour;
	}

	public Integer getHolidayStartMinute() {
		if (holidayStartMinute == null)
			holidayStartMinute = 0;
		return holidayStartMinute;
	}

	public void setHolidayStartMinute(Integer holidayStartMinute) {
		this.holidayStartMinute = holidayStartMinute;
	}

	public Integer getHolidayDuration() {
		if (holidayDuration == null)
			holidayDuration = 1440;
		return holidayDuration;
	}

	public void setHolidayDuration(Integer holidayDuration) {
		this.holidayDuration = holidayDuration;
	}

	public int getHolidayDurationHour() {
		return getHolidayDuration() / 60;
	}

	public int getHolidayDurationMinute() {
		return getHolidayDuration() - (getHolidayDurationHour() * 60);
	}

	public void setTwentyFourSeven(Boolean twentyFourSeven) {
		this.twentyFourSeven = twentyFourSeven;
	}

	private static final long serialVersionUID = -38668328616463295L;

	protected String timeZoneId;

	protected VEvent vEvent;

	private String externalKey;

	private Timestamp lastSyncDate;

	private boolean externallyOwned;

	protected Boolean twentyFourSeven;

	protected Integer holidayStartHour;

	protected Integer holidayStartMinute;

	protected Integer holidayDuration;

	private static TimeZoneRegistry tzRegistry;

	private static Object tzLock;

}
