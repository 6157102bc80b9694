/*
 * Maps a NotificationsReportDTO.ReportType filter value to its stored status through getDBStatus;
 * the value must be a ReportType.
 */
package com.quabelor.reb.client.event;

import com.quabelor.reb.client.reporting.NotificationsReportDTO;

public class ReportStatusDBValueGetterImpl implements DBValueGetter
{
    @Override
    public Object getDBValue(Object value)
    {
        return ((NotificationsReportDTO.ReportType) value).getDBStatus();
    }
}
