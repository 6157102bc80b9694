package com.mitebex.apex.dao.datasource;

import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;

/**
 * Resolves the tenant's instance name and the domain returned provides the tenant identifier.
 */
public interface TenantInstanceResolver {
    /**
     * Called per session by Hibernate's tenant identifier resolver; failures surface as
     * AlarmPointInvalidStateException.
     */
    TenantInfo getTenantInfo() throws AlarmPointInvalidStateException;
}
