/*
 * Gives Hibernate the current tenant identifier, taken as the instance name in
 * TenantInstanceResolver's tenant info.
 */
package com.mitebex.apex.dao.datasource;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;

public class CurrentTenantIdentifierResolverImpl implements CurrentTenantIdentifierResolver {
    private final TenantInstanceResolver tenantInstanceResolver;

    public CurrentTenantIdentifierResolverImpl(TenantInstanceResolver tenantInstanceResolver) {
        this.tenantInstanceResolver = tenantInstanceResolver;
    }
    
    /**
     * Resolves tenant identifier for a current thread.
     *
     * @return tenant id.
     */
	@Override
	public String resolveCurrentTenantIdentifier() {
		
		return tenantInstanceResolver.getTenantInfo().getInstanceName();
	}

    @Override
    public boolean validateExistingCurrentSessions() {
        // Returning true makes Hibernate check that an existing current session's tenant matches
        // the identifier resolved here.
        return true;
    }

}
