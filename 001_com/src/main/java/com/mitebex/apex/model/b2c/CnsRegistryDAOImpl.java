/*
 * Implements the registry store with Hibernate queries on the session from GenericDAOImpl. Lookups
 * by client id and service name compare lowercase values, while API key matches are exact. Count
 * queries back hasClientId, hasServiceName and isUnique. saveOrUpdate assigns the next position
 * when none is set, then inserts or merges depending on whether a row with the same UUID exists.
 * Both billing updates reuse findByApiKey and write only when the billing id actually changes.
 */
package com.mitebex.apex.model.b2c;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.Query;

public class CnsRegistryDAOImpl extends GenericDAOImpl implements CnsRegistryDAO {

    private static final String QUERY_REGISTRIES = "from " + CnsRegistry.class.getName();
    private final static String ORDER_BY = "order by organization.name, clientId, serviceName";
    /**
     * Applying lower() to both sides makes the match case-insensitive, so "Acme" finds a row
     * stored as "ACME".
     */
    private static final String QUERY_REGISTRY_BY_CLIENT_ID = QUERY_REGISTRIES + " where lower(clientId) = lower(:clientId)";
    private static final String QUERY_REGISTRY_BY_SERVICE_NAME = QUERY_REGISTRIES + " where lower(serviceName) = lower(:serviceName)";
    private static final String QUERY_REGISTRY_BY_CLIENT_ID_AND_API_KEY = QUERY_REGISTRIES + " where lower(clientId) = lower(:clientId) and apiKey = :apiKey";
    private static final String QUERY_NUM_REGISTRY_BY_CLIENT_ID = "select count(id) " + QUERY_REGISTRIES + " where lower(clientId) = lower(:clientId)";
    private static final String QUERY_NUM_REGISTRY_BY_SERVICE_NAME = "select count(id) " + QUERY_REGISTRIES + " where lower(serviceName) = lower(:serviceName)";
    /**
     * Counts rows that clash on either field, so a shared client id alone or a shared service name
     * alone is enough to count.
     */
    private static final String QUERY_NUM_REGISTRY_BY_ANY_SVR_CLI_ID = "select count(id) " + QUERY_REGISTRIES + " where lower(clientId) = lower(:clientId) or lower(serviceName) = lower(:serviceName)";
    private static final String QUERY_NEXT_ORDER_NUM = "select max(position) " + QUERY_REGISTRIES;
    private static final String QUERY_REGISTRY_BY_KEY = QUERY_REGISTRIES + " where apiKey = :apiKey";
    
    public CnsRegistry findByClientId(String clientId) {
        Query q = getSession().createQuery(QUERY_REGISTRY_BY_CLIENT_ID);
        q.setString("clientId", clientId);
        // uniqueResult returns null when nothing matches and throws if more than one row matches.
        return (CnsRegistry) q.uniqueResult();
    }
    
    public CnsRegistry findByServiceName(String serviceName) {
        Query q = getSession().createQuery(QUERY_REGISTRY_BY_SERVICE_NAME);
        q.setString("serviceName", serviceName);
        return (CnsRegistry) q.uniqueResult();
    }
    
    @Override
    public CnsRegistry findAndUpdateBilling(String apiKey, String billingId) {
        // Passes billingId through unchanged, null included; when no row has the key, it returns
        // null and writes nothing.
        CnsRegistry found = findByApiKey(apiKey);
        updateBillingId(found, billingId);
        return found;
    }
    
    @Override
    public CnsRegistry findAndUpdateBilling(String apiKey) {
        CnsRegistry found = findByApiKey(apiKey);
        if (found != null) {
            // Uses the row's own client id as its billing id, so client "acme" gets billing id
            // "acme".
            updateBillingId(found, found.getClientId());
        }
        return found;
    }
    
    private void updateBillingId(CnsRegistry found, String billingId) {
        if (found == null) {
            return;
        }
        // ObjectUtils.equals treats two nulls as equal, so an unchanged value, null included,
        // causes no save.
        if (!ObjectUtils.equals(found.getBillingId(), billingId)) {
            found.setBillingId(billingId);
            getSession().save(found);
        }
    }
    
    public boolean hasClientId(String clientId) {
        Query q = getSession().createQuery(QUERY_NUM_REGISTRY_BY_CLIENT_ID);
        q.setString("clientId", clientId);
        // The count comes back as a Number whose concrete type is chosen by Hibernate, hence the
        // cast to Number before intValue.
        return ((Number) q.uniqueResult()).intValue() > 0;
    }
    
    public boolean hasServiceName(String serviceName) {
        Query q = getSession().createQuery(QUERY_NUM_REGISTRY_BY_SERVICE_NAME);
        q.setString("serviceName", serviceName);
        return ((Number) q.uniqueResult()).intValue() > 0;
    }
    
    public CnsRegistry saveOrUpdate(CnsRegistry registry) {
        NullUtil.assertNotNull(registry, "registry");
        // A negative position means unassigned; the next number is taken before saving.
        if (registry.getPosition() < 0) {
            registry.setPosition(getNextEntryOrderNumber());
        }
        // The UUID lookup decides the path: an unknown UUID is inserted with save, while a known
        // one is copied onto the persistent row with merge.
        CnsRegistry existingProfile = getRegistryByUuid(registry.getUuid());
        if (existingProfile == null) {
            getSession().save(registry);
        } else {
            // Keep the stored API key when none is given.
            if (registry.getApiKey() == null) {
                registry.setApiKey(existingProfile.getApiKey());
            }
            // merge copies this detached object's state onto the managed instance; the method
            // returns the argument, not the managed copy.
            getSession().merge(registry);
        }
        return registry;
    }
    
    public List<CnsRegistry> getRegistries() {
        Query q = getSession().createQuery(QUERY_REGISTRIES + " " + ORDER_BY);
        return HibernateCastUtil.list(q);
    }

    public boolean isUnique(CnsRegistry registry) {
        Query q = getSession().createQuery(QUERY_NUM_REGISTRY_BY_ANY_SVR_CLI_ID);
        q.setString("serviceName", registry.getServiceName());
        q.setString("clientId", registry.getClientId());
        // A count of zero means neither the client id nor the service name is already in use.
        return ((Number) q.uniqueResult()).intValue() <= 0;
    }
    
    public void delete(List<GwtFriendlyUuid> uuids) {
        // A null or empty list does nothing, and UUIDs with no matching row are skipped.
        if (uuids == null || uuids.isEmpty()) {
            return;
        }
        for (GwtFriendlyUuid id : uuids) {
            CnsRegistry registryToDelete = getRegistryByUuid(id);
            if (registryToDelete != null) {
                getSession().delete(registryToDelete);
            }
        }
    }
    
    private CnsRegistry getRegistryByUuid(GwtFriendlyUuid registryUuid) {
        return (CnsRegistry) getSession().get(CnsRegistry.class, registryUuid);
    }
    
    /**
     * max(position) yields null on an empty table, giving 0; otherwise the result is one past the
     * highest, so stored positions 0 to 4 give 5.
     */
    private int getNextEntryOrderNumber() {
        Query q = getSession().createQuery(QUERY_NEXT_ORDER_NUM);
        Integer result = (Integer) q.uniqueResult();
        if (result == null) {
            return 0;
        }
        return result + 1;
    }

    @Override
    public CnsRegistry findByApiKey(String apiKey) {
        Query q = getSession().createQuery(QUERY_REGISTRY_BY_KEY);
        // This is an exact, case-sensitive match, unlike the client id and service name lookups.
        q.setString("apiKey", apiKey);
        return (CnsRegistry) q.uniqueResult();
    }

}
