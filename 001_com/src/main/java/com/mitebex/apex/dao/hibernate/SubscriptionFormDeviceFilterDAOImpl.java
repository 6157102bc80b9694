/*
 * Persists, looks up and deletes the SubscriptionFormDeviceFilter for a subscription domain, keyed
 * by subscriptionDomainId. Deletion reuses the lookup, so reading and removing work on the same
 * first matching row.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionFormDeviceFilterDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;

import org.hibernate.Query;

public class SubscriptionFormDeviceFilterDAOImpl extends GenericDAOImpl implements SubscriptionFormDeviceFilterDAO
{
    private static final String HQL_RETRIEVE_DEVICE_FILTER_BY_SUBSCRIPTION_DOMAIN_ID =
            "FROM " + SubscriptionFormDeviceFilter.class.getName()
            + " WHERE subscriptionDomainId = :subscriptionDomainId";

    @Override
    public void createOrUpdateSubscriptionFormDeviceFilter(SubscriptionFormDeviceFilter subscriptionFormDeviceFilter)
    {
        // saveOrUpdate inserts or updates depending on whether Hibernate treats the entity as new
        // or already persisted.
        getSession().saveOrUpdate(subscriptionFormDeviceFilter);
    }

    @Override
    public SubscriptionFormDeviceFilter retrieveDeviceFilterBySubscriptionDomainId(long subscriptionDomainId)
    {
        // Fetches at most one row, with null given to listFirst as the default.
        final Query query = getSession().createQuery(HQL_RETRIEVE_DEVICE_FILTER_BY_SUBSCRIPTION_DOMAIN_ID)
                .setParameter("subscriptionDomainId", subscriptionDomainId)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public void deleteDeviceFilterBySubscriptionDomainId(long subscriptionDomainId)
    {
        final SubscriptionFormDeviceFilter deviceFilter = retrieveDeviceFilterBySubscriptionDomainId(subscriptionDomainId);
        // When the domain has no filter, deletion does nothing.
        if (deviceFilter != null)
        {
            getSession().delete(deviceFilter);
        }
    }
}
