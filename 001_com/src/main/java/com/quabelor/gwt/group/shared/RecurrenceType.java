package com.quabelor.gwt.group.shared;

/**
 * How a recurrence ends: never, at a set date, or after a set number of occurrences.
 */
public enum RecurrenceType
{
	/*
	 * NEVER => "Never ends"
	 * END_BY_DATE => Until a specified date
	 * END_BY_OCCURRENCE => After a specified number of occurrences
	 */
	NEVER,
	END_BY_DATE,
	END_BY_OCCURRENCE
}
