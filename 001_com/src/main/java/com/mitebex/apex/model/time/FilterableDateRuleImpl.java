package com.mitebex.apex.model.time;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * DateRule with the ability to filter and truncate itself, depending
 * on a {@link FilterableDateRuleImpl.FilterMode} setting.
 * 
 * Used by the subclasses to ensure that output dates are subsets of the
 * date range passed in.
 * 
 * For examples, a {@link DateRangeCollection} may have elements going
 * out for eternity, a {@link RepeatingPattern} may define the interval
 * every second, and if these are passed into, say, {@link #filterDateRangeSet(java.util.SortedSet, DateRange, FilterableDateRuleImpl.FilterMode)}, and the mode is
 * truncate, then the output will be limited to the given date range.
 * 
 */
public abstract class FilterableDateRuleImpl extends DateRuleImpl {

	private static final long serialVersionUID = 7368489677657357335L;

	enum FilterMode {
		/**Filter and truncate.*/
		FILTER_AND_TRUNCATE,

		/**Only filter.*/
		FILTER_ONLY,

		/**Only truncate.*/
		TRUNCATE_ONLY;

		/**
		 *
		 * @return true if this mode supports truncation.
		 */
		public boolean isTruncate() {
			switch (this) {
				case FILTER_AND_TRUNCATE:
					return true;
				case FILTER_ONLY:
					return false;
				case TRUNCATE_ONLY:
					return true;
				default:
					return false;
			}
		}

		/**
		 *
		 * @return true if this mode supports filtering.
		 */
		public boolean isFilter() {
			switch (this) {
				case FILTER_AND_TRUNCATE:
					return true;
				case FILTER_ONLY:
					return true;
				case TRUNCATE_ONLY:
					return false;
				default:
					return false;
			}
		}

		/**
		 * The default filter mode.
		 * @return the default mode ({@link #FILTER_AND_TRUNCATE}).
		 */
		public static FilterMode getDefault() {
			return FILTER_AND_TRUNCATE;
		}
	}

	/**
	 * Given a sorted set of input date ranges, along with another {@link DateRange} and a
	 * {@link FilterableDateRuleImpl.FilterMode}, we duplicate the input set and filter according to all the parameters.
	 *
	 * @param input the input Set of date ranges (unmodifiable, please).
	 * @param dateRange the date range.
	 * @param mode the mode (filter, truncate, etc).
	 * @return a new sorted set.
	 */
	protected SortedSet<DateRange> filterDateRangeSet(final SortedSet<DateRange> input,
			final DateRange dateRange, final FilterMode mode) {

		// The result is always a new set; the input is only read.
		final SortedSet<DateRange> filtered = new TreeSet<DateRange>();

		Date start = dateRange.getStartDate();
		Date end = dateRange.getEndDate();

		for (DateRange range : input) {
			// The copy is made before the null check, so a null element in the input fails even in
			// FILTER_ONLY mode.
			DateRange truncatedRange = new DateRangeImpl(range);
			if (mode.isFilter()) {
				if (range == null) continue;
				// Filtering drops ranges wholly outside the window and zero-length ranges where
				// the start equals the end.
				if (range.before(start) || range.after(end)) continue;
				if (range.getStartDate().equals(range.getEndDate())) continue;
			}

			// Truncation clips only the edges that cross the window boundary. For example, a range
			// from 8:00 to 18:00 with a 9:00 to 17:00 window becomes 9:00 to 17:00.
			if (range.inRange(start) && mode.isTruncate()) truncatedRange.setStartDate(start);
			if (range.inRange(end) && mode.isTruncate()) truncatedRange.setEndDate(end);

			filtered.add(truncatedRange);
		}

		return filtered;
	}

	/**
	 * @param dateRange the date range.
	 * @param mode the filter mode.
	 * @return the set of date ranges.
	 */
	abstract SortedSet<DateRange> getDateRanges(DateRange dateRange, FilterMode mode);
}
