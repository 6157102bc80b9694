package com.quabelor.reb.client.reporting.eventsreportfilter;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.Date;

/**
 * A saved search filter of the events report, owned by one person and optionally shared publicly.
 * The loading date is not stored with the filter: it is filled in from the person's filter usages.
 */
public class EventsReportFilter extends AbstractModelWithUuid
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private long personId;
	private boolean isPublic;
	private Date loadingDate;

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public long getPersonId()
	{
		return personId;
	}

	public void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	public Date getLoadingDate()
	{
		return loadingDate;
	}

	public void setLoadingDate(Date loadingDate)
	{
		this.loadingDate = loadingDate;
	}
}
