/*
 * Declares operations on sites: creation, lookup by id, uuid, name or external key, saving,
 * deletion, holiday handling, summaries, map markers and paged search.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteSummary;
import com.mitebex.apex.model.location.dto.SiteDTO;
import com.mitebex.apex.model.location.dto.SiteMapMarkerDTO;
import com.mitebex.apex.model.location.dto.SiteSummarySearchFilter;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.SiteHoliday;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.site.SiteSummaryDTO;
import com.quabelor.reb.client.site.SitesFilter;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public interface SiteService {

	public Site createSite(Organization org);

	public Site getSite(final long id);

	public Site getSiteByUuid(long orgId, String uuid);

	public Collection<Long> getAllSiteIDsInOrg(long orgId);

	/**
	 * The site is chosen from a caller-supplied TreeSet of candidates using a String id.
	 */
	public Site selectSiteWithId(String siteId, TreeSet<Site> choices);

	public Site getSiteByName(long orgId, String siteName);

	List<Holiday> getSiteHolidays(Site site);

	Collection<Holiday> getAllAvailableSiteHolidays(Site site);

	/**
	 * This overload takes a Site and returns nothing. The SiteDTO overload returns a long and
	 * declares the checked ValidationException.
	 */
	public void saveOrUpdateSite(Site updateSite);

	long saveOrUpdateSite(SiteDTO siteDTO) throws ValidationException;

	public boolean isDefaultSite(Site site);

	/**
	 * The result maps Strings to lists of unspecified element type, so callers must cast the
	 * elements they read.
	 */
	public Map<String, List<?>> saveOrUpdateSiteHoliday(long siteId, TreeSet<Holiday> selectedHolidays);

	/**
	 * One overload takes a Site and returns void; the other takes a long id and returns a boolean.
	 */
	public void deleteSite(Site site);

	public boolean deleteSite(long siteId);

	public void addSiteHoliday(SiteHoliday siteHoliday, String siteName);

	/**
	 * The orgId and siteId parameters are boxed Longs, so the types allow null.
	 */
	public boolean checkIfSiteNameExists(String name, Long orgId, Long siteId);

	public Site getSiteByExternalKey(long orgId, String externalKey);

	public List<Site> getSitesWithGeocode(long orgId);

	/**
	 * The external keys to match against are passed as a List of Strings.
	 */
	public List<Site> findSitesNotMatchingExternalKeys(long orgId, List<String> currentKeys);

	public boolean hasPersons(Site site);

	public boolean hasGroups(Site site);

	public boolean hasHolidays(Site site);

	/**
	 * The summary list and the summary count take the same organization id and filter.
	 */
	List<SiteSummary> getSiteSummaryListByOrg(long orgId, SiteSummarySearchFilter filter);

	int getSiteSummaryCountInOrg(long orgId, SiteSummarySearchFilter filter);

	SiteSummary getSiteSummaryById(long organizationId, long siteId);

	List<SiteMapMarkerDTO> getSiteMapMarkers(long orgId);

	/**
	 * The paging and sorting parameters match those of the user search, and results come back as
	 * BufferedResults of SiteSummaryDTO.
	 */
	public BufferedResults<SiteSummaryDTO> findSites(int page, int pageSize, SortableField sortableField, boolean ascending, Organization org, SitesFilter filter);

}
