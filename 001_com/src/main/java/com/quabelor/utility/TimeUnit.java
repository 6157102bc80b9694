/*
 * Time-unit enum whose toString returns the constant name, with a display-name helper and a fixed,
 * immutable subset of units allowed for rotation intervals.
 */
package com.quabelor.utility;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public enum TimeUnit {
	MONTHS, WEEKS, DAYS, HOURS, MINUTES, SECONDS;
	
	/**
	 * ImmutableList makes this shared list read-only for callers of getRotationIntervalUnits.
	 */
	public static final Collection<TimeUnit> ROTATION_INTERVAL_UNITS = ImmutableList.of(MONTHS,WEEKS,DAYS);
	
	@Override
	public String toString() {
		return getName();
	}
	
	public String getName() {
		return name();
	}
	
	public String getFormattedName() {
		switch (this) {
		case MONTHS:
			return "Months";
		case WEEKS:
			return "Weeks";
		case DAYS:
			return "Days";
		case HOURS:
			return "Hours";
		case MINUTES:
			return "Minutes";
		// Only SECONDS reaches this branch; it lowercases every letter after the first and turns
		// underscores into spaces while capitalizing the next letter, so SECONDS becomes
		// "Seconds".
		default:
			StringBuilder buffer = new StringBuilder(getName());
			boolean capitalizeNext = false;
			for (int i = 1; i < buffer.length(); i++) {
				char c = buffer.charAt(i);
				if (c == '_') {
					buffer.setCharAt(i, ' ');
					capitalizeNext = true;
				} else if (capitalizeNext) {
					buffer.setCharAt(i, Character.toUpperCase(c));
					capitalizeNext = false;
				} else {
					buffer.setCharAt(i, Character.toLowerCase(c));
				}
			}
			return buffer.toString();
		}
	}
	
	/**
	 * The time units for the rotation interval are limited to {@link #MONTHS}, {@link #WEEKS},
	 * and {@link #DAYS}.
	 */
	public static Collection<TimeUnit> getRotationIntervalUnits() {
		return ROTATION_INTERVAL_UNITS;
	}
}
