/*
 * Serializable set of criteria for selecting alerts: an active-only flag, a date range, a
 * device-validation flag, an oldest alert id and an end date for inactive alerts. The class only
 * stores these values, and no field constrains another.
 */
package com.quabelor.reb.client.alerts;

import com.quabelor.reb.client.reporting.ReportDateRange;

import java.io.Serializable;
import java.util.Date;

public class AlertsFilter implements Serializable
{
    private static final long serialVersionUID = 1L;
    private boolean             activeAlertsOnly = false;
    private ReportDateRange     dateRange;
    private boolean             includeDeviceValidation = false;
    private Long                oldestAlertId;
    private Date                inactiveAlertsEndDate;

    /**
     * Sets dateRange to ReportDateRange.allDates(), so a new filter starts with a range rather
     * than null; both flags start false, while oldestAlertId and inactiveAlertsEndDate start null.
     */
    public AlertsFilter()
    {
        dateRange = ReportDateRange.allDates();
    }

    public boolean isActiveAlertsOnly()
    {
        return activeAlertsOnly;
    }

    public void setActiveAlertsOnly(boolean activeAlertsOnly)
    {
        this.activeAlertsOnly = activeAlertsOnly;
    }

    public ReportDateRange getDateRange()
    {
        return dateRange;
    }

    /**
     * Accepts null; nothing here restores the allDates default afterwards.
     */
    public void setDateRange(ReportDateRange dateRange)
    {
        this.dateRange = dateRange;
    }

    public boolean isIncludeDeviceValidation()
    {
        return includeDeviceValidation;
    }

    public void setIncludeDeviceValidation(boolean includeDeviceValidation)
    {
        this.includeDeviceValidation = includeDeviceValidation;
    }

    public Long getOldestAlertId()
    {
        return oldestAlertId;
    }

    public void setOldestAlertId(Long oldestAlertId)
    {
        this.oldestAlertId = oldestAlertId;
    }

    public Date getInactiveAlertsEndDate()
    {
        return inactiveAlertsEndDate;
    }

    public void setInactiveAlertsEndDate(Date inactiveAlertsEndDate)
    {
        this.inactiveAlertsEndDate = inactiveAlertsEndDate;
    }
}
