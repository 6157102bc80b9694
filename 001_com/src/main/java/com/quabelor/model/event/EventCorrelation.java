/*
 * Serializable bean that records one correlation filter action tied to an event: the root event
 * UUID, the filter's UUID and name, the event itself, the owning org and the moment of the action.
 * Fields are filled one at a time through setters, and no constructor or check ties them together.
 * Unlike EventSuppression, it does not override equals or hashCode, so it uses whatever its base
 * class provides.
 */
package com.quabelor.model.event;

import com.mitebex.apex.model.event.Event;
import com.quabelor.reb.helper.AbstractModelWithRealUUID;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Holds information about a correlation filter action that caused an event.
 */
public class EventCorrelation extends AbstractModelWithRealUUID implements Serializable
{

	private static final long	serialVersionUID	= 7734148165914502144L;
	private UUID				rootEventUuid;
	private UUID				correlationFilterUuid;
	private String				filterName;
	/**
	 * Holds the whole Event object rather than only its UUID, so serializing this record also
	 * serializes the event.
	 */
	private Event				event;
	/**
	 * The org is kept both as a numeric id and as a UUID; nothing here keeps the two consistent.
	 */
	private long				orgId;
	private UUID				orgUuid;
	/**
	 * Date is mutable and setAt stores the caller's instance as is, so later changes to that Date
	 * show up here.
	 */
	private Date				at;

	public UUID getRootEventUuid()
	{
		return rootEventUuid;
	}

	public void setRootEventUuid(UUID rootEventUuid)
	{
		this.rootEventUuid = rootEventUuid;
	}

	public UUID getCorrelationFilterUuid()
	{
		return correlationFilterUuid;
	}

	public void setCorrelationFilterUuid(UUID correlationFilterUuid)
	{
		this.correlationFilterUuid = correlationFilterUuid;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public void setFilterName(String filterName)
	{
		this.filterName = filterName;
	}

	public Event getEvent()
	{
		return event;
	}

	public void setEvent(Event event)
	{
		this.event = event;
	}

	public long getOrgId()
	{
		return orgId;
	}

	public void setOrgId(long orgId)
	{
		this.orgId = orgId;
	}

	public UUID getOrgUuid()
	{
		return orgUuid;
	}

	public void setOrgUuid(UUID orgUuid)
	{
		this.orgUuid = orgUuid;
	}

	public Date getAt()
	{
		return at;
	}

	public void setAt(Date at)
	{
		this.at = at;
	}
}
