/*
 * Records that a person loaded a given search filter and when, as a uuid-keyed model holding the
 * filter id, person id and loading date. The three-argument constructor sets all of them at once,
 * and the no-argument one leaves them null for the setters to fill.
 */
package com.quabelor.reb.client.reporting.eventsreportfilter;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.Date;

public class SearchFilterUsage extends AbstractModelWithUuid
{
	private static final long serialVersionUID = 1L;
	
	private GwtFriendlyUuid filterId;
	private Long personId;
	private Date loadingDate;

	public SearchFilterUsage()
	{
	}
	
	public SearchFilterUsage(GwtFriendlyUuid filterId, Long personId, Date loadingDate)
	{
		this.filterId = filterId;
		this.personId = personId;
		this.loadingDate = loadingDate;
	}
	public GwtFriendlyUuid getFilterId()
	{
		return filterId;
	}
	public void setFilterId(GwtFriendlyUuid filterId)
	{
		this.filterId = filterId;
	}
	public Long getPersonId()
	{
		return personId;
	}
	public void setPersonId(Long personId)
	{
		this.personId = personId;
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
