/*
 * Combines the general notification contract with the dispatch view and adds the mutable side of a
 * live delivery attempt. Callers can set the routing fields that the dispatch view only reads:
 * device PIN, device id, device type, provider and priority. They can also record delivery
 * progress: state, sequence number, retry count, delivered and reply flags, last attempt and query
 * dates, error message and owner node. Content can be supplied as a whole commodity, as a field
 * map, or one variable at a time. createDispatchNotification turns this into the narrower view
 * handed to dispatch.
 */
package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.interpreter.invoqscript.Variable;

import java.util.Date;
import java.util.Map;

/**
 * Live notifications occur when there is a form of immediate delivery taking place.
 *
 * The root notification may have many actual "attempted deliveries" when a single notification to a user causes
 * multiple devices to be contacted.
 */
public interface LiveNotification extends Notification, DispatchLiveNotification {

  /**
   * Numeric encoding codes that are only retained as deprecated constants.
   */
  @Deprecated
  public final static int MESSAGE_ENCODING_7BIT = 1;

  @Deprecated
	public final static int MESSAGE_ENCODING_8BIT = 2;

  @Deprecated
	public final static int MESSAGE_ENCODING_UNICODE = 3;

	/**
	 * Links this delivery attempt to the SourceNotification it was created from.
	 */
	public SourceNotification getRoot();

	public void setRoot(SourceNotification sourceNotification);

	public void setDevicePIN(GlobalPIN pin);

	public void setDeviceId(Long id);

	public void setDevice2WayCapability(boolean isDevice2WayCapability);

	public void setState(LiveNotificationState state);

	public LiveNotificationState getState();

	public int getSequenceNumber();

	void setSequenceNumber(int seq);

	void setDeliveryProvider(ProtocolServiceProvider deliveryProvider);

	int getRetryAttempts();

	void setRetryAttempts(int forceRetryAttempts);

	boolean isDelivered();

	void setDelivered(boolean delivered);

	/**
	 * Declared to report invalid data by throwing AlarmPointInvalidDataException rather than by
	 * returning a flag.
	 */
	void checkData() throws AlarmPointInvalidDataException;

	void setDeviceType(DeviceType deviceType);

	Date getLastAttemptedDate();

	void setLastAttemptedDate(Date date);

	void setPriority(NotificationPriority priority);

	String getErrorMessage();

	void setErrorMessage(String message);

	boolean isReplyReceived();

	void setReplyReceived(boolean replyReceived);

	void setLastQueryDate(Date date);

	boolean hasNotificationQueriedStatus();

	Long getOwnerNodeId();

	void setOwnerNodeId(Long nodeId);

	/**
	 * Adds a single field from an interpreter Variable. setTransientContent, by contrast, replaces
	 * the whole field map at once.
	 */
	void putContentField(String key, Variable variable);

	void setContent(NotificationCommodity notificationCommodity);

	void setTransientContent(Map<String, CommodityField> contentFields);

	/**
	 * Returns the DispatchLiveNotification view. In that view, delivered segments and voicemail
	 * retry attempts are the only values that can be written.
	 */
	DispatchLiveNotification createDispatchNotification();
}
