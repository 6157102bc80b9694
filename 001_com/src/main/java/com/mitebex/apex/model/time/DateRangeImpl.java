/*
 * Models a time span as a mutable pair of Dates, plus scheduling tags: a gap flag, a replacement
 * id, and shift, org and updater UUIDs. It supplies the comparisons, set arithmetic, duration
 * math, formatting and XML output that schedule code builds on. The relation tests overlaps,
 * adjacent and contains feed add and subtract, and allShiftsCovered chains intersection with
 * DateRangeNormalizerImpl to merge its results. Ordering, equality and hashing read only the two
 * instants in milliseconds, so ranges with equal times but different tags collapse into one in
 * sorted or hashed sets. Many methods dereference both dates without checking, while inRange,
 * isEmptyRange and getDuration throw a domain exception when a date is missing.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import net.fortuna.ical4j.model.Period;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A range between two points in time. The start belongs to the range, the end does not (a range from 9:00 to
 * 17:00 is active at 9:00 and at 16:59, not at 17:00). Two ranges are equal when they start and end at the same
 * times.
 */
public class DateRangeImpl extends AlarmPointObject implements DateRange {

    private static final long serialVersionUID = 3383961407473922351L;

    /**
     * Fixed-length units: an hour is 3,600,000 ms and a minute is 60,000 ms. Daylight saving
     * shifts are ignored here; getDurationAdjustedForDST adds them.
     */
    private static final long MILLIS_IN_HOUR = 60L * 60L * 1000L;
    private static final long MILLIS_IN_MINUTE = 60L * 1000L;

    /**
     * SimpleDateFormat patterns: the first gives hours and minutes only, such as 16:05, and the
     * second puts year-month-day in front.
     */
    private static final String HOURS_MINUTES_FORMAT = "HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Element names shared by the JDOM writer and the JDOM2 writer, so both outputs have the same
     * shape.
     */
    private static final String ROOT_ELEMENT = "dateRange";
    private static final String START_ELEMENT = "startDate";
    private static final String END_ELEMENT = "endDate";

    /**
     * Settable only through setId; it plays no part in equality, hashing or ordering.
     */
    private long id;
    private Date startDate;
    private Date endDate;
    private boolean gapRange;
    private boolean replacement;
    /**
     * Written only together with the replacement flag by setReplacement, and carried over by the
     * copy constructor.
     */
    private Long replacementId;
    private UUID shiftUuid;
    private UUID orgUuid;
    private UUID updatedByUuid;

    public DateRangeImpl() {
    }

    /**
     * Keeps the given Date references without copying them, so a later change to either Date
     * object changes this range too. Neither the order nor nullness of the dates is checked, so
     * the start may lie after the end.
     */
    public DateRangeImpl(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Takes the start and end of an ical4j Period; all tags keep their defaults.
     */
    public DateRangeImpl(Period period) {
        this(period.getStart(), period.getEnd());
    }

    /**
     * Copies the times and the gap, replacement and shift tags. The id stays zero and the org and
     * updater UUIDs stay null. The Date objects are shared with the source range.
     */
    public DateRangeImpl(DateRange other) {
        this(other.getStartDate(), other.getEndDate());
        this.gapRange = other.isGapRange();
        this.replacement = other.isReplacement();
        this.replacementId = other.getReplacementId();
        this.shiftUuid = other.getShiftUuid();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean isGapRange() {
        return gapRange;
    }

    @Override
    public void setIsGapRange(boolean isGapRange) {
        this.gapRange = isGapRange;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(Date date) {
        this.startDate = date;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(Date date) {
        this.endDate = date;
    }

    /**
     * @return true when the date lies within the range, both ends included
     */
    @Override
    public boolean includes(Date d) {
        // Unlike inRange, a null argument or an unset date gives false instead of an exception.
        // For 9:00-17:00, a time of 17:00 gives true here but false from inRange.
        return d != null && startDate != null && endDate != null && !d.before(startDate) && !d.after(endDate);
    }

    /**
     * @return true when the range ends at or before the date
     */
    @Override
    public boolean beforeOrEqual(Date d) {
        // endDate must be set. For a range ending at 17:00, d = 17:00 gives true and 16:59 gives
        // false.
        return !endDate.after(d);
    }

    @Override
    public boolean before(Date d) {
        // Strict: a range ending at 17:00 is before 17:01 but not before 17:00.
        return endDate.before(d);
    }

    /**
     * @return true when the range starts at or after the date
     */
    @Override
    public boolean afterOrEqual(Date d) {
        // startDate must be set; a range starting at 9:00 gives true for 9:00 and for 8:59.
        return !startDate.before(d);
    }

    @Override
    public boolean after(Date d) {
        // Strict: a range starting at 9:00 is after 8:59 but not after 9:00.
        return startDate.after(d);
    }

    @Override
    public boolean overlaps(DateRange other) {
        // Strict on both sides, so ranges that only meet do not overlap: 9-12 and 12-15 give
        // false, while 9-12 and 11-15 give true. Both ranges need their dates set.
        return other != null && startDate.before(other.getEndDate()) && other.getStartDate().before(endDate);
    }

    @Override
    public boolean adjacent(DateRange other) {
        // Catches touching ranges on either side, 9-12 with 12-15 or 12-15 with 9-12, which
        // overlaps does not count.
        return other != null && (endDate.equals(other.getStartDate()) || startDate.equals(other.getEndDate()));
    }

    @Override
    public boolean contains(DateRange other) {
        // Both bounds are inclusive: 9-17 contains 9-17 and 10-12, and two equal ranges contain
        // each other.
        return other != null && !other.getStartDate().before(startDate) && !other.getEndDate().after(endDate);
    }

    /**
     * @return the range spanning both ranges when they overlap or meet, else null
     */
    @Override
    public DateRange add(DateRange other) {
        // Any single relation is enough to merge. Example: 9-12 and 12-15 are adjacent and give
        // 9-15, while 9-10 and 11-12 share nothing and give null.
        if (!overlaps(other) && !adjacent(other) && !contains(other) && !other.contains(this)) {
            return null;
        }
        // Takes the earliest start and the latest end; on equal times the other range's Date
        // object is used. The result is a new range without tags.
        Date start = startDate.before(other.getStartDate()) ? startDate : other.getStartDate();
        Date end = endDate.after(other.getEndDate()) ? endDate : other.getEndDate();
        return new DateRangeImpl(start, end);
    }

    /**
     * @return true when the date is at or after the start and before the end
     */
    @Override
    public boolean inRange(Date date) {
        // Half-open check, in contrast to includes. A null argument or an unset range throws
        // instead of returning false.
        if (date == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DATE_CHK));
        }
        if (startDate == null || endDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATE_DEF));
        }
        // For 9:00-17:00, 16:59 is in the range and 17:00 is out.
        return !date.before(startDate) && date.before(endDate);
    }

    /**
     * @return the common part of both ranges; ranges that don't overlap give an instant at the later start
     */
    @Override
    public DateRange intersection(DateRange other) {
        if (other == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DATER));
        }
        // Later of the two starts and earlier of the two ends: 9-12 with 11-15 gives 11-12.
        Date start = startDate.after(other.getStartDate()) ? startDate : other.getStartDate();
        Date end = endDate.before(other.getEndDate()) ? endDate : other.getEndDate();
        // For 9-10 with 11-12 the raw result is start 11 and end 10, which is clamped to 11-11 so
        // the result never ends before it starts.
        if (end.before(start)) {
            end = start;
        }
        return new DateRangeImpl(start, end);
    }

    /**
     * @return the parts of this range that the other range doesn't cover (none, one or two ranges)
     */
    @Override
    public Collection<DateRange> subtract(DateRange other) {
        List<DateRange> result = new ArrayList<DateRange>();
        // Ranges that only touch count as not overlapping, so they also return one copy of this
        // range with its tags.
        if (other == null || !overlaps(other)) {
            result.add(new DateRangeImpl(this));
            return result;
        }
        // The left remainder runs from this start to the other's start, and the right remainder
        // from the other's end to this end. 9-17 minus 12-13 gives 9-12 and 13-17, while 9-17
        // minus 8-18 gives an empty list. The pieces carry no tags.
        if (startDate.before(other.getStartDate())) {
            result.add(new DateRangeImpl(startDate, other.getStartDate()));
        }
        if (endDate.after(other.getEndDate())) {
            result.add(new DateRangeImpl(other.getEndDate(), endDate));
        }
        return result;
    }

    @Override
    public boolean isEmptyRange() {
        if (startDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATERS));
        }
        if (endDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATERE));
        }
        // True for instants and for reversed ranges whose start lies after their end.
        return !startDate.before(endDate);
    }

    @Override
    public boolean isInstant() {
        // Only startDate must be set; a set start with a null end gives false.
        return startDate != null && startDate.equals(endDate);
    }

    @Override
    public long getDuration() {
        if (startDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATE_DUR));
        }
        if (endDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATED_END));
        }
        // Milliseconds, with no daylight saving correction; the value is negative for a reversed
        // range.
        return endDate.getTime() - startDate.getTime();
    }

    /**
     * Sets the end to the start plus the duration.
     */
    @Override
    public void setDuration(final long newDuration) {
        if (startDate == null) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_DATED_STA));
        }
        // Replaces the end with a new Date object. A negative duration leaves the end before the
        // start.
        endDate = new Date(startDate.getTime() + newDuration);
    }

    @Override
    public void setDuration(final String newDuration) {
        // Parses the text through DateUtil.stringAsDuration, then sets the end as the numeric
        // overload does.
        setDuration(DateUtil.getInstance().stringAsDuration(newDuration));
    }

    @Override
    public int getDurationHours() {
        // Whole hours, truncated: 2h45m gives 2.
        return (int) (getDuration() / MILLIS_IN_HOUR);
    }

    @Override
    public int getDurationMinutes() {
        // Minutes left over after the whole hours: 9,900,000 ms (2h45m) mod 3,600,000 is
        // 2,700,000, and divided by 60,000 that gives 45.
        return (int) ((getDuration() % MILLIS_IN_HOUR) / MILLIS_IN_MINUTE);
    }

    @Override
    public String getDurationAsHoursMinutes() {
        return DateUtil.getInstance().durationAsString(getDuration());
    }

    @Override
    public double getTotalHoursDuration() {
        // Fractional hours: 2h45m gives 2.75.
        return (double) getDuration() / MILLIS_IN_HOUR;
    }

    /**
     * @return the hours the range covers on the day it starts (the part drawn in that day's column)
     */
    @Override
    public double getTotalHoursDurationInPixels() {
        // Uses the JVM default zone to find the day boundary.
        return getTotalHoursDurationInPixels(null);
    }

    @Override
    public double getTotalHoursDurationInPixels(TimeZone tz) {
        // Finds the first midnight after the start in the zone and caps the end there: 22:00 to
        // 03:00 the next day gives 2.0, and 09:00 to 11:30 gives 2.5. Adding one calendar day
        // instead of 24 hours keeps the cutoff at midnight across daylight saving changes.
        Calendar cal = tz == null ? Calendar.getInstance() : Calendar.getInstance(tz);
        cal.setTime(startDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        long end = Math.min(cal.getTimeInMillis(), getEndDate().getTime());
        return (double) (end - startDate.getTime()) / MILLIS_IN_HOUR;
    }

    /**
     * @return true when the range starts and ends on the same day
     */
    @Override
    public boolean hasSingleDayCoverage() {
        return DateUtil.getInstance().sameDate(startDate, endDate);
    }

    @Override
    public String getStartDateTimeAsHoursMinutes() {
        return format(startDate, HOURS_MINUTES_FORMAT, null);
    }

    @Override
    public String getStartDateTimeAsHoursMinutes(TimeZone tz) {
        return format(startDate, HOURS_MINUTES_FORMAT, tz);
    }

    @Override
    public String getEndDateTimeAsHoursMinutes() {
        return format(endDate, HOURS_MINUTES_FORMAT, null);
    }

    @Override
    public String getStartDateFormattedAsString() {
        return format(startDate, DATE_FORMAT, null);
    }

    @Override
    public String getEndDateFormattedAsString() {
        return format(endDate, DATE_FORMAT, null);
    }

    @Override
    public String getStartDateFormattedAsString(TimeZone tz) {
        return format(startDate, DATE_FORMAT, tz);
    }

    @Override
    public String getEndDateFormattedAsString(TimeZone tz) {
        return format(endDate, DATE_FORMAT, tz);
    }

    @Override
    public String getStartDateFormattedAsVoiceString(TimeZone tz) {
        return formatForVoice(startDate, tz);
    }

    @Override
    public String getEndDateFormattedAsVoiceString(TimeZone tz) {
        return formatForVoice(endDate, tz);
    }

    /**
     * A null date gives an empty string instead of failing, so toString and both XML writers work
     * on half-set ranges. A null zone leaves the formatter in the JVM default zone.
     */
    private static String format(Date date, String pattern, java.util.TimeZone tz) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (tz != null) {
            sdf.setTimeZone(tz);
        }
        return sdf.format(date);
    }

    private static String formatForVoice(Date date, java.util.TimeZone tz) {
        if (date == null) {
            return "";
        }
        // Long date style with short time, in the JVM default locale; nulls are handled as in
        // format.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
        if (tz != null) {
            df.setTimeZone(tz);
        }
        return df.format(date);
    }

    /**
     * Moves the range onto the time zone: the wall clock times it shows in this JVM's zone are kept, now read in
     * the given zone.
     */
    @Override
    public void applyTimeZone(TimeZone timeZone) {
        // A null zone leaves both dates unchanged.
        if (timeZone == null) {
            return;
        }
        startDate = moveToZone(startDate, timeZone);
        endDate = moveToZone(endDate, timeZone);
    }

    private static Date moveToZone(Date date, java.util.TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // Reads the calendar fields in the JVM default zone and writes the same fields into a
        // calendar of the target zone, so the instant shifts by the difference in offsets. With
        // the JVM at UTC and a target two hours ahead, 09:00 UTC becomes 09:00 in the target,
        // which is 07:00 UTC.
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar zoned = Calendar.getInstance(timeZone);
        // clear() drops every field filled from the current time, so only the copied fields define
        // the instant.
        zoned.clear();
        zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        zoned.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return zoned.getTime();
    }

    /**
     * @return the duration in wall clock time of the zone: an hour longer over the spring change, an hour
     *         shorter over the fall change
     */
    @Override
    public long getDurationAdjustedForDST(TimeZone timezone) {
        long duration = getDuration();
        if (timezone == null) {
            return duration;
        }
        // getOffset includes daylight saving, so the difference is the change between the two
        // instants. Across a change that moves clocks forward, the end's offset is 3,600,000 ms
        // larger and that hour is added.
        return duration + timezone.getOffset(endDate.getTime()) - timezone.getOffset(startDate.getTime());
    }

    @Override
    public List<DateRange> allShiftsCovered(Map<Person, List<DateRange>> shiftsByPerson, CoverageTimeframe coverageTimeframe) {
        // TreeSet ordered by compareTo, so pieces from different people with the same start and
        // end count once.
        TreeSet<DateRange> covered = new TreeSet<DateRange>();
        if (shiftsByPerson != null) {
            for (List<DateRange> shifts : shiftsByPerson.values()) {
                for (DateRange shift : shifts) {
                    // Only shifts that overlap this range count, each cut to this range; shifts
                    // that merely touch it are left out.
                    if (overlaps(shift)) {
                        covered.add(intersection(shift));
                    }
                }
            }
        }
        if (coverageTimeframe != null) {
            // The timeframe's ranges between this range's dates. Each covered piece is cut again
            // to them, leaving only time that is both worked and scheduled.
            SortedSet<DateRange> scheduled = coverageTimeframe.getDateRanges(startDate, endDate);
            TreeSet<DateRange> inSchedule = new TreeSet<DateRange>();
            for (DateRange range : covered) {
                for (DateRange shift : scheduled) {
                    if (range.overlaps(shift)) {
                        inSchedule.add(range.intersection(shift));
                    }
                }
            }
            // inSchedule replaces covered, so the value is still a TreeSet for the cast below.
            covered = inSchedule;
        }
        // The cast picks the SortedSet overload. That overload merges overlapping or touching
        // pieces into the fewest ranges, in start order.
        return new ArrayList<DateRange>(DateRangeNormalizerImpl.getInstance().aggregateDateRanges((SortedSet<DateRange>) covered));
    }

    @Override
    public boolean isReplacement() {
        return replacement;
    }

    @Override
    public Long getReplacementId() {
        return replacementId;
    }

    /**
     * Sets the flag and the id together; there is no separate setter for either.
     */
    @Override
    public void setReplacement(boolean isReplacement, Long replacementId) {
        this.replacement = isReplacement;
        this.replacementId = replacementId;
    }

    @Override
    public UUID getShiftUuid() {
        return shiftUuid;
    }

    @Override
    public void setShiftUuid(UUID shiftUuid) {
        this.shiftUuid = shiftUuid;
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
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    @Override
    public String toXML() {
        // Serializes the JDOM 1 document, whose dates are in the JVM default zone, through
        // JDOMUtility's outputter.
        return JDOMUtility.getXMLOutputter(false).outputString(toDocument());
    }

    @Override
    public Document toDocument() {
        Element root = new Element(ROOT_ELEMENT);
        // Dates use the yyyy-MM-dd HH:mm pattern in the JVM zone; a missing date becomes an empty
        // element.
        root.addContent(new Element(START_ELEMENT).setText(getStartDateFormattedAsString()));
        root.addContent(new Element(END_ELEMENT).setText(getEndDateFormattedAsString()));
        return new Document(root);
    }

    @Override
    public String toXML(TimeZone tz) {
        // JDOM2 variant with the same element names and dates formatted in the given zone, written
        // with a default XMLOutputter.
        return new org.jdom2.output.XMLOutputter().outputString(toDocument(tz));
    }

    @Override
    public org.jdom2.Document toDocument(TimeZone tz) {
        org.jdom2.Element root = new org.jdom2.Element(ROOT_ELEMENT);
        root.addContent(new org.jdom2.Element(START_ELEMENT).setText(getStartDateFormattedAsString(tz)));
        root.addContent(new org.jdom2.Element(END_ELEMENT).setText(getEndDateFormattedAsString(tz)));
        return new org.jdom2.Document(root);
    }

    @Override
    public DateRange clone() throws CloneNotSupportedException {
        return (DateRange) super.clone();
    }

    /**
     * Ranges are ordered by start, then by end; a range without a start comes first.
     */
    @Override
    public int compareTo(DateRange other) {
        if (other == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_COMP_OBJ));
        }
        // Start decides first, and the end breaks ties: 9-12 sorts before 9-13, which sorts before
        // 10-11.
        int result = compareDates(startDate, other.getStartDate());
        return result != 0 ? result : compareDates(endDate, other.getEndDate());
    }

    private static int compareDates(Date a, Date b) {
        if (a == null) {
            // A null date sorts before any date, and two nulls tie.
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateRange)) {
            return false;
        }
        DateRange that = (DateRange) o;
        // Compares millisecond values instead of Date objects, and two ranges that both lack a
        // date match on that side. Tags and id are ignored, in line with compareTo and hashCode.
        return Objects.equals(startDate == null ? null : startDate.getTime(), that.getStartDate() == null ? null : that.getStartDate().getTime())
                && Objects.equals(endDate == null ? null : endDate.getTime(), that.getEndDate() == null ? null : that.getEndDate().getTime());
    }

    @Override
    public int hashCode() {
        // Hashes the same millisecond values that equals compares, so equal ranges land in the
        // same bucket.
        return Objects.hash(startDate == null ? null : startDate.getTime(), endDate == null ? null : endDate.getTime());
    }

    @Override
    public String toString() {
        // Missing dates print as empty strings, so an unset range prints as " - ".
        return getStartDateFormattedAsString() + " - " + getEndDateFormattedAsString();
    }
}
