package com.mitebex.apex.dao;

import java.util.Date;
import java.util.List;

public interface SimpleResponseDAO {

	/**
	 * Returns the next response choices for the given phone number.
	 * @param phone
	 * @param notificationId
	 * @param orgId 
	 * @param choices
	 * @return the response choices
	 */
	public List<String> getNextResponseChoicesForNumber(String phone, long notificationId, long orgId,  List<String> choices);
	
	/**
	 * returns the choices being sent for the given notification
	 * @param notificationId
	 * @return the response choices
	 */
	public List<String> getResponseChoicesForNotification(long notificationId);
	
	/**
	 * Returns the Response that a button means for a given message. Used to map 
	 * Response ID that comes back from iPhone for to a human-readable format
	 * @param id
	 * @param notificationId
	 * @return the response text
	 */
	public String getResponseForSimpleResponseChoice(Integer id, long notificationId);
	
	/**
	 * Reverse for getResponseForSimpleResponseChoice. Get the notification ID for the
	 * last time you sent this phone an outbound message with this response choice
	 * @param string the phone number
	 * @param integer the response choice
	 * @return the notification ID
	 */
	public long getNotificationIdForResponse(String string, Integer integer);
	
	
	/**
	 * The new choices come first and the old choices last. Both are List<String>, so swapping them
	 * still compiles.
	 */
	public void updateResponseChoices(List<String> new_choices,  String to_address, long notificationId, long userId, List<String> old_choices);

	public void clearExpiredResponseChoices(Date olderThan);
	
	/**
	 * Retrieves the latest alert received by the device or recipient
	 * @param cellphone
	 * @return the notification ID
	 */
	public long getLatestNotificationIdByPhoneNumber(String cellphone);
}
