/*
 * Declares the contract for a span between a start and an end Date: tests of single dates against
 * the span, set-like operations with other ranges, duration in several forms, formatted text and
 * XML output, and flags for gap, replacement and instant ranges. Implementations must also be
 * comparable, cloneable, cacheable and auditable.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.type.Cacheable;
import com.mitebex.foundation.xml.XMLable;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface DateRange extends Comparable<DateRange>, Cloneable, XMLable, Cacheable,
        AuditServiceRevisionableChangeCaptureObject {

    long getId();

    void setId(long id);

    boolean isGapRange();

    void setIsGapRange(boolean isGapRange);

    boolean includes(Date d);

    boolean beforeOrEqual(Date d);

    boolean before(Date d);

    boolean afterOrEqual(Date d);

    boolean after(Date d);

    boolean overlaps(DateRange other);

    boolean adjacent(DateRange other);

    boolean contains(DateRange other);

    DateRange add(DateRange other);

    boolean inRange(Date date);

    DateRange intersection(DateRange other);

    Collection<DateRange> subtract(DateRange other);

    boolean isEmptyRange();

    long getDuration();

    void setDuration(final String newDuration);

    int getDurationHours();

    int getDurationMinutes();

    boolean hasSingleDayCoverage();

    String getStartDateTimeAsHoursMinutes();

    /**
     * The TimeZone parameters in this interface are the application's location TimeZone, which is
     * also the imported type used by getDurationAdjustedForDST, not the java.util.TimeZone that
     * DSTUtil works with.
     */
    String getStartDateTimeAsHoursMinutes(com.mitebex.apex.model.location.TimeZone tz);

    String getEndDateTimeAsHoursMinutes();

    String getDurationAsHoursMinutes();

    double getTotalHoursDuration();

    double getTotalHoursDurationInPixels();

    double getTotalHoursDurationInPixels(com.mitebex.apex.model.location.TimeZone tz);

    String getStartDateFormattedAsString();

    String getEndDateFormattedAsString();

    String getStartDateFormattedAsString(com.mitebex.apex.model.location.TimeZone tz);

    String getEndDateFormattedAsString(com.mitebex.apex.model.location.TimeZone tz);

    String getStartDateFormattedAsVoiceString(com.mitebex.apex.model.location.TimeZone tz);

    String getEndDateFormattedAsVoiceString(com.mitebex.apex.model.location.TimeZone tz);
    
    /**
     * Overloads setDuration(String) above, so a call picks its variant by argument type: a long or
     * a String.
     */
    void setDuration(final long newDuration);

    Date getStartDate();

    /**
     * DSTUtil's adjustment reads both bounds through the getters, then writes the corrected start
     * and end back through these two setters, so implementations have to accept the new values.
     */
    void setStartDate(Date date);

    Date getEndDate();

    void setEndDate(Date date);

    String toXML(com.mitebex.apex.model.location.TimeZone tz);

    org.jdom2.Document toDocument(com.mitebex.apex.model.location.TimeZone tz);

    List<DateRange> allShiftsCovered(
    Map<Person, List<DateRange>> shiftsByPerson, CoverageTimeframe coverageTimeframe);

    /**
     * Narrows Object.clone to a public method that returns DateRange, so callers need no cast but
     * must still handle CloneNotSupportedException.
     */
    DateRange clone() throws CloneNotSupportedException;

    void applyTimeZone(com.mitebex.apex.model.location.TimeZone timeZone);

    /**
     * @param timezone the time zone whose DST rules apply
     * @return the duration of the range adjusted for DST in the given time zone
     */
    long getDurationAdjustedForDST(TimeZone timezone);

    boolean isReplacement();

    Long getReplacementId();

    boolean isInstant();

    void setReplacement(boolean isReplacement, Long replacementId);

    UUID getShiftUuid();

    void setShiftUuid(UUID shiftUuid);
}
