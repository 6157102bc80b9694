/*
 * Adds a failure date to the base row fields; it stays null until setFailedTime is called.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;

public class FailedRowImpl extends RowImpl implements LiveNotificationsReportDTO.FailedRow {

    private static final long serialVersionUID = -2582184540745034738L;
    private Date failedTime;

    @Override
    public Date getFailedTime() {
        return failedTime;
    }

    public void setFailedTime(Date failedTime) {
        this.failedTime = failedTime;
    }

}
