/*
 * Reports environment details for a multi-tenant deployment. The environment name and type come
 * from the tenant info that the resolver returns on each call, and each is passed through the
 * imported encode helper. Region and data center are fixed strings given to the constructor.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.datasource.TenantInstanceResolver;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.quabelor.utility.QuabeLorUrlUtilities;

import javax.validation.constraints.NotNull;

public class MultiTenantEnvDetailsServiceImpl implements EnvironmentDetailsService {

    private final TenantInstanceResolver tenantInstanceResolver;
    private final String region;
    private final String envDataCenter;

    public MultiTenantEnvDetailsServiceImpl(@NotNull final TenantInstanceResolver keyResolver, @NotNull final String region,
            @NotNull final String envDataCenter) {
        this.tenantInstanceResolver = keyResolver;
        this.region = region;
        this.envDataCenter = envDataCenter;
    }

    @Override
    public String getEnvName() {
        return QuabeLorUrlUtilities.encode(tenantInstanceResolver.getTenantInfo().getEnvName());
    }

    @Override
    public String getEnvType() {
        return QuabeLorUrlUtilities.encode(tenantInstanceResolver.getTenantInfo().getEnvType());
    }

    @Override
    public String getEnvDataCenter() {
        return envDataCenter;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public boolean isMultiTenant() {
        // Fixed at true for this implementation, whatever tenant is current.
        return true;
    }
}
