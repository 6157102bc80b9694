package com.mitebex.apex.services.reportstatus.audit;

/**
 * A notification ties one event and one recipient to a delivery status kept as free text.
 */
public class Notification {

    private Event event;

    private RecipientReference recipient;

    /**
     * Exposed to scripts as notification.deliveryStatus.
     */
    private String deliveryStatus;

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
     * @return the deliveryStatus
     */
    public String getDeliveryStatus() {
        return deliveryStatus;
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

    /**
     * @param deliveryStatus the deliveryStatus to set
     */
    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }


}
