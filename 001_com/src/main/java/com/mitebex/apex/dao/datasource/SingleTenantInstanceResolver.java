package com.mitebex.apex.dao.datasource;

/**
 * Tenant resolver of a single-tenant install: every session belongs to the one instance named in
 * the context.
 */
public class SingleTenantInstanceResolver implements TenantInstanceResolver {

    private final TenantInfo tenantInfo;

    public SingleTenantInstanceResolver(String instanceName) {
        this.tenantInfo = TenantInfo.TenantInfoBuilder.newBuilder().withInstanceName(instanceName).build();
    }

    @Override
    public TenantInfo getTenantInfo() {
        return tenantInfo;
    }
}
