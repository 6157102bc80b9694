/*
 * Connects LDAP server configurations to the data synchronizer, using each entry's name as its
 * external key. getExternalKey reads the name from a model object. getModelObjectByReferenceKey
 * goes the other way, asking the organization service for the entry with that name in the current
 * organization. The organization service must be injected through its setter before any lookup is
 * made.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.services.view.OrganizationService;

public class DataSyncLDAPDomainServiceImpl extends AbstractSimpleDataSynchronizationService implements SimpleDataSynchronizationService
{
    
    
    
    // //////////////////////////////////
    // /// Methods
    // /////
    @Override
    public String getExternalKey(final Object pModelObject)
    {
        OrgLDAP lLDAPObject = getRealModelObject(pModelObject);
        String lKey = null;
        if (lLDAPObject != null)
        {
            lKey = lLDAPObject.getName();
        }
        return lKey;
    }
    
    @Override
    public Object getModelObjectByReferenceKey(final String pReferenceKey)
    {
        // The key is matched only within the organization returned by the inherited getOrgId(), so
        // the same name in another organization is never found.
        return getOrganizationService().getOrgLDAPByNameInOrg(getOrgId(), pReferenceKey);
    }
    
    @Override
    public Class<OrgLDAP> getModelObjectClass()
    {
        return OrgLDAP.class;
    }
    
    /**
     * Returns null for a null argument, so getExternalKey also returns null. Any other class
     * throws the exception built by logWrongClass.
     */
    private OrgLDAP getRealModelObject(final Object pModelObject)
    {
        OrgLDAP lLDAPObject = null;
        
        if (pModelObject != null)
        {
            if (pModelObject instanceof OrgLDAP)
            {
                lLDAPObject = (OrgLDAP) pModelObject;
            }
            else
            {
                throw logWrongClass(pModelObject.getClass());
            }
        }
        return lLDAPObject;
        
    }
    
    
    
    // //////////////////////////////////
    // /// Getter and Setter
    // /////
    
    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }
    
    public void setOrganizationService(final OrganizationService pOrganizationService)
    {
        this.organizationService = pOrganizationService;
    }
    
    
    
    // //////////////////////////////////
    // /// Attributes
    // /////
    private OrganizationService organizationService;
    
    
    
}
