/*
 * Adds a delivery date to the base row fields; the date stays null until setDeliveredTime is
 * called.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;

public class DeliveredRowImpl extends RowImpl implements LiveNotificationsReportDTO.DeliveredRow {
    private static final long serialVersionUID = -6110291036264332902L;
    private Date deliveredTime;

    @Override
    public Date getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }
}
