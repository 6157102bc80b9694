package com.mitebex.apex.services.node;

import java.util.Date;
import java.util.List;

/**
 * Simple service to do operations with simple response choices
 */
public interface SimpleResponseService {
    /**
     * Returns list of responses
     * @param phoneNumber - the phone number
     * @param tenantOrgId - the tenant ID
     * @param notificationId - the notification ID or conditionId
     * @param responseChoices - list of response choices
     * @return list of responses
     */
    List<String> getNextResponseChoicesForNumber(String phoneNumber, long tenantOrgId, long notificationId, List<String> responseChoices);

    /**
     * Returns list of responses
     * @param notificationId - the notification ID
     * @return list of responses
     */
    List<String> getResponseChoicesForNotification(long notificationId);
    
    /**
     * Returns one item of the list of responses
     * @param response - choice#-one of: 1 - numOfReponses
     * @param notificationId - the notification ID
     * @return the response
     */
    String getResponseForSimpleResponseChoice(Integer response, long notificationId);
    /**
     * get the notification ID for the response
     * @param phoneNumber - the phone number
     * @param responseNumber - the response
     * @return the notification or condition ID
     */
    long getNotificationIdForResponse(final String phoneNumber, Integer responseNumber);

    /**
     * Opportunistic clean-up call to this service
     * @param hoursToExpiry - the expiry cut-off time
     */
    void clearExpiredResponseChoices(final Date hoursToExpiry);

    /**
     * Whether simple response is enabled
     * @return true if it is enabled
     */
    boolean isSimpleResponseEnabled();

    /**
     * The time in milliseconds for expiration
     * @return milliseconds for expiration
     */
    long getExpiryPeriodInMillis();

    /**
     * Get latest notification id for an recipient
     * @param tn - the recipients phone number
     * @return the notificaiton ID
     */
	long getLatestNotificationIdByPhoneNumber(String tn);
}
