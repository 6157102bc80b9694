package com.mitebex.apex.services.reportstatus.audit;

import java.util.ArrayList;
import java.util.List;

/**
 * Both recipient lists start empty rather than null, so getFrom and getTo return a list unless a
 * setter stores null.
 */
public class Escalation {

    private List<RecipientReference> from;

    private GroupReference group;

    private Event event;

    private String escalationType;
    private String reason;
    private List<RecipientReference> to;


    /**
     * Escalation Constructor that initializes private members.
     */
    public Escalation() {
        from = new ArrayList<>();
        to = new ArrayList<>();
    }

    /**
     * @return the from
     */
    public List<RecipientReference> getFrom() {
        return from;
    }

    /**
     * @return the group
     */
    public GroupReference getGroup() {
        return group;
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @return the escalationType
     */
    public String getEscalationType() {
        return escalationType;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return the to
     */
    public List<RecipientReference> getTo() {
        return to;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @param reason the reason to set
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(GroupReference group) {
        this.group = group;
    }

    /**
     * @param escalationType the escalationType to set
     */
    public void setEscalationType(String escalationType) {
        this.escalationType = escalationType;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(List<RecipientReference> from) {
        // The given list is stored as is; later changes by the caller show up in this escalation.
        this.from = from;
    }

    /**
     * @param to the to to set
     */
    public void setTo(List<RecipientReference> to) {
        this.to = to;
    }


}
