/*
 * Adapts Site records to the synchronization contract by narrowing each incoming Object to a Site
 * and handing persistence and lookup to the injected SiteService. OrganizationService supplies the
 * owning organization for new sites, and PersonService decides whether a site may be deleted. New
 * sites and reference-key lookups use the org id held by the base class, so that id must be set
 * before those calls.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SiteService;

import java.sql.Timestamp;
import java.util.Collection;

public class DataSyncSiteServiceImpl extends AbstractDataSynchronizationService implements DataSynchronizationService {
    private SiteService siteService;
    private OrganizationService organizationService;
    private PersonService personService;


    /**
     * The organization is fetched through getOrgId() when this runs, so a new Site is bound to
     * whichever org is current at creation time.
     */
    public Object getNewModelObject() {
        Site site = new Site();
        site.setOrganization(getOrganizationService().getOrganization(getOrgId()));
        return site;
    }

    public void removeModelObject(Object modelObject) {
        Site site = getRealModelObject(modelObject);
        getSiteService().deleteSite(site.getId());
    }

    public void saveOrUpdate(Object modelObject) {
        Site site = getRealModelObject(modelObject);
        getSiteService().saveOrUpdateSite(site);
    }

    public void attachObject(Object modelObject) {
        // We want to always save or update for sites.
        Site site = getRealModelObject(modelObject);
        getSiteService().saveOrUpdateSite(site);
    }

    public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
        return getSiteService().getAllSiteIDsInOrg(orgId);
    }

    public Object getModelObjectByID(long id) {
        return getSiteService().getSite(id);
    }

    /**
     * Tries the external key first and falls back to the site name within the same org. For a key
     * "North", a site whose external key is "North" wins over one merely named "North". Null comes
     * back only when neither lookup finds a match.
     */
    public Object getModelObjectByReferenceKey(String referenceKey) {
        Site site = getSiteService().getSiteByExternalKey(getOrgId(), referenceKey);

        if (site == null) {
            site = getSiteService().getSiteByName(getOrgId(), referenceKey);
        }

        return site;
    }

    /**
     * Returns the site's name, not its stored external key; the name fallback in
     * getModelObjectByReferenceKey can resolve that value again.
     */
    public String getExternalKey(Object modelObject) {
        Site site = getRealModelObject(modelObject);

        return site.getName();
    }

    /**
     * Every operation here that takes a model object goes through this check, so a non-Site
     * argument is reported through logWrongClass and the exception it returns is thrown.
     */
    private Site getRealModelObject(Object modelObject) {
        if (modelObject instanceof Site) {
            return (Site) modelObject;
        } else {
            throw logWrongClass(modelObject.getClass());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getDeletableMessage(java.lang.Object)
     *
     * If there are associated users do not delete.
     */
    public String getDeletableMessage(Object modelObject) {
        Site s = getRealModelObject(modelObject);

        // Any person assigned to the site yields the refusal text; with zero persons the result is
        // the empty string.
        return (getPersonService().getPersonsInSite(s).size() < 1) ? "" : "Cannot delete Sites with referencing Users.";
    }

    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
        getRealModelObject(modelObject).setLastSyncDate(lastSyncDate);
    }

    public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
        getRealModelObject(modelObject).setExternallyOwned(externallyOwned);
    }

    public Boolean getExternallyOwned(Object modelObject) {
        return getRealModelObject(modelObject).isExternallyOwned();
    }

    public void setExternalKey(Object modelObject, String externalKey) {
        getRealModelObject(modelObject).setExternalKey(externalKey);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getModelObjectClass()
      */
    public Class<Site> getModelObjectClass() {
        return Site.class;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Beans
    //

    public SiteService getSiteService() {
        return siteService;
    }

    public void setSiteService(SiteService siteService) {
        this.siteService = siteService;
    }

    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(
            OrganizationService organizationService) {
        this.organizationService = organizationService;
    }


    public PersonService getPersonService() {
        return personService;
    }


    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

}
