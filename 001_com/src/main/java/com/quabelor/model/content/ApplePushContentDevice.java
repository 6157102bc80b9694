/*
 * Read-only view of a content device that adds an account id, an alert sound, a sound status and a
 * sound threshold.
 */
package com.quabelor.model.content;

import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.notifications.NotificationPriority;

public interface ApplePushContentDevice extends ContentDevice
{

    String getAccountId();
    String getAlertSound();
    Status getSoundStatus();
    NotificationPriority getSoundThreshold();
}
