/*
 * Carries one alert as an inbox lists it, flattened into plain values: ids of the alert, its event
 * and root notification, event status and priority, sender and recipient names, communication
 * details, conference bridge and email text. Most members are plain accessors with no checks. Only
 * isApplication derives a value, from whether notification content is present. The properties map
 * starts empty and mutable, while actions starts null until set.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.foundation.type.Priority;
import com.quabelor.reb.client.system.SystemMessageType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An alert as a person's inbox lists it: the alert and its event, sender, recipient, communication, conference and the email prepared from it.
 */
public class InboxDTO implements Serializable {

    /**
     * Fixed, so serialized copies stay readable across builds for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 960909646733207776L;

    /**
     * The ids here are boxed Longs, so each can be null, unlike a primitive long that defaults to
     * 0.
     */
    private Long alertId;
    private Long eventId;
    private Long rootNtfnId;
    private EventStatus eventStatus;
    private String companyName;
    private String incidentId;
    private String domainName;
    /**
     * Primitive, so it reads false until set; its getter uses the get prefix, which JavaBeans
     * introspection also accepts for booleans.
     */
    private boolean hasAttachments;
    /**
     * The setter and getter pass the same mutable Date instance, so changing that Date afterwards
     * changes this object too.
     */
    private Date creationDate;
    private Priority priority;
    private String lastResponse;
    /**
     * Boxed, so it has three states: true, false, and null when never set.
     */
    private Boolean completed;
    private Long recipientId;
    private String senderTargetName;
    /**
     * Kept beside the sender's target name and personal names; nothing here chooses between them,
     * so whoever reads this object decides which one to show.
     */
    private String senderOverride;
    private String senderFirstName;
    private String senderLastName;
    private String recipientTargetName;
    private String recipientFirstName;
    private String recipientLastName;
    private Long presentationId;
    private NotificationType notificationType;
    private String commInitiator;
    private String commFirstName;
    private String commLastName;
    private String commSubject;
    /**
     * A null value marks an application alert for isApplication; any non-null value makes
     * isApplication return false.
     */
    private String ntfnContent;
    private SystemMessageType systemMessageType;
    /**
     * Starts null, not empty; setActions stores the caller's list itself, so later changes to that
     * list show through this object.
     */
    private List<Object> actions;
    /**
     * Boxed like the other ids; the bridge number and name beside it are free strings with no
     * format check.
     */
    private Long conferenceId;
    private String conferenceBridgeNumber;
    private String conferenceBridgeName;
    /**
     * The two template fields and the three resulting text fields are independent: nothing here
     * fills emailSubject, emailBody or plainTextBody from the templates, so callers set each one.
     */
    private String emailSubjectTemplate;
    private String emailBodyTemplate;
    private String emailSubject;
    private String emailBody;
    private String plainTextBody;
    /**
     * Created empty for each instance, so entries can be put through getProperties without a null
     * check; setProperties replaces the map and can replace it with null.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public Long getAlertId() {
        return alertId;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getRootNtfnId() {
        return rootNtfnId;
    }

    public void setRootNtfnId(Long rootNtfnId) {
        this.rootNtfnId = rootNtfnId;
    }

    public EventStatus getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean getHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public String getSenderTargetName() {
        return senderTargetName;
    }

    public void setSenderTargetName(String senderTargetName) {
        this.senderTargetName = senderTargetName;
    }

    public String getSenderOverride() {
        return senderOverride;
    }

    public void setSenderOverride(String senderOverride) {
        this.senderOverride = senderOverride;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public void setSenderFirstName(String senderFirstName) {
        this.senderFirstName = senderFirstName;
    }

    public String getSenderLastName() {
        return senderLastName;
    }

    public void setSenderLastName(String senderLastName) {
        this.senderLastName = senderLastName;
    }

    public String getRecipientTargetName() {
        return recipientTargetName;
    }

    public void setRecipientTargetName(String recipientTargetName) {
        this.recipientTargetName = recipientTargetName;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public void setRecipientFirstName(String recipientFirstName) {
        this.recipientFirstName = recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public void setRecipientLastName(String recipientLastName) {
        this.recipientLastName = recipientLastName;
    }

    public Long getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(Long presentationId) {
        this.presentationId = presentationId;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getCommInitiator() {
        return commInitiator;
    }

    public void setCommInitiator(String commInitiator) {
        this.commInitiator = commInitiator;
    }

    public String getCommFirstName() {
        return commFirstName;
    }

    public void setCommFirstName(String commFirstName) {
        this.commFirstName = commFirstName;
    }

    public String getCommLastName() {
        return commLastName;
    }

    public void setCommLastName(String commLastName) {
        this.commLastName = commLastName;
    }

    public String getCommSubject() {
        return commSubject;
    }

    public void setCommSubject(String commSubject) {
        this.commSubject = commSubject;
    }

    public String getNtfnContent() {
        return ntfnContent;
    }

    public void setNtfnContent(String ntfnContent) {
        this.ntfnContent = ntfnContent;
    }

    public SystemMessageType getSystemMessageType() {
        return systemMessageType;
    }

    public void setSystemMessageType(SystemMessageType systemMessageType) {
        this.systemMessageType = systemMessageType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller alter this object.
     */
    public List<Object> getActions() {
        return actions;
    }

    public void setActions(List<Object> actions) {
        this.actions = actions;
    }

    public Long getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(Long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceBridgeNumber() {
        return conferenceBridgeNumber;
    }

    public void setConferenceBridgeNumber(String conferenceBridgeNumber) {
        this.conferenceBridgeNumber = conferenceBridgeNumber;
    }

    public String getConferenceBridgeName() {
        return conferenceBridgeName;
    }

    public void setConferenceBridgeName(String conferenceBridgeName) {
        this.conferenceBridgeName = conferenceBridgeName;
    }

    public String getEmailSubjectTemplate() {
        return emailSubjectTemplate;
    }

    public void setEmailSubjectTemplate(String emailSubjectTemplate) {
        this.emailSubjectTemplate = emailSubjectTemplate;
    }

    public String getEmailBodyTemplate() {
        return emailBodyTemplate;
    }

    public void setEmailBodyTemplate(String emailBodyTemplate) {
        this.emailBodyTemplate = emailBodyTemplate;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getPlainTextBody() {
        return plainTextBody;
    }

    public void setPlainTextBody(String plainTextBody) {
        this.plainTextBody = plainTextBody;
    }

    /**
     * Returns the live map, so callers add entries through it directly.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * @return true for an alert of an application message, whose content is built from the application's email
     *         templates rather than stored with the notification
     */
    public boolean isApplication() {
        // Decided by content alone: an alert whose ntfnContent was never set, or was set to null,
        // counts as an application alert whatever its notificationType.
        return ntfnContent == null;
    }
}
