package com.mitebex.apex.model.time;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Singleton implementation supporting a collection of abstract methods to manipulate dates.
 * 
 * 
 */
public class DateUtil extends AlarmPointObject
{
	private static final int MILLIS_IN_MINUTE = 60000;
	private static final int MILLIS_IN_HOUR = 60 * 60000;
	private static final DateUtil instance = new DateUtil();
	public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
	private static final String dateFormat = "";

	/**
	 * DateUtil constructor
	 */
	private DateUtil()
	{
	}

	/**
	 * Returns a singleton instance of DateUtil
	 * 
	 * @return DateUtil -
	 */
	public static DateUtil getInstance()
	{
		return instance;
	}

	/**
	 * Returns a UTC calendar set to now moved by the given number of minutes
	 * 
	 * @param minutes minutes to add to now (negative for the past)
	 * @return Calendar -
	 */
	public static Calendar getOffSetMinutesFromNow(int minutes)
	{
		Calendar cal = Calendar.getInstance(UTC_TIME_ZONE);
		cal.add(Calendar.MINUTE, minutes);
		return cal;
	}

	/**
	 * Converts a long representing a duration into a String.
	 * 
	 * @param duration duration in milliseconds
	 * @return a string representing the duration
	 */
	public String durationAsString(long duration)
	{
		StringBuffer dur = new StringBuffer(16);
		int hour, min;

		hour = (int) (duration / MILLIS_IN_HOUR);
		min = (int) ((duration % MILLIS_IN_HOUR) / MILLIS_IN_MINUTE);

		if (hour < 10)
		{
			dur.append("");
		}
		dur.append(hour);
		dur.append("");

		if (min < 10)
		{
			dur.append("");
		}
		dur.append(min);
		return dur.toString();
	}

	/**
	 * Converts a string representing a duration into a number.
	 * 
	 * @param dur string representing a duration, either hours and minutes separated by a delimiter, hours only, or
	 *            hours and minutes as HHMM
	 * @return long
	 */
	public long stringAsDuration(String dur)
	{
		int hour = 0;
		int minute = 0;

		if (dur == null || dur.trim().length() == 0)
		{
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_DUR_STR));
		}

		dur = dur.trim();

		int index = dur.indexOf("");
		try
		{
			if (index > 0)
			{
				hour = Integer.parseInt(dur.substring(0, index));
				if (index + 1 < dur.length())
				{
					minute = Integer.parseInt(dur.substring(index + 1));
				}
			}
			else
			{
				if (dur.length() < 3)
				{
					hour = Integer.parseInt(dur);
				}
				else
				{
					hour = Integer.parseInt(dur) / 100;
					minute = Integer.parseInt(dur) % 100;
				}
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_DUR_STR_1));
		}
		return (hour * MILLIS_IN_HOUR) + (minute * MILLIS_IN_MINUTE);
	}

	/**
	 * Validates a string representing a date and passes it on to parseDate(String, String).
	 * 
	 * @param date - a string representing a date
	 * @return the result of parseDate(String, String)
	 */
	public Date parseDate(String date)
	{
		if (date == null || date.trim().length() < 6)
		{
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_PARSE_STR));
		}
		String dateStr = date.trim();
		int length = dateStr.length();
		separateDateElements(dateStr);
		String day = null, month = null, year = null;
		if (length == 6)
		{
			day = dateStr.substring(0, 2);
			month = dateStr.substring(2, 4);
			year = dateStr.substring(4);
		}
		return parseDate(dateStr, dateFormat);
	}

	/**
	 * Looks up the date and time delimiters in the string.
	 * 
	 * @param dateStr - a string representing a date
	 */
	private void separateDateElements(String dateStr)
	{
		int delimitersNbr = 0;

		delimitersNbr = dateStr.indexOf("") + dateStr.indexOf("")
				+ dateStr.indexOf("") + dateStr.indexOf(" ")
				+ dateStr.indexOf("") + dateStr.indexOf("");
		if (delimitersNbr > -6)
		{
		}
	}

	/**
	 * Converts a string representing a date in a specific format into a Date object.
	 * 
	 * @param date - a string representing a date
	 * @param format - date formatting pattern -
	 * @return always null
	 */
	public Date parseDate(String date, String format)
	{
		return null;
	}

	/**
	 * This method determines if the passed in dateRange included Daylight Savings Time.
	 * 
	 * @param dateRange -
	 *            the dateRange to check
	 * @return - true if the dateRange includes DST false otherwise
	 */
	public boolean includesDST(DateRange dateRange, TimeZone timeZone)
	{
		return false || includesSpringDST(dateRange, timeZone) || includesFallDST(dateRange, timeZone);
	}

	/**
	 * This method determines if the passed in dateRange includes fall DST.
	 * 
	 * @param dateRange -
	 *            the dateRange to check
	 * @return - true if the dateRange includes Fall DST (DST ends mid dateRange) False otherwise
	 */
	public boolean includesFallDST(DateRange dateRange, TimeZone timeZone)
	{
		return (timeZone.inDaylightTime(dateRange.getStartDate()) && !timeZone.inDaylightTime(dateRange.getEndDate()));
	}

	/**
	 * This method determines if the passed in dateRange includes spring DST.
	 * 
	 * @param dateRange -
	 *            the dateRange to check
	 * @return - true if the dateRange includes Spring DST (DST begins mid dateRange) False otherwise
	 */
	public boolean includesSpringDST(DateRange dateRange, TimeZone timeZone)
	{
		return (!timeZone.inDaylightTime(dateRange.getStartDate()) && timeZone.inDaylightTime(dateRange.getEndDate()));
	}

	/**
	 * This method adjusts a date range for DST. Moves the start or end date of a dateRange that straddles the
	 * point in time that DST begins/ends.
	 * 
	 * @param dateRange -
	 *            the DateRange to adjust if needed is Adjusted by this method.
	 * @param currentTimeZone
	 * @param atHour
	 *            - the hour of day at which the range is expected to start
	 * @param durationOfHour
	 *            - minutes taken off the new start when the range does not start in DST
	 * @return the adjustment in milliseconds, or 0 if there is none
	 */
	public long adjustDateRangeForDST(DateRange dateRange, TimeZone currentTimeZone, int atHour,
			int durationOfHour)
	{
		if (currentTimeZone.inDaylightTime(dateRange.getEndDate()))
		{
			Calendar originalStartDate = Calendar.getInstance(currentTimeZone);
			originalStartDate.setTime(dateRange.getStartDate());

			if (originalStartDate.get(Calendar.HOUR_OF_DAY) != atHour)
			{
				// The range does not start at the expected hour: move the start forward by the DST savings
				long startDateMillis = dateRange.getStartDate().getTime() + currentTimeZone.getDSTSavings();

				if (currentTimeZone.inDaylightTime(dateRange.getStartDate()) == false)
				{
					startDateMillis -= durationOfHour * MILLIS_IN_MINUTE;
				}

				dateRange.setStartDate(new Date(startDateMillis));

				// If the original start was already in DST, move the end forward as well
				if (currentTimeZone.inDaylightTime(originalStartDate.getTime()))
				{
					long endate2 = dateRange.getEndDate().getTime() + currentTimeZone.getDSTSavings();
					dateRange.setEndDate(new Date(endate2));
					return -currentTimeZone.getDSTSavings();
				}

				return 0L;
			}

			else
			{
				// The range starts at the expected hour outside DST and ends in DST: pull the end back
				if (!currentTimeZone.inDaylightTime(dateRange.getStartDate()))
				{
					long durationTriggeredHours = dateRange.getEndDate().getTime() - currentTimeZone.getDSTSavings();

					long setnedRawOffsetForEnd = calculateEndingTimeOffset(currentTimeZone, dateRange.getEndDate());

					if (setnedRawOffsetForEnd < currentTimeZone.getDSTSavings())
					{
						// The end lies less than the DST savings after DST began, pull it back to the start of DST
						long newEndDate = dateRange.getEndDate().getTime() - setnedRawOffsetForEnd;
						dateRange.setEndDate(new Date(newEndDate));
						return -setnedRawOffsetForEnd;
					}
					else
					{
						dateRange.setEndDate(new Date(durationTriggeredHours));
						return -currentTimeZone.getDSTSavings();
					}
				}
			}
		}
		// Range covers the end of DST: extend the end by the DST savings
		else if (currentTimeZone.inDaylightTime(dateRange.getStartDate()) && !currentTimeZone.inDaylightTime(dateRange.getEndDate()))
		{
			long newEndDate = dateRange.getEndDate().getTime() + currentTimeZone.getDSTSavings();
			dateRange.setEndDate(new Date(newEndDate));
			return currentTimeZone.getDSTSavings();
		}
		return 0L; // no change whatsoever
	}

	/**
	 * This method undoes a DST adjustment of the end date of a date range.
	 * 
	 * @param dateRange -
	 *            the DateRange whose end date is restored
	 * @param currentTimeZone
	 */
	public void unadjustDateRangeForDST(DateRange dateRange, TimeZone currentTimeZone)
	{
		// Range covers the start of DST: move the end forward
		if (!currentTimeZone.inDaylightTime(dateRange.getStartDate()) && currentTimeZone.inDaylightTime(dateRange.getEndDate()))
		{
			long newEndDate = dateRange.getEndDate().getTime() + currentTimeZone.getDSTSavings();
			long setnedRawOffsetForEnd = calculateEndingTimeOffset(currentTimeZone, dateRange.getEndDate());

			if (setnedRawOffsetForEnd < currentTimeZone.getDSTSavings())
			{
				// The end lies less than the DST savings after DST began, move it forward by that offset only
				newEndDate = dateRange.getEndDate().getTime() + setnedRawOffsetForEnd;
			}

			dateRange.setEndDate(new Date(newEndDate));
		}
		// Range covers the end of DST: move the end back
		else if (currentTimeZone.inDaylightTime(dateRange.getStartDate()) && !currentTimeZone.inDaylightTime(dateRange.getEndDate()))
		{
			long newEndDate = dateRange.getEndDate().getTime() - currentTimeZone.getDSTSavings();
			dateRange.setEndDate(new Date(newEndDate));
		}
	}

	/**
	 * This method returns the time elapsed between the start of daylight saving time and the given date
	 * 
	 * @param tz - TimeZone
	 * @param date - Date
	 * @return the elapsed time in millis, 0 if the time zone has no DST
	 */
	public long calculateEndingTimeOffset(TimeZone tz, Date date)
	{
		if (tz.getDSTSavings() == 0)
		{
			return 0;
		}

		Calendar tzCal = Calendar.getInstance(tz);
		tzCal.setLenient(false);

		// Truncate to the start of the hour.
		tzCal.setTime(date);
		tzCal.set(Calendar.MINUTE, 0);
		tzCal.set(Calendar.SECOND, 0);
		tzCal.set(Calendar.MILLISECOND, 0);

		// Back off an hour until the time is not in the daylight savings time
		// range.
		while (tz.inDaylightTime(tzCal.getTime()))
		{
			tzCal.add(Calendar.HOUR_OF_DAY, -1);
		}
		// Step forward to the first hour in daylight savings time.
		tzCal.add(Calendar.HOUR_OF_DAY, 1);

		// Calculate the time from the start of daylight savings time
		return date.getTime() - tzCal.getTimeInMillis();
	}

	/**
	 * @return a calendar in the GMT time zone, for reading timestamps stored in GMT
	 */
	public static Calendar getGMTCalendar()
	{
		return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * This method returns the GMT time
	 * 
	 * @return GMT date time
	 */
	public Date getGMTDate()
	{
		TimeZone tz = TimeZone.getDefault();
		int gmtOffset = tz.getRawOffset();

		Date gmtDate = new Date();
		return new Date(gmtDate.getTime() - gmtOffset);
	}

	/**
	 * This method determines whether two dates fall on the same day
	 * 
	 * @return true if the date are the same
	 */
	public boolean sameDate(Date date, Date date2)
	{
		return (date != null && date2 != null && date.getYear() == date2.getYear() && date.getMonth() == date2.getMonth() && date.getDate() == date2.getDate());
	}

	/**
	 * @return a formatter for the pattern in the locale's language and the time zone
	 */
	public static DateTimeFormatter getFormatter(Locale locale, TimeZone timeZone, String pattern)
	{
		return DateTimeFormat.forPattern(pattern).withLocale(locale).withZone(DateTimeZone.forTimeZone(timeZone));
	}
}
