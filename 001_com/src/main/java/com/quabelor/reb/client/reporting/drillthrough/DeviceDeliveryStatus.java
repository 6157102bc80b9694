/*
 * Lists device delivery states, each with a display label and a sort order. Four states take their
 * order from the matching PersonDeliveryStatus ordinal, so reordering that enum reorders these
 * too.
 */
package com.quabelor.reb.client.reporting.drillthrough;

public enum DeviceDeliveryStatus
{
    /**
     * The value -1 sorts invalid failures ahead of every ordinal-based state, because ordinals
     * start at 0.
     */
    FAILED_INVALID("Failed Invalid", -1),
    RESPONDED("Responded", PersonDeliveryStatus.RESPONDED.ordinal()),
    DELIVERED("Delivered", PersonDeliveryStatus.DELIVERED.ordinal()),
    PENDING("Pending", PersonDeliveryStatus.PENDING.ordinal()),
    FAILED("Failed", PersonDeliveryStatus.FAILED.ordinal());

    private String status;
    private int order;

    DeviceDeliveryStatus(String status, int order)
    {
        this.status = status;
        this.order = order;
    }

    public String getStatus()
    {
        return status;
    }

    public int getOrder()
    {
        return order;
    }
}
