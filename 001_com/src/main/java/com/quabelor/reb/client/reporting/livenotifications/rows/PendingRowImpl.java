package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

/**
 * Row for pending notifications. It holds only the elapsed time, in seconds, on top of the common
 * row fields.
 */
public class PendingRowImpl extends RowImpl implements LiveNotificationsReportDTO.PendingRow {

    private static final long serialVersionUID = 1L;
    private long elapsedTime;

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
