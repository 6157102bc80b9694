/*
 * Provides the shared state and date behaviour of holidays on top of DateRuleImpl. Every date
 * query and change is forwarded to the rule that getDateRule resolves: the holiday's own rule if
 * set, else its standard holiday's rule. With neither, queries give an empty set, null or false,
 * and changes do nothing. copy fills this holiday from another, and compareTo orders holidays by
 * name.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.TimeZone;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base of the holidays: a named date rule of a country or organization. A holiday that refers to a standard
 * holiday and has no rule of its own takes the dates of the standard holiday's rule.
 */
public abstract class AbstractHoliday extends DateRuleImpl implements Holiday {

    private static final long serialVersionUID = 7721468312845519376L;

    private String name;
    /**
     * New holidays start as UNKNOWN rather than null, so type checks such as isCustomHoliday need
     * no null guard.
     */
    private HolidayType type = HolidayType.UNKNOWN;
    private Holiday standardHoliday;
    private DateRule dateRule;
    private Organization organization;
    private Country country;

    protected AbstractHoliday() {
        super();
    }

    /**
     * Copies the holiday's name, place and dates into this one; a standard holiday is referred to, not copied.
     */
    protected void copy(final Holiday holiday) {
        setName(holiday.getName());
        setDescription(holiday.getDescription());
        setExcludeHolidays(holiday.isExcludeHolidays());
        setOrganization(holiday.getOrganization());
        setCountry(holiday.getCountry());
        // A STANDARD source becomes this holiday's standard holiday and its rule is not copied, so
        // the dates keep following it through getDateRule.
        if (holiday.getType() == HolidayType.STANDARD) {
            setStandardHoliday(holiday);
        } else {
            // Any other source passes on its standard holiday link. The rule it resolves to is
            // cloned, which may be its standard holiday's rule when it has none of its own.
            setStandardHoliday(holiday.getStandardHoliday());
            if (holiday.getDateRule() != null) {
                try {
                    setDateRule(holiday.getDateRule().clone());
                } catch (CloneNotSupportedException e) {
                    // When cloning is not supported, the rule object is shared, so a change
                    // through either holiday shows in both.
                    setDateRule(holiday.getDateRule());
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HolidayType getType() {
        return type;
    }

    public void setType(HolidayType type) {
        this.type = type;
    }

    public Holiday getStandardHoliday() {
        return standardHoliday;
    }

    public void setStandardHoliday(Holiday standardHoliday) {
        this.standardHoliday = standardHoliday;
    }

    /**
     * True whenever a standard holiday is linked, whatever the type field says.
     */
    public boolean isTypeStandardHoliday() {
        return getStandardHoliday() != null;
    }

    public boolean isCustomHoliday() {
        return getType() == HolidayType.CUSTOM;
    }

    /**
     * @return the holiday's own rule, or the rule of its standard holiday when it has none
     */
    public DateRule getDateRule() {
        // Only a null own rule falls through; once setDateRule gives this holiday a rule, the
        // standard holiday's rule is no longer consulted.
        if (dateRule == null && getStandardHoliday() != null) {
            return getStandardHoliday().getDateRule();
        }
        return dateRule;
    }

    public void setDateRule(DateRule dateRule) {
        this.dateRule = dateRule;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public DateRuleType getDateRuleType() {
        return getDateRule() == null ? null : getDateRule().getDateRuleType();
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // The time zone goes to the resolved rule, which may be the standard holiday's, so every
        // holiday resolving to that rule sees the change.
        if (getDateRule() != null) {
            getDateRule().setTimeZone(timeZone);
        }
    }

    public SortedSet<DateRange> getStartRanges(DateRange targetRange) {
        // A fresh empty TreeSet stands for no rule, so callers can iterate without a null check.
        return getDateRule() == null ? new TreeSet<DateRange>() : getDateRule().getStartRanges(targetRange);
    }

    public SortedSet<DateRange> getDateRanges(DateRange targetRange) {
        return getDateRule() == null ? new TreeSet<DateRange>() : getDateRule().getDateRanges(targetRange);
    }

    public boolean inRange(Date date) {
        return getDateRule() != null && getDateRule().inRange(date);
    }

    public DateRange getPreviousOccurrence(Date date) {
        return getDateRule() == null ? null : getDateRule().getPreviousOccurrence(date);
    }

    public DateRange getNextOccurrence(Date date) {
        return getDateRule() == null ? null : getDateRule().getNextOccurrence(date);
    }

    public DateRange getFirstOccurrence(Date baseDate) {
        return getDateRule() == null ? null : getDateRule().getFirstOccurrence(baseDate);
    }

    public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward) {
        if (getDateRule() != null) {
            getDateRule().resolveExclusionOverlaps(exclusion, forward);
        }
    }

    /**
     * Like the other forwards, this may change the standard holiday's rule when this holiday has
     * none of its own.
     */
    public boolean substractRange(DateRange rangeToRemove) {
        return getDateRule() != null && getDateRule().substractRange(rangeToRemove);
    }

    /**
     * Holidays are ordered by name.
     */
    @Override
    public int compareTo(DateRule obj) {
        if (!(obj instanceof Holiday)) {
            // Any rule that is not a holiday is compared by DateRuleImpl's own ordering.
            return super.compareTo(obj);
        }
        // A null name compares as the empty string, so unnamed holidays sort first; the order is
        // case-sensitive String order.
        String thisName = getName() == null ? "" : getName();
        String otherName = ((Holiday) obj).getName() == null ? "" : ((Holiday) obj).getName();
        return thisName.compareTo(otherName);
    }
}
