/*
 * Immutable holder for the collaborators the routing data source reads on every lookup: tenant
 * resolver, connection resolver, Hikari factory, pool config name, DNS lookup and environment
 * details service. Instances come only from the nested builder. Its build method checks five of
 * the six values for null, while poolConfigName may stay null. The routing data source reads these
 * values through the getters each time rather than copying them.
 */
package com.mitebex.apex.dao.datasource;

import com.google.common.base.Preconditions;
import com.mitebex.apex.services.view.EnvironmentDetailsService;

import javax.validation.constraints.NotNull;

/**
 * Properties for the routing data source
 */
public class QuabeLorRoutingDataSourceProperties {

    private final TenantInstanceResolver tenantInstanceResolver;
    private final DatabaseConnectionResolver connectionResolver;
    private final HikariDataSourceFactory hikariDataSourceFactory;
    /**
     * Passed to the pool factory when pools are created and used when logging change checks. build
     * does not check it, so it may be null.
     */
    private final String poolConfigName;
    private final ConsulDnsServerLookup consulDnsServerLookup;
    private final EnvironmentDetailsService environmentDetailsService;

    /**
     * Private, so build() is the only way in, which ensures the null checks have run. The values
     * are copied into final fields, so later builder calls do not change an instance that has
     * already been built.
     */
    private QuabeLorRoutingDataSourceProperties(QuabeLorRoutingDataSourcePropertiesBuilder builder) {
        this.tenantInstanceResolver = builder.tenantInstanceResolver;
        this.connectionResolver = builder.connectionResolver;
        this.hikariDataSourceFactory = builder.hikariDataSourceFactory;
        this.poolConfigName = builder.poolConfigName;
        this.consulDnsServerLookup = builder.consulDnsServerLookup;
        this.environmentDetailsService = builder.environmentDetailsService;
    }

    public TenantInstanceResolver getTenantInstanceResolver() {
        return tenantInstanceResolver;
    }

    public DatabaseConnectionResolver getConnectionResolver() {
        return connectionResolver;
    }

    public HikariDataSourceFactory getHikariDataSourceFactory() {
        return hikariDataSourceFactory;
    }

    public String getPoolConfigName() {
        return poolConfigName;
    }

    public ConsulDnsServerLookup getConsulDnsServerLookup() {
        return consulDnsServerLookup;
    }

    public EnvironmentDetailsService getEnvironmentDetailsService() {
        return environmentDetailsService;
    }

    /**
     * A builder for the routing data source properties
     */
    public static class QuabeLorRoutingDataSourcePropertiesBuilder {

        private TenantInstanceResolver tenantInstanceResolver;
        private DatabaseConnectionResolver connectionResolver;
        private HikariDataSourceFactory hikariDataSourceFactory;
        private String poolConfigName;
        private ConsulDnsServerLookup consulDnsServerLookup;
        private EnvironmentDetailsService environmentDetailsService;

        /**
         * Starts an empty builder. Each with-method returns the same builder for chaining, and a
         * repeated call overwrites the earlier value.
         */
        public static QuabeLorRoutingDataSourcePropertiesBuilder newBuilder() {
            return new QuabeLorRoutingDataSourcePropertiesBuilder();
        }

        public QuabeLorRoutingDataSourcePropertiesBuilder withEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
            this.environmentDetailsService = environmentDetailsService;
            return this;
        }

        public QuabeLorRoutingDataSourcePropertiesBuilder withTenantInstanceResolver(@NotNull TenantInstanceResolver tenantInstanceResolver) {
            this.tenantInstanceResolver = tenantInstanceResolver;
            return this;
        }

        public QuabeLorRoutingDataSourcePropertiesBuilder withConnectionResolver(@NotNull DatabaseConnectionResolver connectionResolver) {
            this.connectionResolver = connectionResolver;
            return this;
        }

        /**
         * Sets the factory that creates each tenant pool. It is the only setter for
         * hikariDataSourceFactory.
         */
        public QuabeLorRoutingDataSourcePropertiesBuilder withAlarmPointDataSourceFactory(@NotNull HikariDataSourceFactory hikariDataSourceFactory) {
            this.hikariDataSourceFactory = hikariDataSourceFactory;
            return this;
        }

        public QuabeLorRoutingDataSourcePropertiesBuilder withPoolConfigName(String configName) {
            this.poolConfigName = configName;
            return this;
        }

        public QuabeLorRoutingDataSourcePropertiesBuilder withConsulDnsLookup(ConsulDnsServerLookup consulDnsLookup){
            this.consulDnsServerLookup = consulDnsLookup;
            return this;
        }

        /**
         * Fails fast with a NullPointerException naming the first missing value, in the order
         * checked. The builder stays usable, and each build call returns a new, independent
         * instance.
         */
        public QuabeLorRoutingDataSourceProperties build() {
            Preconditions.checkNotNull(tenantInstanceResolver, "tenantInstanceResolver must not be null");
            Preconditions.checkNotNull(connectionResolver, "connectionResolver must not be null");
            Preconditions.checkNotNull(hikariDataSourceFactory, "hikariDataSourceFactory must not be null");
            Preconditions.checkNotNull(consulDnsServerLookup, "consulDnsServerLookup must not be null");
            Preconditions.checkNotNull(environmentDetailsService, "environmentDetailsService must not be null");
            return new QuabeLorRoutingDataSourceProperties(this);
        }
    }
}
