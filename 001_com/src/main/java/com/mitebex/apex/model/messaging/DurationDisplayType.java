package com.mitebex.apex.model.messaging;

import java.io.Serializable;

/**
 * The display type for an enhanced message's duration.
 */
public enum DurationDisplayType implements Serializable
{
	/**
	 * Each constant's multiplier builds on the previous one: MINUTES is 60, HOURS is 3600, and
	 * DAYS is 86400.
	 */
	MINUTES {
		public int getSecondsMultiplier()
		{
			return 60;
		}
	},
	HOURS {
		public int getSecondsMultiplier()
		{
			return MINUTES.getSecondsMultiplier() * 60;
		}
	},
	DAYS {
		public int getSecondsMultiplier()
		{
			return HOURS.getSecondsMultiplier() * 24;
		}
	};

	/**
	 * Get the name of this duration display type
	 * @return name
	 */
	public String getName()
	{
		return name();
	}
	
	/**
	 * Get the number of seconds in a single unit of this duration display type
	 * @return number of seconds
	 */
	public int getSecondsMultiplier()
	{
		// Default for any constant that does not override it; every constant shown does override
		// it.
		return 1;
	}

	/**
	 * Get a formatted name of this duration display type, such as "Days" for DAYS.
	 * @return formatted name
	 */
	public String getFormattedName()
	{
		final StringBuffer buffer = new StringBuffer(getName());
		boolean capitalizeNext = false;

		// Starts at index 1, so the first letter keeps its upper case; for example DAYS becomes
		// "Days", and any underscore becomes a space with the next letter capitalized.
		for (int i = 1; i < buffer.length(); i++)
		{
			final char c = buffer.charAt(i);
			if (c == '_')
			{
				buffer.setCharAt(i, ' ');
				capitalizeNext = true;
			}
			else if (capitalizeNext == true)
			{
				buffer.setCharAt(i, Character.toUpperCase(c));
				capitalizeNext = false;
			}
			else
			{
				buffer.setCharAt(i, Character.toLowerCase(c));
			}
		}

		return buffer.toString();
	}
}
