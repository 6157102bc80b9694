package com.mitebex.apex.model.b2c;

import com.google.common.collect.ImmutableMap;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.foundation.type.NameValuePair;
import com.mitebex.foundation.utility.URLUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CnsCallbackUrlBuilder {

	/**
	 * this map is to determine the mode of the callback
	 */
	static final Map<NotificationCallbackItem.TYPE, String> TYPE_TO_MODE = ImmutableMap.of(
			NotificationCallbackItem.TYPE.DELIVERYSTATUS, "modedeliverystatus", 
			NotificationCallbackItem.TYPE.RESPONSE, "moderesponse", 
			NotificationCallbackItem.TYPE.STATUS, "modestatus" );

	/**
	 * Appends the notification and node ids to the callback URL, plus a mode
	 * for delivery status, response and status callbacks
	 */
	public static NotificationCallbackItem buildCallbackUrl(long notificationId, long nodeId,
			NotificationCallbackItem callback) {
		// Both ids are added first, so for notification 42 on node 7 a status callback becomes url
		// plus notificationId=42, nodeId=7, mode=modestatus.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new NameValuePair("notificationId", Long.toString(notificationId)));
		parameters.add(new NameValuePair("nodeId", Long.toString(nodeId)));

		// A null type throws here before anything is appended.
		switch (callback.getType()) {
		case DELIVERYSTATUS:
		case RESPONSE:
		case STATUS:
			parameters.add(new NameValuePair("mode", TYPE_TO_MODE.get(callback.getType())));
			// The passed callback is changed in place and also returned, so callers holding it see
			// the new URL.
			callback.setUrl( URLUtility.appendURLParameters(callback.getUrl(), parameters));
			break;
		default:
			break;
		}
		return callback;
	}

}
