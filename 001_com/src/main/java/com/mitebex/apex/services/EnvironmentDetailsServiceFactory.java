/*
 * Picks which environment-details implementation the application uses. Both the single-tenant and
 * the multi-tenant instances are supplied at construction, and the flag given there decides which
 * one generate hands out. Nothing changes the flag afterwards, so every call to generate returns
 * the same shared instance.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.services.view.EnvironmentDetailsService;

public class EnvironmentDetailsServiceFactory {
    
    private final EnvironmentDetailsServiceImpl environmentDetailsService;
    private final MultiTenantEnvDetailsServiceImpl multiTenantEnvDetailsService;
    private boolean isMultitenant;
    
    public EnvironmentDetailsServiceFactory( EnvironmentDetailsServiceImpl environmentDetailsService,
                                             MultiTenantEnvDetailsServiceImpl multiTenantEnvDetailsService,
                                             boolean isMultitenant) {
        this.environmentDetailsService = environmentDetailsService;
        this.multiTenantEnvDetailsService = multiTenantEnvDetailsService;
        this.isMultitenant = isMultitenant;
    }
    
    public EnvironmentDetailsService generate() {
        if(isMultitenant) {
            return multiTenantEnvDetailsService;
        }
        
        return environmentDetailsService;
    }
}
