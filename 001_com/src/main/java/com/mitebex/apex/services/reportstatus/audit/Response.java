package com.mitebex.apex.services.reportstatus.audit;

/**
 * A response ties a recipient's reply on a device to its event and notification.
 */
public class Response {

    private String deviceName;

    /**
     * Exposed to scripts as response.response and, through an annotation, as
     * annotation.response.response.
     */
    private String response;

    private Event event;

    private RecipientReference recipient;

    private Notification notification;

    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @return the notification
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * @return the event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * @return the recipient
     */
    public RecipientReference getRecipient() {
        return recipient;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @param notification the notification to set
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @param recipient the recipient to set
     */
    public void setRecipient(RecipientReference recipient) {
        this.recipient = recipient;
    }

}
