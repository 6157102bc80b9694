/*
 * Holds the flat set of fields for one exported notification: incident, person and target names,
 * sender, status, creation, delivery and response dates, response text, subscription data and
 * tokens. All fields start null and are filled through setters. Company name is stored in this
 * class's own field, not in the base class's.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

import java.util.Date;

public class ExportRowImpl extends RowImpl implements LiveNotificationsReportDTO.ExportRow {

    private static final long serialVersionUID = -5748941384122556004L;
    private String incidentId;
    /**
     * Shadows RowImpl's private companyName; because both the getter and the setter are overridden
     * here, the base field stays null for export rows.
     */
    private String companyName;
    private String firstName;
    private String lastName;
    private String targetName;
    /**
     * Backs getCreationTime, while its setter is named setCreationDate.
     */
    private Date creationDate;
    private String sender;
    private String status;
    private Date deliveredTime;
    private Date respondedTime;
    private String response;
    private String subscriptionName;
    private String subscriptionDomain;
    private String tokens;

    @Override
    public Date getDeliveredTime() {
        return deliveredTime;
    }

    @Override
    public Date getRespondedTime() {
        return respondedTime;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public String getIncidentId() {
        return incidentId;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public Date getCreationTime() {
        return creationDate;
    }

    @Override
    public String getSender() {
        return sender;
    }

    @Override
    public String getSubscriptionName() {
        return subscriptionName;
    }

    @Override
    public String getSubscriptionDomain() {
        return subscriptionDomain;
    }

    @Override
    public String getTokens() {
        return tokens;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    /**
     * Overrides the base setter, so a call through a RowImpl reference also writes this class's
     * field.
     */
    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    /**
     * Writes respondedTime, which getRespondedTime returns, even though the parameter is named
     * responseTime.
     */
    public void setRespondedTime(Date responseTime) {
        this.respondedTime = responseTime;
    }

    @Override
    public void setResponse(String response) {
        this.response = response;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public void setSubscriptionDomain(String subscriptionDomain) {
        this.subscriptionDomain = subscriptionDomain;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * Status is free text with no check on its value.
     */
    @Override
    public void setStatus(String status) {
        this.status = status;
    }
}
