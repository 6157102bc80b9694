/*
 * Declares what a device timeframe adds to Timeframe: the device it belongs to, a holiday flag and
 * holiday end lookup, a per-week view, a web-updated value and a JDOM 1 document form.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.Device;

import java.util.Date;

/**
 * Interface definition of device timeframes: when a device may be notified.
 */
public interface DeviceTimeframe extends Timeframe {

    public DeviceTimeframe getScheduleForWeekOf(Date threshold);

    public Date getEndOfHoliday(Date target);

    public Device getDevice();

    public void setDevice(Device device);

    public TimeframeHolidayFlag getTimeframeHolidayFlag();

    public void setTimeframeHolidayFlag(TimeframeHolidayFlag holidayFlag);

    public Long getWebUpdated();

    public void setWebUpdated(Long webUpdated);

    public org.jdom.Document toDocument();
}
