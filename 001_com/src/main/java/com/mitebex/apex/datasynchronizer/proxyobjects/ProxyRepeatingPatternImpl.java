/*
 * Wraps a RepeatingPattern and exposes its start time, duration and day list as editable strings,
 * plus pass-through accessors for its other fields. Constructors either seed a new pattern that
 * repeats weekly on every day for one day, or read an existing pattern into the string fields,
 * using the owning device's org time zone when a device is given. buildRepeatingPattern writes the
 * strings back in order (days, start, duration, recurrence end), using the device owner's time
 * zone and a fixed reference day for the start date. Any field that fails to parse is raised as an
 * AlarmPointProxyException carrying a field-level audit event.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidHHmmException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidyyyyMMddException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.model.time.ScheduleImplUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ProxyRepeatingPatternImpl
    extends AbstractDataSyncProxy
{
	public static final String OWNING_DEVICE_TYPE = "dt_owning_device_type";

	public static final String DAY_LIST_FIELD = "day_pattern";

	public static final String START_DATE_FIELD = "start_date";

	public static final String START_TIME_FIELD = "start_time";

	public static final String DURATION_FIELD = "duration";

	/**
	 * Shared by every formatting step; each use re-applies its pattern first, and
	 * retrieveInternalState may also set its time zone.
	 */
	protected final SimpleDateFormat formatter = new SimpleDateFormat();

	private RepeatingPattern repeatingPattern;

	private String startTime;

	private String duration;

	private String dayPattern;

	private String owningDevice;

	private String owningDeviceType;

	private Device device;

	/**
	 * The default pattern starts at midnight on a fixed reference day in the JVM default zone,
	 * ends one day later (a 24-hour duration), and repeats every week on all seven days.
	 */
	public ProxyRepeatingPatternImpl()
	{
		setRepeatingPattern(new RepeatingPattern());
		Calendar cal = Calendar.getInstance();
		cal.set(2010, Calendar.JANUARY, 01, 0, 0, 0); // Jan 01 2010 at 00:00:00
		cal.set(Calendar.MILLISECOND, 0);
		repeatingPattern.setInitialStartDate(cal.getTime());

		cal.add(Calendar.DAY_OF_YEAR, 1); // diff is one day
		repeatingPattern.setInitialEndDate(cal.getTime());

		repeatingPattern.setFrequency(ScheduleFrequency.WEEKLY);
		repeatingPattern.setInterval(1);

		List<Integer> dayList = new ArrayList<Integer>();
		dayList.add(Integer.valueOf(java.util.Calendar.SUNDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.MONDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.TUESDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.WEDNESDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.THURSDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.FRIDAY));
		dayList.add(Integer.valueOf(java.util.Calendar.SATURDAY));
		repeatingPattern.setDayList(dayList);
	}

	public ProxyRepeatingPatternImpl(RepeatingPattern rp)
	{
		setRepeatingPattern(rp);
		retrieveInternalState();
	}

	/**
	 * The device is set before retrieveInternalState so that the start time is read in the device
	 * owner's time zone; a null device throws at getExternalKey.
	 */
	public ProxyRepeatingPatternImpl(RepeatingPattern rp, Device device)
	{
		setRepeatingPattern(rp);
		setDevice(device);
		setOwningDevice(device.getExternalKey());
		setOwningDeviceType(device.getType().toString());
		retrieveInternalState();
	}

	public boolean isNew()
	{
		// An id of zero counts as not yet stored.
		return getRepeatingPattern().getId() == 0;
	}

	public RepeatingPattern buildRepeatingPattern()
	{
		Device owner = getDevice();
		if (owner == null) throw new AlarmPointBadModelObjectException("Cannot build Schedule that has no owner.");

		getRepeatingPattern().setTimeZone(owner.getOwnerOrgTimeZone().getTimeZone());

		TimeZone objectTimeZone = owner.getOwnerOrgTimeZone().getTimeZone();

		RepeatingPattern rp = getRepeatingPattern();

		setDayListToObject(rp);

		// The returned calendar is the base that the duration is added to, so the start must be
		// set before the duration.
		Calendar initialStartDate = setStartDateToObject(rp, objectTimeZone);
		setDurationToObject(rp, initialStartDate);
		setRecurrenceEndToObject(rp);
		setRepeatingPattern(rp);
		return getRepeatingPattern();
	}

	protected void setDayListToObject(RepeatingPattern rp)
	{
		try
		{
			// The day pattern is a comma-separated list of weekday names; any parse failure is
			// reported against day_pattern.
			List<Integer> dayList = ScheduleImplUtil.getJavaCalendarIntegerListFromWeekDayNames(getDayPattern(), ",");
			rp.setDayList(dayList);
		}
		catch (Exception ex)
		{
			throwProxyFieldException(ProxyRepeatingPatternImpl.DAY_LIST_FIELD, getDayPattern(), ex.getMessage());
		}
	}

	protected void setDurationToObject(RepeatingPattern rp)
	{
		try
		{
			// This overload measures the duration from the current time, not from the initial
			// start.
			Calendar initialEndDate = Calendar.getInstance();
			long durationInMillis = ScheduleImplUtil.parseHourMinute(getDuration());
			initialEndDate.add(Calendar.MILLISECOND, (int) durationInMillis);
			rp.setInitialEndDate(initialEndDate.getTime());
		}
		catch (Exception ex)
		{
			throwProxyFieldException(ProxyRepeatingPatternImpl.DURATION_FIELD, getDuration(), ex.getMessage());
		}
	}

	/**
	 * Validates the formats, then splits them into five integers: for example "…/07/…" with
	 * "09:30" sets month index 6, hour 9 and minute 30.
	 */
	protected Calendar setDateTime(Calendar cal, String date, String time)
	{
		if (!date.matches("[0-9]{4}/[0-9]{2}/[0-9]{2}")) throw new AlarmPointInvalidyyyyMMddException(
				"Cannot parse date: " + date);

		// The patterns allow values such as 99, so hour and minute are range-checked separately
		// below; the month and day are not range-checked.
		if (!time.matches("[0-9]{2}:[0-9]{2}")) throw new AlarmPointInvalidHHmmException("Cannot parse time: " + time);

		List<Integer> dateTime = new ArrayList<Integer>();

		for (String dateToken : date.split("/"))
			dateTime.add(Integer.parseInt(dateToken));

		for (String timeToken : time.split(":"))
			dateTime.add(Integer.parseInt(timeToken));

		Integer year = dateTime.get(0);
		Integer month = dateTime.get(1);
		Integer day = dateTime.get(2);
		Integer hour = dateTime.get(3);
		Integer minute = dateTime.get(4);

		if (hour > 23)
			throw new AlarmPointInvalidHHmmException("The hour of the starting time must be a number between 0 and 23");
		if (minute > 59)
			throw new AlarmPointInvalidHHmmException("The minute of the starting time must be a number between 0 and 59");

		// Calendar.MONTH goes from [0, 11] not like traditional date notation.
		// Need to decrement when using Calendar.MONTH
		cal.set(year.intValue(), month.intValue() - 1, day.intValue(), hour.intValue(), minute.intValue(), 0);
		return cal;
	}

	protected void retrieveInternalState()
	{
		Date startDate = getRepeatingPattern().getInitialStartDate();
		Calendar startCal;
		if (getDevice() != null)
		{
			// With a device, both the calendar and the shared formatter use its owner's zone;
			// without one, the calendar uses the JVM default zone.
			startCal = Calendar.getInstance(getDevice().getOwnerOrgTimeZone().getTimeZone());
			formatter.setTimeZone(getDevice().getOwnerOrgTimeZone().getTimeZone());
		}
		else
			startCal = Calendar.getInstance();

		startCal.setTime(startDate);

		formatter.applyPattern("HH:mm");
		setStartTime(formatter.format(startCal.getTime()));

		RepeatingPattern rp = getRepeatingPattern();
		setDuration(rp.getInitialDurationAsHoursMinutes());

		StringBuilder dayPattern = new StringBuilder();
		List<Integer> dayList = rp.getDayList();
		// The names are joined with a comma between entries and none after the last, so three days
		// give three names separated by two commas.
		int lastIndex = dayList.size() - 1;
		for (int i = 0; i < dayList.size(); i++)
		{
			dayPattern.append(ScheduleImplUtil.getWeekDayName(dayList.get(i).intValue()));
			if (i < lastIndex) dayPattern.append(",");
		}
		setDayPattern(dayPattern.toString());
	}

	/**
	 * Always throws, so callers never continue past a call to it.
	 */
	@Override
	protected void throwProxyFieldException(String fieldName, String fieldValue, String message)
	{
		// The field name and value are passed through static setters on the factory before the
		// event is requested.
		SynchronizerAuditEventFactory.setFieldName(fieldName);
		SynchronizerAuditEventFactory.setFieldValue(fieldValue);

		SynchronizerAuditEvent fieldErrorEvent = SynchronizerAuditEventFactory.getAuditEvent(
				AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE,
				AlarmPointSyncStatusType.FAILURE);
		fieldErrorEvent.setAuditMessage(message);

		throw new AlarmPointProxyException(fieldErrorEvent);
	}

	public String getDayPattern()
	{
		return dayPattern;
	}

	public void setDayPattern(String dayPattern)
	{
		this.dayPattern = dayPattern;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		// Trims any leading or trailing whitespace in the String
		this.duration = duration.trim();
	}

	public ScheduleFrequency getFrequency()
	{
		return getRepeatingPattern().getFrequency();
	}

	public void setFrequency(ScheduleFrequency frequency)
	{
		getRepeatingPattern().setFrequency(frequency);
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		// Trim leading and trailing whitespace in a string
		this.startTime = startTime.trim();
	}

	public String getExternalKey()
	{
		return getRepeatingPattern().getExternalKey();
	}

	public void setExternalKey(String externalKey)
	{
		getRepeatingPattern().setExternalKey(externalKey);
	}

	public Timestamp getLastSyncDate()
	{
		return getRepeatingPattern().getLastSyncDate();
	}

	public void setLastSyncDate(Timestamp lastSyncDate)
	{
		getRepeatingPattern().setLastSyncDate(lastSyncDate);
	}

	public boolean isExternallyOwned()
	{
		return getRepeatingPattern().isExternallyOwned();
	}

	public void setExternallyOwned(boolean externallyOwned)
	{
		getRepeatingPattern().setExternallyOwned(externallyOwned);
	}

	public String getName()
	{
		return getRepeatingPattern().getDescription();
	}

	public void setName(String name)
	{
		getRepeatingPattern().setDescription(name);
	}

	@Override
	public long getId()
	{
		return repeatingPattern.getId();
	}

	protected Calendar setStartDateToObject(RepeatingPattern rp, TimeZone objectTimeZone)
	{
		try
		{
			// Only the time comes from the proxy; the date is always the fixed reference day,
			// formatted and re-parsed in the object's zone.
			Calendar initialStartDate = Calendar.getInstance(objectTimeZone);

			Calendar epoch = Calendar.getInstance(objectTimeZone);
			epoch.set(2010, Calendar.JANUARY, 01, 0, 0, 0); // Jan 01 2010 at 00:00:00
			epoch.set(Calendar.MILLISECOND, 0);

			formatter.applyPattern("yyyy/MM/dd");
			String startDate = formatter.format(epoch.getTime()).trim();

			initialStartDate = setDateTime(initialStartDate, startDate, getStartTime());
			rp.setInitialStartDate(initialStartDate.getTime());

			return initialStartDate;
		}
		catch (Exception ex)
		{
			// Any other exception reaches return null; the following setDurationToObject call then
			// fails on clone and the error is reported under the duration field.
			if (ex instanceof AlarmPointInvalidyyyyMMddException)
				throwProxyFieldException(START_DATE_FIELD, "Start Date", ex.getMessage());
			else if (ex instanceof AlarmPointInvalidHHmmException)
				throwProxyFieldException(START_TIME_FIELD, getStartTime(), ex.getMessage());
			return null;
		}
	}

	protected void setDurationToObject(RepeatingPattern rp, Calendar initialStartDate)
	{
		try
		{
			// The clone keeps the start calendar unchanged while the end is computed; the cast
			// limits the duration to what fits in an int of milliseconds.
			Calendar initialEndDate = (Calendar) initialStartDate.clone();
			long durationInMillis = ScheduleImplUtil.parseHourMinute(getDuration());// results in milliseconds
			initialEndDate.add(Calendar.MILLISECOND, (int) durationInMillis);
			rp.setInitialEndDate(initialEndDate.getTime());
		}
		catch (Exception ex)
		{
			throwProxyFieldException(DURATION_FIELD, getDuration(), ex.getMessage());
		}
	}

	protected void setRecurrenceEndToObject(RepeatingPattern rp)
	{
		// Clearing both count and until leaves the pattern with no recurrence end.
		rp.setCount(null);
		rp.setUntil(null);
	}

	public boolean isExcludeHolidays()
	{
		return getRepeatingPattern().isExcludeHolidays();
	}

	public void setExcludeHolidays(boolean excludeHolidays)
	{
		getRepeatingPattern().setExcludeHolidays(excludeHolidays);
	}

	public String getOwningDeviceType()
	{
		return owningDeviceType;
	}

	public void setOwningDeviceType(String owningDeviceType)
	{
		try
		{
			// valueOf accepts only an exact enum constant name; the field is assigned only when it
			// matches, and a null argument is also caught and reported.
			DeviceType.valueOf(owningDeviceType);
			this.owningDeviceType = owningDeviceType;
		}
		catch (Exception ex)
		{
			throwProxyFieldException(OWNING_DEVICE_TYPE, owningDeviceType,
					"The Device Type entered does not match any of the avaliable Device Types");
		}

	}

	public String getOwningDevice()
	{
		return owningDevice;
	}

	public void setOwningDevice(String owningDevice)
	{
		this.owningDevice = owningDevice;
	}

	public RepeatingPattern getRepeatingPattern()
	{
		return repeatingPattern;
	}

	public void setRepeatingPattern(RepeatingPattern repeatingPattern)
	{
		this.repeatingPattern = repeatingPattern;
	}

	public Device getDevice()
	{
		return device;
	}

	public void setDevice(Device device)
	{
		this.device = device;
	}

}
