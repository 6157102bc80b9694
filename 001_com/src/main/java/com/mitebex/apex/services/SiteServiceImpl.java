package com.mitebex.apex.services;

import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.SiteDAO;
import com.mitebex.apex.model.location.Address;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteSummary;
import com.mitebex.apex.model.location.dto.SiteDTO;
import com.mitebex.apex.model.location.dto.SiteMapMarkerDTO;
import com.mitebex.apex.model.location.dto.SiteSummarySearchFilter;
import com.mitebex.apex.model.location.validation.SiteValidator;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.SiteHoliday;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SiteService;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.site.SiteSummaryDTO;
import com.quabelor.reb.client.site.SitesFilter;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 
 *         SiteServiceImpl provides implementation of SiteService interface. It
 *         does not impose @Transactional annotations.
 * 
 */
public class SiteServiceImpl implements SiteService {
  private LocaleDAO localeDAO = null;
  private SiteDAO siteDAO = null;
  private OrganizationDAO organizationDAO;

  private OrganizationService organizationService;

  /**
   * Create a fresh new instance of Site belonging to the given organization.
   */
  @Override
  public Site createSite(Organization org) {
    Site site = new Site();
    site.setOrganization(org);
    return site;
  }

  /**
   * Merges and then deletes a specified Site.
   * 
   * @param site
   *          that needs to be deleted
   */
  @Override
  public void deleteSite(Site site) {
    // Merging first gives a managed copy of a detached Site, and that copy is what gets deleted.
    Site persistedSite = getSiteDAO().mergeSite(site);
    getSiteDAO().deleteSite(persistedSite);
  }

  /**
   * Deletes a specified Site.
   * 
   * @param siteId
   *          id of the Site that needs to be deleted
   */
  @Override
  public boolean deleteSite(long siteId) {
    return getSiteDAO().deleteSite(siteId);
  }

  /**
   * Gets a Site by its ID
   * 
   * @param siteId
   *          of Site
   * @return Site
   */
  @Override
  public Site getSite(long siteId) {
    return getSiteDAO().getSite(siteId);
  }

  @Override
  public Site getSiteByUuid(long orgId, String siteUuid) {
    return getSiteDAO().getSiteByUuid(orgId, siteUuid);
  }

  @Override
  public Collection<Long> getAllSiteIDsInOrg(long orgId) {
    return getSiteDAO().getAllSiteIDsInOrg(orgId);
  }

  /**
   * Selects the Site with the given ID from the given set, or null if none
   * matches.
   */
  @Override
  public Site selectSiteWithId(String siteId, TreeSet<Site> siteList) {
    // A null set gives the same null result as a set with no matching site.
    if (siteList == null)
      return null;
    for (Site site : siteList) {
      // The id string is parsed again on every pass. A value that is not a number throws
      // NumberFormatException, but only when the set is not empty.
      if (site.getId() == Long.parseLong(siteId)) {
        return site;
      }
    }
    return null;
  }

  /**
   * This method associates a Holiday with the Site based on the passed site
   * Holiday.
   */
  @Override
  public void addSiteHoliday(SiteHoliday siteHoliday, String siteIdStr) {
    getSiteDAO().addSiteHoliday(siteHoliday, siteIdStr);
  }

  /**
   * {@inheritDoc} Returns the collection of all global Holidays which are NOT
   * associated with the site.
   */
  @Override
  public Collection<Holiday> getAllAvailableSiteHolidays(Site site) {
    return getSiteDAO().getAllAvailableSiteHolidays(site);
  }

  /**
   * {@inheritDoc} Returns the list of all global Holidays which ARE associated
   * with the site.
   */
  @Override
  public List<Holiday> getSiteHolidays(Site site) {
    return getSiteDAO().getSiteHolidays(site);
  }

  /**
   * Saves or updates a specified Site.
   * 
   * @param site
   *          that will be either updated or saved(if it is a new instance)
   */
  @Override
  public void saveOrUpdateSite(Site site) {
    getSiteDAO().saveOrUpdate(site);
  }

  /**
   * Validates the DTO, copies its values onto a new or existing Site and saves
   * it. Returns the site ID, or -1 if the DTO is null.
   */
  @Override
  public long saveOrUpdateSite(SiteDTO dto) throws ValidationException {
    // Stays -1 when dto is null, so callers see the same value used to mark a new site.
    long siteId = -1L;

    if (dto != null) {
      // Validation runs before any lookup or change, so a ValidationException leaves the site
      // untouched.
      validateSite(dto);
      Organization company = organizationService.getOrganization(dto.getOrgId());
      Site site = null;
      // An id of -1 marks a new site; it gets the DTO's UUID. Any other id must name an existing
      // site, because getSite's result is used below without a null check.
      if (dto.getId() == -1) {
        site = createSite(company);
        site.setUuid(dto.getUuid());
      } else {
        site = getSite(dto.getId());
      }
      site.setName(dto.getName());
      site.setStatus(dto.getStatus());
      // The Address returned by the site is changed in place and is not set back, so the site must
      // already hold a non-null address, including a newly created one.
      Address address = site.getAddress();
      address.setLineOne(dto.getAddressLine1());
      address.setLineTwo(dto.getAddressLine2());
      address.setCityName(dto.getCity());
      address.setRegionName(dto.getRegion());
      address.setMailCode(dto.getMailCode());
      // get the country object and set it
      List<Country> countryList = organizationService.getCountriesInOrg(company);
      // The country, language and time zone are set only when the selected id matches an entry
      // allowed for the organization. If nothing matches, the site keeps its previous value, or
      // none when it is new.
      if (countryList != null) {
        long selectedCountryId = dto.getSelectedCountryId();
        for (Country country : countryList) {
          if (selectedCountryId == country.getId()) {
            address.setCountry(country);
            break;
          }
        }
      }
      // Set the org language
      List<OrgLanguage> orgLanguageList = organizationService.getLanguagesInOrg(company);
      if (orgLanguageList != null) {
        long selectedOrgLanguageId = dto.getSelectedOrgLanguageId();
        for (OrgLanguage orgLanguage : orgLanguageList) {
          if (selectedOrgLanguageId == orgLanguage.getId()) {
            site.setLanguage(orgLanguage);
            break;
          }
        }
      }
      // Set the org time zone
      List<OrgTimeZone> orgTimeZoneList = organizationService.getTimeZonesInOrg(company);
      if (orgTimeZoneList != null) {
        long selectedOrgTimeZoneId = dto.getSelectedOrgTimeZoneId();
        for (OrgTimeZone orgTimeZone : orgTimeZoneList) {
          if (selectedOrgTimeZoneId == orgTimeZone.getId()) {
            site.setTimezone(orgTimeZone);
            break;
          }
        }
      }

      Double latitude = dto.getLatitude();
      Double longitude = dto.getLongitude();

      // Coordinates are stored as the text of the Double, so 49.25 becomes "49.25". A null
      // coordinate clears the stored value.
      site.setLatitude(latitude == null ? null : latitude.toString());
      site.setLongitude(longitude == null ? null : longitude.toString());

      saveOrUpdateSite(site);
      // The id is read after the save so that a newly created site returns the id it was just
      // given.
      siteId = site.getId();
    }

    return siteId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDefaultSite(Site site) {
    Site defaultSite = getSiteDAO().getDefaultSite();
    // If there is no default site the answer is false, even when site is null.
    return (defaultSite != null && defaultSite.equals(site));
  }

  /**
   * Synchronizes the site's holidays with the selected holidays, matching by
   * name. Always returns null.
   */
  @Override
  public Map<String, List<?>> saveOrUpdateSiteHoliday(long siteId, TreeSet<Holiday> selectedHolidays) {
    // remove all site holidays that are no longer selected.
    Site site = getSite(siteId);
    Collection<SiteHoliday> originalHolidays = site.getSiteHolidays();
    // Holidays to remove are gathered first and deleted afterwards, because removing from
    // originalHolidays while it is being iterated would break the iteration.
    Collection<SiteHoliday> toBeDeleted = new TreeSet<SiteHoliday>();
    // This flag is shared by both passes and is reset after each element. It is false at the start
    // of the second pass because the last iteration of the first pass always leaves it false.
    boolean containsHoliday = false;
    if (originalHolidays != null && selectedHolidays != null) {
      for (SiteHoliday siteHoliday : originalHolidays) {
        for (Holiday holiday : selectedHolidays) {
          if (siteHoliday.getName().equals(holiday.getName())) {
            containsHoliday = true;
          }
        }
        if (!containsHoliday) {
          toBeDeleted.add(siteHoliday);
        } else {
          containsHoliday = false; // reset to false for next loop
        }
      }
      // delete those that have been marked for deletion.
      for (SiteHoliday siteHoliday : toBeDeleted) {
        // The holiday is detached from the site before the DAO removes it, so the site's
        // collection no longer refers to the removed row.
        site.removeHoliday(siteHoliday);
        getSiteDAO().removeSiteHoliday(siteHoliday);
      }
      // then add the selected ones that are not yet associated with the site.
      for (Holiday holiday : selectedHolidays) {
        // This compares against originalHolidays, which may be the same collection the first pass
        // just removed from. A holiday that was removed above is then not found here, so it gets
        // re-added only if it is still selected.
        for (SiteHoliday siteHoliday : originalHolidays) {
          if (holiday.getName().equals(siteHoliday.getName())) {
            containsHoliday = true;
          }
        }
        if (!containsHoliday) {
          // The new SiteHoliday is linked in both directions and is only added to the site, not
          // passed to the DAO. Whether it is stored depends on the site being persisted later.
          SiteHoliday newSiteHoliday = new SiteHoliday(holiday);
          newSiteHoliday.setSite(site);
          site.addHoliday(newSiteHoliday);
        } else {
          containsHoliday = false; // reset to false for next loop
        }
      }
    }
    return null;
  }

  /**
   * Gets a site by its name in the provided organization.
   * 
   * @param orgId
   *          the id of the org
   * @param siteName
   *          the name of the desired site
   * @return Site
   */
  @Override
  public Site getSiteByName(long orgId, String siteName) {
    return getSiteDAO().getSiteByName(orgId, siteName);
  }

  /**
   * Returns a list of sites in the specified organization that have geocodes
   * (i.e. latitude/longitude)
   * 
   * @param orgId
   * @return List<Site>
   */
  @Override
  public List<Site> getSitesWithGeocode(long orgId) {
    return getSiteDAO().getSitesWithGeocode(orgId);
  }

  @Override
  public List<Site> findSitesNotMatchingExternalKeys(long organizationId, List<String> externalKeys) {
    // This and the next three methods use the field directly rather than getSiteDAO(). Both return
    // the same object unless the getter is overridden.
    return siteDAO.findSitesNotMatchingExternalKeys(organizationId, externalKeys);
  }

  @Override
  public boolean hasPersons(Site site) {
    return siteDAO.hasPersons(site);
  }

  @Override
  public boolean hasGroups(Site site) {
    return siteDAO.hasGroups(site);
  }

  @Override
  public boolean hasHolidays(Site site) {
    return siteDAO.hasHolidays(site);
  }

  @Override
  public Site getSiteByExternalKey(long orgId, String referenceKey) {
    return getSiteDAO().getSiteByExternalKey(orgId, referenceKey);
  }

  public void setSiteDAO(SiteDAO siteDAO) {
    this.siteDAO = siteDAO;
  }

  public SiteDAO getSiteDAO() {
    return siteDAO;
  }

  public LocaleDAO getLocaleDAO() {
    return localeDAO;
  }

  public void setLocaleDAO(LocaleDAO localeDAO) {
    this.localeDAO = localeDAO;
  }

  public OrganizationDAO getOrganizationDAO() {
    return organizationDAO;
  }

  public void setOrganizationDAO(OrganizationDAO organizationDAO) {
    this.organizationDAO = organizationDAO;
  }

  @Override
  public boolean checkIfSiteNameExists(String siteName, Long siteId, Long companyId) {
    return getSiteDAO().checkIfSiteNameExists(siteName, siteId, companyId);
  }

  /**
   * Validate site.
   * 
   * @param dto
   *          the dto
   * @throws ValidationException
   *           the validation exception
   */
  private void validateSite(SiteDTO dto) throws ValidationException {
    if (dto != null) {
      SiteValidator validator = new SiteValidator(this);
      ValidationResults results = validator.validateSite(dto);
      // The exception carries the full validation results, not only the first error.
      if (results.hasErrors()) {
        ValidationException ex = new ValidationException();
        ex.setValidationResults(results);
        throw ex;
      }
    }
  }

  /**
   * @return Organization Service
   */
  public OrganizationService getOrganizationService() {
    return organizationService;
  }

  public void setOrganizationService(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  @Override
  public List<SiteSummary> getSiteSummaryListByOrg(long orgId, SiteSummarySearchFilter filter) {

    return getSiteDAO().getSiteSummaryListByOrg(orgId, filter);
  }

  @Override
  public SiteSummary getSiteSummaryById(long siteId, long orgId) {

    return getSiteDAO().getSiteSummaryById(siteId, orgId);
  }

  @Override
  public int getSiteSummaryCountInOrg(long orgId, SiteSummarySearchFilter filter) {

    return getSiteDAO().getSiteSummaryCountInOrg(orgId, filter);
  }

  @Override
  public List<SiteMapMarkerDTO> getSiteMapMarkers(long orgId) {

    return getSiteDAO().getSiteMapMarkers(orgId);
  }

  /**
   * Returns a buffered page of site summaries for the organization, matching
   * the filter and sorted by the given field.
   */
  @Override
  public BufferedResults<SiteSummaryDTO> findSites(int startIndex, int bufferSize, SortableField sortableField,
      boolean ascending, Organization organization, SitesFilter filter) {
    BufferedResults<SiteSummaryDTO> bfRes =
        getSiteDAO().findSites(startIndex, bufferSize, sortableField, ascending, organization, filter);

    return bfRes;
  }
}
