/*
 * Base for event DTOs, holding an event's numeric id and its UUID wrapped in GwtFriendlyUuid. The
 * id defaults to 0 and the UUID to null, and neither is validated.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

public class EventBaseDTO implements Serializable {
	private static final long serialVersionUID = 7920870672218041490L;

	private long eventId;
	private GwtFriendlyUuid eventUuid;
	
	public long getEventId() {
		return eventId;
	}
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	public GwtFriendlyUuid getEventUuid() {
		return eventUuid;
	}
	public void setEventUuid(GwtFriendlyUuid eventUuid) {
		this.eventUuid = eventUuid;
	}
}
