/*
 * Builds message queue names and resolves a customer's instance. Notification queues are a fixed
 * prefix plus an instance name, and request queues are a fixed prefix plus the organization's
 * customer id. getInstance looks the customer up through the CustomerConfigClient.
 */
package com.mitebex.apex.component.notification.resolution;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;

import java.util.UUID;

public class ResolutionCommon {
    public static final String RABBITMQ_NOTIFICATION_QUEUE_NAME = "quabelor.resolution.queue.notification.";
    /**
     * Package-private, unlike the notification prefix, so code outside this package gets request
     * queue names only through getRequestQueue.
     */
    static final String REQUEST_QUEUE_PREFIX = "quabelor.resolution.queue.request.";
    /**
     * Must be set through setCustomerConfigClient before getInstance is called, or
     * getInstanceObject fails with a NullPointerException.
     */
    private CustomerConfigClient customerConfigClient;

    public String getNotificationQueueNameForInstance(String instance) {
        return RABBITMQ_NOTIFICATION_QUEUE_NAME + instance;
    }

    public String getRequestQueue(Organization org) {
        if (org == null) {
            throw new NullPointerException("org is null");
        }
        return REQUEST_QUEUE_PREFIX + org.getCustomerId();
    }

    public String getInstance(Organization org) {
        if (org == null) {
            throw new NullPointerException("org is null");
        }
        // A customer unknown to the configuration service ends in IllegalArgumentException, never
        // a null instance.
        return getInstanceObject(org.getCustomerId()).getInstance();
    }

    @VisibleForTesting
    XmCustomerInstance getInstanceObject(UUID customerId) {
        if (customerId == null) {
            throw new NullPointerException("customerId is null");
        }
        XmCustomerInstance instance = customerConfigClient.getCustomerInstance(null, customerId.toString());
        if (instance == null) {
            throw new IllegalArgumentException("Customer Configuration cannot find the customer with identifier: " + customerId);
        }
        return instance;
    }

    public void setCustomerConfigClient(CustomerConfigClient customerConfigClient) {
        this.customerConfigClient = customerConfigClient;
    }
}
