/*
 * Declares create-or-update, lookup and delete of a SubscriptionFormDeviceFilter, with lookup and
 * delete both keyed by a primitive subscription domain id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.SubscriptionFormDeviceFilter;

public interface SubscriptionFormDeviceFilterDAO {
    public void createOrUpdateSubscriptionFormDeviceFilter(SubscriptionFormDeviceFilter deviceFilter);

    public SubscriptionFormDeviceFilter retrieveDeviceFilterBySubscriptionDomainId(long subDomainId);

    public void deleteDeviceFilterBySubscriptionDomainId(long subDomainId);
}
