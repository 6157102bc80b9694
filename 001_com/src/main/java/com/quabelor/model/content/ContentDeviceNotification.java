/*
 * Notification contract that adds the id of a user service provider.
 */
package com.quabelor.model.content;

public interface ContentDeviceNotification extends ContentNotification
{

    long getUserServiceProviderId();
}
