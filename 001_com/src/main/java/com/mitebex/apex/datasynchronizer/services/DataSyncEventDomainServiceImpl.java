/*
 * Synchronizes event domains directly as EventDomainImpl objects through the subscription service,
 * with no proxy. New domains are bound to the current organization. Attach and save both go
 * through saveOrUpdateEventDomain. A lookup by reference key falls back to the domain name and
 * then stores a generated external key, so domains created before synchronization can be adopted.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SubscriptionService;

import java.sql.Timestamp;

public class DataSyncEventDomainServiceImpl
    extends AbstractDataSynchronizationService
    implements DataSynchronizationService
{

    private SubscriptionService subscriptionService;
    private OrganizationService organizationService;

    public DataSyncEventDomainServiceImpl()
    {
    }

    @Override
    public void attachObject(Object modelObject)
    {
        getSubscriptionService().saveOrUpdateEventDomain(getRealObject(modelObject));
    }

    @Override
    public String generateExternalKey(Object modelObject)
    {
        // The generated external key is simply the domain name.
        return getRealObject(modelObject).getName();
    }

    @Override
    public String getExternalKey(Object modelObject)
    {
        return getRealObject(modelObject).getExternalKey();
    }

    @Override
    public void setExternalKey(Object modelObject, String externalKey)
    {
        getRealObject(modelObject).setExternalKey(externalKey);
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey)
    {
        // Example: reference "Alerts" matches no external key but matches a domain named "Alerts".
        // That domain gets external key "Alerts" and is saved, so the next lookup finds it
        // directly by key.
        EventDomain ed = getSubscriptionService().getEventDomainInOrgByExternalKey(
            getOrgId(), referenceKey);
        if (ed == null)
        {
            ed = getSubscriptionService().getEventDomainByName(referenceKey, getOrgId());
            if (ed != null)
            {
                String externalKey = generateExternalKey(ed);
                setExternalKey(ed, externalKey);
                saveOrUpdate(ed);
            }
        }
        return ed;
    }

    @Override
    public Class<EventDomainImpl> getModelObjectClass()
    {
        return EventDomainImpl.class;
    }

    @Override
    public Boolean getExternallyOwned(Object modelObject)
    {
        return getRealObject(modelObject).isExternallyOwned();
    }

    @Override
    public Object getNewModelObject()
    {
        EventDomain ed = new EventDomainImpl();
        // Needs the org id to be set before a new object is requested, because the organization is
        // loaded from it.
        ed.setOrganization(getOrganizationService().getOrganization(getOrgId()));
        return ed;
    }

    @Override
    public void removeModelObject(Object modelObject)
    {
        getSubscriptionService().removeEventDomain(getRealObject(modelObject));
    }

    @Override
    public void saveOrUpdate(Object modelObject)
    {
        getSubscriptionService().saveOrUpdateEventDomain(getRealObject(modelObject));
    }

    @Override
    public void setExternallyOwned(Object modelObject, boolean externallyOwned)
    {
        getRealObject(modelObject).setExternallyOwned(externallyOwned);
    }

    @Override
    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate)
    {
        getRealObject(modelObject).setLastSyncDate(lastSyncDate);
    }

    @Override
    public Object getModelObjectByID(long id)
    {
        // The subscription service looks domains up by a string id, so the numeric id is
        // converted.
        return getSubscriptionService().getEventDomain(Long.toString(id));
    }

    /**
     * Accepts only EventDomainImpl; any other class raises the exception from logWrongClass, and
     * null fails with NullPointerException from getClass.
     */
    private EventDomainImpl getRealObject(Object modelObject)
    {
        if (modelObject instanceof EventDomainImpl)
        {
            return (EventDomainImpl) modelObject;
        }

        throw logWrongClass(modelObject.getClass());

    }

    public SubscriptionService getSubscriptionService()
    {
        return subscriptionService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService)
    {
        this.subscriptionService = subscriptionService;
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
