package com.mitebex.apex.services.timing;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.Notification;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class TimingLog implements Comparable<TimingLog>  {

	private Long id;
	private String type;
	private Event event;
	private Date createDate;
	private Node node;
	private Long duration;
	private Notification notification;
	private Notification parent;

	public static TimingLog newEventInjected(Event event) {
		return new TimingLog(STRINGS[8], event, null, null, null, null);	
	}

	public static TimingLog newResolutionStarted(Event event, Node node) {
		return new TimingLog(STRINGS[14], event, node, null, null, null);	
	}

	public static TimingLog newNotificationResolved(Node node, Notification notification,
			Notification parent) {
		return new TimingLog(STRINGS[3], notification.getEvent(), node, null,
				notification, parent);
	}

	public static TimingLog newSuspendedDueToTimeframe(Node node,
			Notification notification, Long duration) {
		return new TimingLog(STRINGS[4], notification.getEvent(),
				node, duration, notification, null);
	}
	
	public static TimingLog newSuspendedDueToEscalation(Node node,
			Notification notification, Long duration) {
		Date startDate = new Date(System.currentTimeMillis() - duration);
		return new TimingLog(null, STRINGS[13], notification.getEvent(),
				startDate, node, duration, notification, null);
	}
	

	public static TimingLog newSuspendedDueToDeviceDelay(Node node,
			Notification notification, Long duration) {
		return new TimingLog(STRINGS[0], notification.getEvent(), node, duration, notification, null);
	}

	public static TimingLog newDeviceEngineQueued(Node node,
			Notification notification, Notification parent) {
		return new TimingLog(STRINGS[2], notification.getEvent(), node, null, notification, parent);
	}

	public static TimingLog newProtocolProviderBatchStarting(Node node,
			Notification notification) {
		return new TimingLog(STRINGS[6], notification.getEvent(), node, null, notification, null);
	}

	public static TimingLog newProtocolProviderDelivering(Node node,
			Notification notification) {
		return new TimingLog(STRINGS[7], notification.getEvent(), node, null, notification, null);
	}

	public static TimingLog newProtocolProviderDelivered(Node node,
			Notification notification) {
		return new TimingLog(STRINGS[1], notification.getEvent(), node, null, notification, null);
	}
	
	public static TimingLog newEventSuspended(Node node, Event event) {
		return new TimingLog(STRINGS[5], event, node, null, null, null);

	}

	public static TimingLog newEventResumed(Node node, Event event) {
		return new TimingLog(STRINGS[9], event, node, null, null, null);
	}

	public static TimingLog newEventClosed(Node node, Event event) {
		return new TimingLog(STRINGS[12], event, node, null, null, null);
	}

	
	/**
	 * Minimal Constructor.
	 */
	public TimingLog() {
	}

	/**
	 * Main Constructor.
	 */
	public TimingLog(final Long id, final String type, final Event event,
			final Date createDate, final Node node, final Long duration, Notification notification, Notification parent) {
		this.id = id;
		if (type == null) {
			throw new IllegalArgumentException(STRINGS[11]);
		}
		if (event == null) {
			throw new IllegalArgumentException(STRINGS[10]);
		}
		this.type = type;
		this.event = event;
		this.node = node;
		this.duration = duration;
		this.notification = notification;
		this.parent = parent;
		this.createDate = createDate;
	}

	/**
	 * Constructor that stamps the log with the current date.
	 */
	public TimingLog(final String type, final Event event, final Node node, final Long duration,
			Notification notification, Notification parent) {
		this(null, type, event, new Date(), node, duration, notification, parent);
	}

	/**
	 * Accessor method for id.
	 *
	 * @return the current value of id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Setter method for id.
	 *
	 * @param aId the new value for id
	 */
	public void setId(final Long aId) {
		this.id = aId;
	}

	/**
	 * Accessor method for type.
	 *
	 * @return the current value of type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter method for type.
	 *
	 * @param aType the new value for type
	 */
	public void setType(final String aType) {
		this.type = aType;
	}

	/**
	 * Accessor method for event.
	 *
	 * @return the current value of event
	 */
	public Event getEvent() {
		return event;
	}

	/**
	 * Setter method for event.
	 *
	 * @param aEvent the new value for event
	 */
	public void setEvent(final Event aEvent) {
		this.event = aEvent;
	}

	/**
	 * Accessor method for createDate.
	 *
	 * @return the current value of createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Setter method for createDate.
	 *
	 * @param aCreateDate the new value for createDate
	 */
	public void setCreateDate(final Date aCreateDate) {
		this.createDate = aCreateDate;
	}

	/**
	 * Accessor method for node.
	 *
	 * @return the current value of node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Setter method for node.
	 *
	 * @param aNode the new value for node
	 */
	public void setNode(final Node aNode) {
		this.node = aNode;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}
	
	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Notification getParent() {
		return parent;
	}

	public void setParent(Notification parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		final ToStringBuilder builder = new ToStringBuilder(this);
		builder.append(id).append(type).append(createDate);
		return builder.toString();
	}

	@Override
	public int compareTo(TimingLog o) {
		return id.compareTo(o.id);
	}
	
	private final static String[] STRINGS = { "", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "" };
}
