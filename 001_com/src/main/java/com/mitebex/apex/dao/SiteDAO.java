package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteSummary;
import com.mitebex.apex.model.location.dto.SiteMapMarkerDTO;
import com.mitebex.apex.model.location.dto.SiteSummarySearchFilter;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.SiteHoliday;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.site.SiteSummaryDTO;
import com.quabelor.reb.client.site.SitesFilter;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Collection;
import java.util.List;

public interface SiteDAO {

    /**
     * Look up APEX site by its internal ID.
     *
     * @param id {@link Site}'s ID.
     * @return APEX site or null if not found.
     */
    Site getSite(long id);

    /**
     * Looks up a site within the given organization by its UUID.
     *
     * @param orgId the organization to query.
     * @param uuid the uuid of the site
     * @return the site with the given UUID or null.
     */
    Site getSiteByUuid(long orgId, final String uuid);

    /**
     * Returns the IDs of all sites in the given organization.
     *
     * @param orgId the organization to query.
     * @return the site IDs.
     */
    Collection<Long> getAllSiteIDsInOrg(long orgId);

    /**
     * Lookup site within given organization by name.
     *
     * @param orgId the organization to query.
     * @param name  site name.
     * @return APEX site or null if not found.
     */
    Site getSiteByName(long orgId, String name);

    /**
     * Retrieve the default site from the database.
     *
     * @return Site.
     */
    public Site getDefaultSite();

    /**
     * Marks deleted site and removes references from persons, groups, schedules and holidays
     */
    public void deleteSite(Site site);

    /**
     * Saves changes made to a site.
     *
     * @param site A Site which has not been synchronized with the database.
     */
    public void saveOrUpdate(Site site);

    /**
     * Saves the holidays of a site.
     *
     * @param siteName        name of the site.
     * @param weekendHolidays weekend holidays of the site.
     * @param holidays        holidays of the site.
     */
    public void saveOrUpdateSite(String siteName, Collection<Holiday> weekendHolidays,
                                 Collection<Holiday> holidays);

    /**
     * Returns site holidays based on site table. Only APP layer site is used to retrieve holiday configured.
     *
     * @param site Site to lookup holidays for.
     * @return List of site holidays. Returns null if no holidays are defined.
     */
	public List<Holiday> getSiteHolidays(Site site);

    /**
     * Adds existing capacity holiday to a site.
     *
     * @param site     The holiday to add.
     * @param siteName The site to receive the new holiday.
     */
    public void addSiteHoliday(final SiteHoliday site, String siteName);

    /**
     * Removes a given site holiday. Will still remove if site is deleted.
     *
     * @param site Site holiday to remove
     */
    public void removeSiteHoliday(final SiteHoliday site);


    /**
     * Returns a list of all holidays configured for use in UI.
     *
     * @param site Site to use with supplied holidays.
     * @return A list of holidays which are available to use for the site given.
     *         Null if no holidays are configured. Does NOT remove weekend holidays.
     */
    public Collection<Holiday> getAllAvailableSiteHolidays(final Site site);

    /**
     * Method to add APEX holidays to the database.
     *
     * @param siteName     Site to associate to new holidays.
     * @param newHolidays  List of amend holidays.
     */
    public void addHolidays(final String siteName, final Collection<Holiday> newHolidays);

    /**
     * Guarantees that the database will be updated to match the given site.
     *
     * @param site A Site with or without an ID assigned, and not necessarily persistant yet.
     * @return Site The persistant version of <code>site</code> which is kept synchronized with the
     *         database.
     */
    public Site mergeSite(Site site);

    /**
     * Checks if a site with the given name already exists.
     *
     * @param siteName Site name to check for.
     * @param orgId    Org to check in.
     * @param siteId   Site ID.
     * @return true if name already assigned to another site, false otherwise.
     */
    boolean checkIfSiteNameExists(String siteName, Long orgId, Long siteId);

    /**
     * Retrieve site from its external identifier.
     *
     * @param orgId  Org to find site wihin.
     * @param siteId External Site identifier.
     * @return invoq site.
     */
    public Site getSiteByExternalKey(long orgId, String siteId);
    
    /**
     * Get the list of sites within the given organization that contain geo code information. 
     * @param orgId Id of the organization for which the sites with geo codes can be fetched.
     * @return List of sites within the organization which have geo code.
     */
    public List<Site> getSitesWithGeocode(long orgId);
    
    /**
     * Returns the sites in the organization whose external key is not in the given list.
     */
    List<Site> findSitesNotMatchingExternalKeys(long orgId, List<String> externalKeysToAvoid);
    
    boolean hasPersons(Site site);
    
    /**
     * The parameter is a Site even though it is named org.
     */
    boolean hasGroups(Site org);

	boolean hasHolidays(Site site);

	/**
	 * This overload takes an id and returns a boolean. The Site overload above returns nothing, so
	 * which one is called decides whether the caller learns the outcome.
	 */
	boolean deleteSite(long siteId);
	
	List<SiteSummary> getSiteSummaryListByOrg(long orgId, SiteSummarySearchFilter filter);

	int getSiteSummaryCountInOrg(long orgId, SiteSummarySearchFilter filter);

	SiteSummary getSiteSummaryById(long orgId, long siteId);

	List<SiteMapMarkerDTO> getSiteMapMarkers(long orgId);
	
	/**
	 * sortOrder is a boolean direction flag, and paging starts from startPage with itemsPerPage
	 * entries.
	 */
	BufferedResults<SiteSummaryDTO> findSites(int startPage, int itemsPerPage, SortableField sortBy,
			boolean sortOrder, Organization org, SitesFilter filter);

}
