/*
 * Protocol provider for Apple push delivery that turns a device into the key-value content of a
 * notification. For an ApplePushDevice it collects the owner's active alert count from the event
 * context's reporting service, plus the device's sound and account settings. Any other device type
 * is logged and rejected with an exception. There is no protocol data to check.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationPriority;

import java.util.HashMap;
import java.util.Map;

public class ApplePushServiceProvider extends ProtocolServiceProviderImpl {
    private static final long serialVersionUID = -2278442849637967796L;

    @Override
    protected void checkProtocolData() {
        // no-op
    }

    /**
     * Sets the protocol category to APPLEPUSH at construction.
     */
    public ApplePushServiceProvider() {
        setProtocolCategory(MessageProtocol.APPLEPUSH);
    }

    @Override
    public Map<String, String> generateNotificationContent(Device d, NotificationEventContext context) {

        // A HashMap is used because it accepts the null values that unset sound fields or a
        // missing account id produce below.
        Map<String, String> result = new HashMap<String, String>();

        if (d instanceof ApplePushDevice) {
            // The count is taken for the device's owner, not for the device itself, and is stored
            // as a decimal string, e.g. 3 becomes "3".
            long activeEventCount = context.getAlertReportingService().getPersonActiveAlertCount(d.getOwner(), false);
            result.put("personActiveAlerts", Long.toString(activeEventCount));
            result.put("alertSound", ((ApplePushDevice) d).getAlertSound());
            
            Status soundStatus = ((ApplePushDevice) d).getSoundStatus();
            result.put("soundStatus", soundStatus==null?null:soundStatus.getFormattedName());
            
            NotificationPriority soundThreshold = ((ApplePushDevice) d).getSoundThreshold();
            result.put("soundThreshold", soundThreshold==null?null:soundThreshold.getFormattedName());
            
            String accountId = ((ApplePushDevice) d).getAccountId();
            result.put("accountId", accountId);
            
            return result;
        }
        else {
            // The same message key and arguments produce both the log entry and the exception
            // text.
            logError(LogMessages.INVALID_DEVICE_TYPE, d.getType(), this.getName(), this.getProtocolCategory());
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEVICE_TYPE, d.getType(), this.getName(), this.getProtocolCategory()));
        }
    }
}
