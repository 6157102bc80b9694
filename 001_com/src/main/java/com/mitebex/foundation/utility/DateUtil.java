package com.mitebex.foundation.utility;

import java.util.Calendar;

/**
 * Counts whole calendar periods between two times, in the time zone of the first calendar, so
 * that days across a daylight saving change still count as days.
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * @return the number of whole days from start to end: the n for which start plus n days is
	 *         not after end and start plus n + 1 days is; negative if end is before start
	 */
	public static int getDayPeriodDiff(Calendar start, Calendar end) {
		int estimate = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / DAY_MILLIS);
		return countPeriods(start, end, Calendar.DAY_OF_MONTH, estimate);
	}

	/**
	 * @return the number of whole months from start to end: the n for which start plus n months
	 *         is not after end and start plus n + 1 months is; negative if end is before start
	 */
	public static int getMonthPeriodDiff(Calendar start, Calendar end) {
		int estimate = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		return countPeriods(start, end, Calendar.MONTH, estimate);
	}

	private static int countPeriods(Calendar start, Calendar end, int field, int estimate) {
		int count = estimate;
		while (shifted(start, field, count).after(end)) {
			count--;
		}
		while (!shifted(start, field, count + 1).after(end)) {
			count++;
		}
		return count;
	}

	private static Calendar shifted(Calendar start, int field, int amount) {
		Calendar result = (Calendar) start.clone();
		result.add(field, amount);
		return result;
	}
}
