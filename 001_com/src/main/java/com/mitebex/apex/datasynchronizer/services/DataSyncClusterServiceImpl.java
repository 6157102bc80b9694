/*
 * Adapts organization clusters to the generic synchronization service by resolving a cluster name
 * to the matching cluster link of one organization, and by turning a cluster link back into its
 * name. The organization id and OrganizationService must be set before lookups, because the lookup
 * reads both.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.location.OrgCluster;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.Set;

/**
 * Enables utilization of the SynchronizationManager for clusters.
 *
 */
public class DataSyncClusterServiceImpl extends AbstractSimpleDataSynchronizationService
{

    /**
     * Scopes every lookup to one organization and stays 0 until setOrgId is called.
     */
    private long orgId;
    private OrganizationService organizationService;

    /**
     * Retrieves the given model object from the organization that has the designated cluster name.
     *
     */
    @Override
    public Object getModelObjectByReferenceKey(String reminderCluster)
    {
        OrgCluster result = null;
        Organization org = getOrganizationService().getOrganization(getOrgId());

        if(org != null)
        {
            Set<OrgCluster> ocls = org.getOrgClusters();
            for(OrgCluster ocl : ocls)
            {
                 // Matching ignores case, so "North" finds a cluster named "north". The first
                 // match wins, and null is returned if nothing matches or the organization is
                 // missing.
                 if(ocl.getCluster().getName().equalsIgnoreCase(reminderCluster))
                 {
                     result = ocl;
                     break;
                 }
            }
        }

        return result;
    }

    /**
     * Retrieves the cluster name.
     *
     */
    @Override
    public String getExternalKey(Object modelObject)
    {
        if(modelObject != null)
        {
            // Null maps to a null key, and any other class is rejected by throwing what
            // logWrongClass returns.
            if(modelObject instanceof OrgCluster)
                return ((OrgCluster) modelObject).getName();
            else
                throw logWrongClass(modelObject.getClass());
        }
        else
            return null;
    }

    /**
     * Retrieves the clusters.
     *
     */
    @Override
    public Class getModelObjectClass()
    {
        return OrgCluster.class;
    }

    @Override
    public void setOrgId(long orgId)
    {
        this.orgId = orgId;
    }

    @Override
    public long getOrgId()
    {
        return orgId;
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }
}
