/*
 * Adds delivery and response dates and the response text to the base row fields. Each stays null
 * until its setter runs, and only the response text has a setter in the interface.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;

public class RespondedRowImpl extends RowImpl implements LiveNotificationsReportDTO.RespondedRow {

    private static final long serialVersionUID = -2030783586802010541L;
    private Date deliveredTime;
    private Date responseTime;
    private String response;

    /**
     * Explicit no-argument constructor; with it present, adding another constructor still leaves a
     * no-argument one.
     */
    public RespondedRowImpl() {
    }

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

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public void setResponseTime(Date responseTime) {
        this.responseTime = responseTime;
    }

    @Override
    public void setResponse(String response) {
        this.response = response;
    }


}
