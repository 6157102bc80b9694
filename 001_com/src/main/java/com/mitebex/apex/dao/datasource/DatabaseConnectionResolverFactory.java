/*
 * Picks the DatabaseConnectionResolver the application uses: the Consul-based resolver when
 * EnvironmentDetailsService reports a multi-tenant install, and the configuration-file resolver
 * otherwise. Both resolvers are built before the choice and injected here.
 */
package com.mitebex.apex.dao.datasource;

import com.mitebex.apex.services.view.EnvironmentDetailsService;

import javax.annotation.concurrent.Immutable;
import javax.validation.constraints.NotNull;

/**
 * Produce the correct DatabaseConnectionResolver based on if this install is a multi tenant
 * or single tenant.
 */
@Immutable
public class DatabaseConnectionResolverFactory {
    private final DatabaseConnectionResolverFromConfigFile databaseConnectionResolverFromConfigFile;
    private final DatabaseConnectionResolverFromConsul databaseConnectionResolverFromConsul;
    private final EnvironmentDetailsService environmentDetailsService;

    public DatabaseConnectionResolverFactory(
            @NotNull DatabaseConnectionResolverFromConfigFile databaseConnectionResolverFromConfigFile,
            @NotNull DatabaseConnectionResolverFromConsul databaseConnectionResolverFromConsul,
            @NotNull EnvironmentDetailsService environmentDetailsService) {
        this.databaseConnectionResolverFromConfigFile = databaseConnectionResolverFromConfigFile;
        this.databaseConnectionResolverFromConsul = databaseConnectionResolverFromConsul;
        this.environmentDetailsService = environmentDetailsService;
    }

    /**
     * The environment check runs on every call, but each call returns one of the same two injected
     * instances, so no resolver is ever created here.
     */
    public DatabaseConnectionResolver generate() {
        if (environmentDetailsService.isMultiTenant()) {
            return databaseConnectionResolverFromConsul;
        } else {
            return databaseConnectionResolverFromConfigFile;
        }
    }
}
