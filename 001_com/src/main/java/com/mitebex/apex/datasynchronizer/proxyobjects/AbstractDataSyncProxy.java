/*
 * Base for synchronizer proxies. It holds the shared message texts and the date, time and count
 * formats that subclasses check input against, and it gives them one way to raise a field-level
 * validation error. Subclasses must supply the id of the object they wrap.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;

public abstract class AbstractDataSyncProxy {
	protected static final String SUPPORT_ONE_REPEATING_PATTERN = "Only Schedule with one repeating pattern is supported.";
	protected static final String SUPPORT_ONE_HOLIDAY_CONTAINER_PATTERN = "Only a Schedule with one holiday container is supported.";
	protected static final String SUPPORT_ONE_ONE_TIME_CONTAINER_PATTERN = "Only a Schedule with 1 One-Time container is supported.";

	protected static final String SCHEDULE_MISSING_TIMEZONE = "Schedule object is missing is not associated to a time zone.";
	protected static final String SCHEDULE_REPEATING_PATTERN_NO_END = "The repeating pattern in Schedule does not have a proper ending. (Forever, Count or concrete End Date)";
	protected static final String OWNERLESS_SCHEDULE = "Cannot build Schedule that has no owner.";

	protected static final String INVALID_DATE = "Cannot parse date: ";
	protected static final String INVALID_TIME = "Cannot parse time: ";

	protected static final String DAY_PATTERN_DELIMITER = ",";
	protected static final String TIME_DELIMITER = ":";
	protected static final String TIME_FORMAT = "HH:mm";
	/**
	 * String.matches must cover the whole input, so "9:30" or "09:30 " fails; only the shape is
	 * checked, so "99:99" passes here.
	 */
	protected static final String TIME_PATTERN = "[0-9]{2}:[0-9]{2}";
	protected static final String DATE_DELIMITER = "/";
	protected static final String DATE_FORMAT = "yyyy/MM/dd";
	/**
	 * Same shape as DATE_FORMAT and split on DATE_DELIMITER. The check is on digits only, so month
	 * or day ranges are not enforced.
	 */
	protected static final String DATE_PATTERN = "[0-9]{4}/[0-9]{2}/[0-9]{2}";

	protected static final String COUNT_PATTERN = "[0-9]*";
	protected static final String END_DATE_IS_FOREVER_TOKEN = "";

	protected static final String UNRECOGNIZED_RECURRENCE_END = "Cannot parse Recurrence end: End should be a date in the format of yyyy/MM/dd or a integer representing the repeat count or null meaning the coverage has no end.";
	
	protected static final String INVALID_START_TIME_HOUR = "The hour of the starting time must be a number between 0 and 23";
	protected static final String INVALID_START_TIME_MINUTE = "The minute of the starting time must be a number between 0 and 59";
	protected static final String INVALID_DEVICE_TYPE = "The Device Type entered does not match any of the avaliable Device Types";
	
	/**
	 * Never returns normally. The field name and value are passed to the factory's static setters
	 * before the event is built. The method then throws AlarmPointProxyException carrying a
	 * FIELD-level INVALID_VALUE FAILURE event with the given message.
	 */
	protected void throwProxyFieldException(String fieldName, String fieldValue, String message) {
		SynchronizerAuditEventFactory.setFieldName(fieldName);
		SynchronizerAuditEventFactory.setFieldValue(fieldValue);
		SynchronizerAuditEvent fieldErrorEvent = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD,
				AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
		fieldErrorEvent.setAuditMessage(message);
		throw new AlarmPointProxyException(fieldErrorEvent);
	}

	public abstract long getId();
}
