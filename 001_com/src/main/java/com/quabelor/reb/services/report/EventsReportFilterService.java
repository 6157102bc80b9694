/*
 * Declares the operations on saved events-report filters: listing a person's filters, the recently
 * loaded ones and the shared ones, paging and searching them, saving them with validation,
 * deleting one or many, changing their owner, recording when a person loads one, and storing and
 * reading the permission set of each filter.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilterPermission;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Set;

public interface EventsReportFilterService
{
	
	public List<EventsReportFilter> getAllFiltersByPersonId(long personId);

	public List<EventsReportFilter> getRecentlyLoadedFilters(Person person);

	public EventsReportFilter getSelectedFilter(GwtFriendlyUuid gwtFriendlyUuid);

	/**
	 * Returns the identifier under which the filter was stored; a filter that fails validation is
	 * rejected with ValidationException instead.
	 */
	public GwtFriendlyUuid saveOrUpdate(EventsReportFilter reportFilter) throws ValidationException;

	public boolean isFilterNameUnique(EventsReportFilter reportFilter);

	public void deleteFilter(GwtFriendlyUuid filterUuid);

	public void deleteFilters(List<GwtFriendlyUuid> filterIds);

	public void saveFilterPermissions(GwtFriendlyUuid gwtFriendlyUuid, Set<EventsReportFilterPermission> filterPermissions);

	public List<EventsReportFilterPermission> findPermissionByFilterId(GwtFriendlyUuid gwtFriendlyUuid);

	public List<EventsReportFilter> getSharedFilters(Person person, boolean publicOnly);

	public void updateLoadDate(GwtFriendlyUuid gwtFriendlyUuid, long personId);

	/**
	 * Declares a paged, sorted, searchable query over filters; startIndex and bufferSize choose
	 * the window and selectShared switches to shared filters.
	 */
	public BufferedResults<EventsReportFilter> getReportFilters(Person person, String column, String term, int startIndex, int bufferSize,
			boolean isAscending, boolean selectShared);

	/**
	 * Declares moving a list of filters to the person given by personId, with the previous owner's
	 * name passed alongside.
	 */
	public void changeOwnerForFilters(List<EventsReportFilter> filterList, Long personId, String previousOwnerName);

}
