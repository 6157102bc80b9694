package com.mitebex.apex.services.reportstatus.audit;

import java.util.List;
import java.util.Map;

/**
 * The event an audit belongs to, as shown to scripts under "event" (event.id, event.eventId,
 * event.status, ...).
 */
public class Event {

    /**
     * The event's UUID.
     */
    private String id;

    /**
     * The event's numeric id, as text.
     */
    private String eventId;

    private String status;

    /**
     * String formatted UTC date time of the event's creation.
     */
    private String created;

    private String priority;

    private List<String> targetedRecipients;

    private String initiator;

    private Map<String, Object> properties;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * @param eventId the eventId to set
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the created
     */
    public String getCreated() {
        return created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * @return the priority
     */
    public String getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * @return the targetedRecipients
     */
    public List<String> getTargetedRecipients() {
        return targetedRecipients;
    }

    /**
     * @param targetedRecipients the targetedRecipients to set
     */
    public void setTargetedRecipients(List<String> targetedRecipients) {
        this.targetedRecipients = targetedRecipients;
    }

    /**
     * @return the initiator
     */
    public String getInitiator() {
        return initiator;
    }

    /**
     * @param initiator the initiator to set
     */
    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    /**
     * @return the properties
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

}
