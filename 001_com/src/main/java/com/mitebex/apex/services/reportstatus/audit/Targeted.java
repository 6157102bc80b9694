package com.mitebex.apex.services.reportstatus.audit;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipient list starts empty rather than null.
 */
public class Targeted {

    private Event event;

    private List<TargetedRecipientReference> recipients;

    /**
     * Set separately from recipients; nothing keeps it equal to the list size.
     */
    private int totalRecipients;

    private String triggerType;

    public Targeted() {
        recipients = new ArrayList<TargetedRecipientReference>();
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @return the recipients
     */
    public List<TargetedRecipientReference> getRecipients() {
        return recipients;
    }

    /**
     * @return the totalRecipients
     */
    public int getTotalRecipients() {
        return totalRecipients;
    }

    /**
     * @return the triggerType
     */
    public String getTriggerType() {
        return triggerType;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @param recipients the recipients to set
     */
    public void setRecipients(List<TargetedRecipientReference> recipients) {
        // The given list is stored as is, not copied.
        this.recipients = recipients;
    }

    /**
     * @param totalRecipients the totalRecipients to set
     */
    public void setTotalRecipients(int totalRecipients) {
        this.totalRecipients = totalRecipients;
    }

    /**
     * @param triggerType the triggerType to set
     */
    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

}
