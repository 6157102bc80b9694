package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;

/**
 * Interface for registered Holiday objects.
 */
public interface Holiday extends DateRule {

	/**
	 * Ordinals for nth-weekday holidays. LAST is -1, so it counts from the end of the month.
	 */
	Integer FIRST = 1;

	Integer SECOND = 2;

	Integer THIRD = 3;

	Integer FOURTH = 4;

	Integer LAST = -1;

	/**
	 * Months are numbered 1 to 12, unlike the 0-based java.util.Calendar months, so convert before
	 * passing them to Calendar.
	 */
	Integer JANUARY = 1;

	Integer FEBRUARY = 2;

	Integer MARCH = 3;

	Integer APRIL = 4;

	Integer MAY = 5;

	Integer JUNE = 6;

	Integer JULY = 7;

	Integer AUGUST = 8;

	Integer SEPTEMBER = 9;

	Integer OCTOBER = 10;

	Integer NOVEMBER = 11;

	Integer DECEMBER = 12;

	/**
	 * Two-letter weekday codes in the iCalendar BYDAY style.
	 */
	String SUNDAY = "SU";

	String MONDAY = "MO";

	String TUESDAY = "TU";

	String WEDNESDAY = "WE";

	String THURSDAY = "TH";

	String FRIDAY = "FR";

	String SATURDAY = "SA";

	String getName();

	void setName(String name);

	/**
	 * Returns the default 'ManageHoliday', or null if this a custom Holiday.
	 *
	 * @return the default Holiday
	 */
	Holiday getStandardHoliday();

	/**
	 * @return <code>true</code> this Holiday is type 'Standard'
	 */
	boolean isTypeStandardHoliday();

	void setStandardHoliday(Holiday standardHoliday);

	/**
	 * Returns <code>true</code> if this holiday has 'null' for a default <code>Holiday</code>.
	 *
	 * @return whether this is a custom Holiday.
	 */
	boolean isCustomHoliday();

	DateRule getDateRule();

	void setDateRule(DateRule dateRule);

	Organization getOrganization();

	void setOrganization(Organization organization);

	Country getCountry();

	void setCountry(Country country);

    HolidayType getType();
}
