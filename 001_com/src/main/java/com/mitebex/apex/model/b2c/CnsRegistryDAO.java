/*
 * Declares lookups, existence checks, a uniqueness check, save, bulk delete by UUID and a full
 * listing for CnsRegistry rows. It also declares two lookups by API key that also update the
 * billing id.
 */
package com.mitebex.apex.model.b2c;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public interface CnsRegistryDAO
{
    public CnsRegistry findByClientId(String clientId);
    public CnsRegistry findByServiceName(String serviceName);
    public CnsRegistry findAndUpdateBilling(String apiKey, String billingId);
    public CnsRegistry findAndUpdateBilling(String apiKey);
    public CnsRegistry findByApiKey(String apiKey);

    public boolean hasClientId(String clientId);
    public boolean hasServiceName(String serviceName);
    
    public CnsRegistry saveOrUpdate(CnsRegistry profile);
    public boolean isUnique(CnsRegistry profile);
    
    public void delete(List<GwtFriendlyUuid> uuids);
    
    public List<CnsRegistry> getRegistries();
}
