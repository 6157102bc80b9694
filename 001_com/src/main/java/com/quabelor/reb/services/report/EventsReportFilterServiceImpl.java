/*
 * Implements the filter service as a thin layer over two DAOs. Every filter call goes to the
 * filter DAO and the two permission calls go to the permission DAO, with arguments passed through
 * unchanged. The only logic is in saveOrUpdate, which validates, persists and then records a load
 * date for the saving person. Both DAOs are injected through setters and must be set before use,
 * since no method checks them for null and a missing one ends in NullPointerException.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilterPermission;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Set;

public class EventsReportFilterServiceImpl implements EventsReportFilterService
{
	/**
	 * Handles every filter read, write and delete, and also the load-date updates.
	 */
	private EventsReportFilterDAO eventsReportFilterDAO;
	/**
	 * Used only by saveFilterPermissions and findPermissionByFilterId.
	 */
	private EventsReportFilterPermissionDAO eventsReportFilterPermissionDAO;
	/**
	 * Created once per service instance and given this service, so validation can call back into
	 * it; it exists before either DAO setter has run.
	 */
	private final EventsReportFilterServerSideValidator validator = new EventsReportFilterServerSideValidator(this);

	public void setEventsReportFilterDAO(EventsReportFilterDAO eventsReportFilterDAO)
	{
		this.eventsReportFilterDAO = eventsReportFilterDAO;
	}
	
	public EventsReportFilterDAO getEventsReportFilterDAO()
	{
		return eventsReportFilterDAO;
	}
	
	@Override
	public EventsReportFilter getSelectedFilter(GwtFriendlyUuid filterId)
	{
		return eventsReportFilterDAO.getSelectedFilter(filterId);
	}
	
	public EventsReportFilterPermissionDAO getEventsReportFilterPermissionDAO()
	{
		return eventsReportFilterPermissionDAO;
	}
	
	public void setEventsReportFilterPermissionDAO(EventsReportFilterPermissionDAO eventsReportFilterPermissionDAO)
	{
		this.eventsReportFilterPermissionDAO = eventsReportFilterPermissionDAO;
	}
	
	/* (non-Javadoc)
	 * @see com.quabelor.reb.services.report.EventsReportFilterService#getAllFiltersByPersonId(long)
	 */
	@Override
	public List<EventsReportFilter> getAllFiltersByPersonId(long personId)
	{
		return eventsReportFilterDAO.getAllFiltersByPersonId(personId);
	}
	
	/* (non-Javadoc)
	 * @see com.quabelor.reb.services.report.EventsReportFilterService#saveOrUpdate(com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter)
	 */
	@Override
	public GwtFriendlyUuid saveOrUpdate(EventsReportFilter reportFilter) throws ValidationException
	{
		// Validation runs before anything is written, so a rejected filter leaves storage
		// untouched.
		ValidationResults results = validator.validateEventsReportFilter(reportFilter);
		// Any error aborts the save and hands the full results to the caller inside the exception.
		if (results.hasErrors())
			throw new ValidationException(results);
		// The DAO returns the filter's identifier, which may be newly assigned when the filter is
		// created.
		GwtFriendlyUuid friendlyUuid = eventsReportFilterDAO.saveOrUpdate(reportFilter);
		// Uses the returned identifier rather than one read from the filter, so a newly created
		// filter gets its load date under the identifier it was stored with; this runs only after
		// a successful save.
		updateLoadDate(friendlyUuid, reportFilter.getPersonId());
		return friendlyUuid;
	}

	/* (non-Javadoc)
	 * @see com.quabelor.reb.services.report.EventsReportFilterService#isFilterNameUnique(com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter)
	 */
	@Override
	public boolean isFilterNameUnique(EventsReportFilter reportFilter)
	{
		return eventsReportFilterDAO.isFilterNameUnique(reportFilter);
	}

	@Override
	public void deleteFilter(GwtFriendlyUuid filterUuid)
	{
		eventsReportFilterDAO.deleteFilter(filterUuid);
	}

	/* (non-Javadoc)
	 * @see com.quabelor.reb.services.report.EventsReportFilterService#deleteFilters(java.util.List)
	 */
	@Override
	public void deleteFilters(List<GwtFriendlyUuid> filterIds)
	{
		eventsReportFilterDAO.deleteFilters(filterIds);		
	}

	@Override
	public void saveFilterPermissions(GwtFriendlyUuid filterId, Set<EventsReportFilterPermission> filterPermissions)
	{
		// The whole permission set goes to the DAO in one call together with the filter's
		// identifier.
		eventsReportFilterPermissionDAO.saveFilterPermissions(filterId, filterPermissions);
		
	}

	@Override
	public List<EventsReportFilterPermission> findPermissionByFilterId(GwtFriendlyUuid filterId)
	{
		return eventsReportFilterPermissionDAO.findPermissionByFilterId(filterId);
	}

	@Override
	public List<EventsReportFilter> getSharedFilters(Person person, boolean copyLinkSecurity)
	{
		// The boolean passes straight through as the DAO's second argument.
		return eventsReportFilterDAO.getSharedFilters(person, copyLinkSecurity);
	}

	@Override
	public void updateLoadDate(GwtFriendlyUuid filterId, long personId)
	{
		eventsReportFilterDAO.updateLoadDate(filterId, personId);	
	}

	@Override
	public List<EventsReportFilter> getRecentlyLoadedFilters(Person person)
	{
		return eventsReportFilterDAO.getRecentlyLoadedFilters(person);
	}

	@Override
	public BufferedResults<EventsReportFilter> getReportFilters(Person person, String column, String term, int startIndex, int bufferSize,
			boolean isAscending, boolean selectShared)
	{
		// All seven paging, sorting and search arguments go to the DAO in the same order they
		// arrive.
		return eventsReportFilterDAO.getReportFilters(person, column, term, startIndex, bufferSize, isAscending, selectShared);	
	}

	@Override
	public void changeOwnerForFilters(List<EventsReportFilter> filterList, Long personId, String previousOwnerName)
	{
		// Owner change is done entirely by the DAO; this method adds no checks of its own.
		eventsReportFilterDAO.changeOwnerForFilters(filterList, personId, previousOwnerName);	

	}

}
