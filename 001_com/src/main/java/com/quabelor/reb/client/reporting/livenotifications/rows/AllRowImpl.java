/*
 * Holds every stage's data for one notification: delivery and response dates, response text and
 * failure date, on top of the base row fields. Each field is null until its setter runs, so a row
 * can have a failure date, a response, both or neither.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;

public class AllRowImpl extends RowImpl implements LiveNotificationsReportDTO.AllRow {

    private static final long serialVersionUID = -5748941384122556004L;
    /**
     * These fields are separate from the same-named fields in the other row classes; RowImpl holds
     * only the shared base fields.
     */
    private Date deliveredTime;
    private Date responseTime;
    private String response;
    private Date failedTime;

    @Override
    public Date getDeliveredTime() {
        return deliveredTime;
    }

    @Override
    public Date getResponseTime() {
        return responseTime;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public Date getFailedTime() {
        return failedTime;
    }

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public void setResponseTime(Date responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * Part of the RespondedRow contract, so callers holding only the interface can replace the
     * response text.
     */
    @Override
    public void setResponse(String response) {
        this.response = response;
    }

    public void setFailedTime(Date failedTime) {
        this.failedTime = failedTime;
    }
}
