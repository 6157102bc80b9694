/*
 * A notification sort column that exposes the B2C notification attribute it corresponds to.
 */
package com.quabelor.reb.client.reporting.b2cnotifications;

import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationSortColumn;

public interface B2CNotificationSortColumn extends NotificationSortColumn {
    public B2CNotificationAttribute getNotificationAttribute();
}
