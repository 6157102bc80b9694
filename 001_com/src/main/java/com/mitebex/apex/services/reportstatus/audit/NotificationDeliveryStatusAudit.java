package com.mitebex.apex.services.reportstatus.audit;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class NotificationDeliveryStatusAudit extends Audit {

    private String deliveryStatusMessage;
    /**
     * Independent of the constructor argument; the finer status is kept only if set here.
     */
    private DeliveryStatusAuditType deliveryStatusType;
    private Notification notification;


    /**
     * Notification Constructor sets the AuditType.
     * @param deliveryStatusAuditType DeliveryStatusAuditType associated with the transaction.
     */
    public NotificationDeliveryStatusAudit(DeliveryStatusAuditType deliveryStatusAuditType) {
        // A null type yields a null AuditType, which Audit's @NonNull constructor rejects with a
        // NullPointerException.
        super((deliveryStatusAuditType == null) ? null : deliveryStatusAuditType.getAuditType());
    }

    @JsonIgnore
    @Override
    public Event getEvent() {
        return notification == null ? null : notification.getEvent();
    }

    /**
     * @return the deliveryStatusType
     */
    public DeliveryStatusAuditType getDeliveryStatusType() {
        return deliveryStatusType;
    }

    /**
     * @return the deliveryStatusMessage
     */
    public String getDeliveryStatusMessage() {
        return deliveryStatusMessage;
    }


    /**
     * @return the notification
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * @param deliveryStatusType the deliveryStatusType to set
     */
    public void setDeliveryStatusType(DeliveryStatusAuditType deliveryStatusType) {
        this.deliveryStatusType = deliveryStatusType;
    }

    /**
     * @param deliveryStatusMessage the deliveryStatusMessage to set
     */
    public void setDeliveryStatusMessage(String deliveryStatusMessage) {
        this.deliveryStatusMessage = deliveryStatusMessage;
    }

    /**
     * @param notification the notification to set
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /**
     * Leaves auditType null, unlike the typed constructor.
     */
    public NotificationDeliveryStatusAudit() {
    }

}
