/*
 * Mutable holder for an event's initiator (first name, last name and target name), its creation
 * time and two durations. It is filled and read through plain setters and getters, with no
 * validation or conversion.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.util.Date;

public class EventDeliveryDetailsAuditData {

    private String initiatorFirstName;
    private String initiatorLastName;
    private String initiatorTargetName;
    /**
     * The Date is stored and returned as the same mutable instance, so a caller that changes it
     * changes this record too.
     */
    private Date creationTime;
    /**
     * This duration is kept as text, while advanceMessagingDuration is a nullable Long; neither is
     * parsed or converted here.
     */
    private String rebDuration;
    private Long advanceMessagingDuration;
    
    public String getInitiatorFirstName() {
        return initiatorFirstName;
    }
    public void setInitiatorFirstName(String initiatorFirstName) {
        this.initiatorFirstName = initiatorFirstName;
    }
    public String getInitiatorLastName() {
        return initiatorLastName;
    }
    public void setInitiatorLastName(String initiatorLastName) {
        this.initiatorLastName = initiatorLastName;
    }
    public String getInitiatorTargetName() {
        return initiatorTargetName;
    }
    public void setInitiatorTargetName(String initiatorTargetName) {
        this.initiatorTargetName = initiatorTargetName;
    }
    public Date getCreationTime() {
        return creationTime;
    }
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    public String getRebDuration() {
        return rebDuration;
    }
    public void setRebDuration(String rebDuration) {
        this.rebDuration = rebDuration;
    }
    public Long getAdvanceMessagingDuration() {
        return advanceMessagingDuration;
    }
    public void setAdvanceMessagingDuration(Long advanceMessagingDuration) {
        this.advanceMessagingDuration = advanceMessagingDuration;
    }
    
}
