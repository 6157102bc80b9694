package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.xml.XMLable;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureChildObject;

import java.util.Date;
import java.util.SortedSet;

/**
 * 
 * Base type for operating on things like trigger duration and trigger delay
 * Objects can be used to generate DateRanges of when a trigger should be adding
 * or removing attempts, and when on-call mail should go out
 * 
 * DateRule objects have a method that takes date and returns the 
 * DateRange that includes that date.
 * 
 */

public interface DateRule extends Comparable<DateRule>,XMLable, Cloneable,AuditServiceRevisionableChangeCaptureChildObject
{
	long getId();

	void setId(long id);
	
	String getDescription();
	void setDescription(String name);

	DateRuleType getDateRuleType();

	/**
	 * All rules, as rule maintainers, to manipulate dates/times based on their
	 * current timezone. Users, however, see all times/durations based on the
	 * timezone associated with the Device or Device Group a given rule is
	 * assigned to. This method ensures that changes to the associated timezone
	 * are propagated to the managed rule.
	 */
	void setTimeZone(TimeZone timeZone);

	/**
	 * Each of these returns ranges limited to the target range that is passed in.
	 */
	public SortedSet<DateRange> getStartRanges(DateRange targetRange);
	public SortedSet<DateRange> getCoalescedStartRanges(DateRange targetRange);
	public SortedSet<DateRange> getDateRanges(DateRange targetRange);
	
	/** 
	 * For DateRuleSET, this differs from getDateRanges by coalescing any date ranges
	 * that overlap due to multiple DateRules in the set.
	 */
	public SortedSet<DateRange> getCoalescedDateRanges(DateRange range);

	public boolean inRange(Date date);
	public DateRange getPreviousOccurrence(Date date);
	public DateRange getNextOccurrence(Date date);
	
	/**
	 * Like getNextOccurrence(baseDate), but will return the first occurrence in the future, which may be the current one.
	 */
	public DateRange getFirstOccurrence(Date baseDate);
	
	public DateRule clone() throws CloneNotSupportedException;

	public org.jdom.Document toDocument();
	public boolean isExcludeHolidays();
	
	/** 
	 * Returns true if the rule contains no exclusions, just true for every day(Sunday - Saturday), all hours
	 *  
	 * @return true if 24x7 rule, false otherwise
	 */
	public boolean isTwentyFourSeven();
	
	/** 
	 * Update the the DateRanges of this DateRule to remove a date ranges identified in the DateRule exclusions
	 * 
	 * @param exclusion - exclusion DateRule
	 */
	public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward);

	// NOTE the scope of the following call DOES NOT include
	// removing ranges within recurring days of a DateRuleSet.
	public boolean substractRange(DateRange rangeToRemove);
}
