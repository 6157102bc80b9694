/*
 * Spring factory bean that collects the six collaborators through setter injection and passes them
 * to the builder to produce a properties object. Because isSingleton returns false, each getObject
 * call builds a fresh instance. The builder's null checks run at that point, so a missing required
 * property shows up as a NullPointerException when the bean is requested, not when the setters
 * run.
 */
package com.mitebex.apex.dao.datasource;

import com.mitebex.apex.services.view.EnvironmentDetailsService;

import org.springframework.beans.factory.FactoryBean;

/**
 * A factory bean for routing data source properties
 */
public class QuabeLorRoutingDataSourcePropertiesFactoryBean implements FactoryBean<QuabeLorRoutingDataSourceProperties> {

    private TenantInstanceResolver tenantInstanceResolver;
    private DatabaseConnectionResolver connectionResolver;
    private HikariDataSourceFactory hikariDataSourceFactory;
    private String poolConfigName;
    private ConsulDnsServerLookup consulDnsServerLookup;
    private EnvironmentDetailsService environmentDetailsService;

    @Override
    public QuabeLorRoutingDataSourceProperties getObject() throws Exception {
        // The order of the with-calls does not matter, because all validation happens in build.
        return QuabeLorRoutingDataSourceProperties.QuabeLorRoutingDataSourcePropertiesBuilder.newBuilder()
                .withAlarmPointDataSourceFactory(hikariDataSourceFactory)
                .withConnectionResolver(connectionResolver)
                .withPoolConfigName(poolConfigName)
                .withTenantInstanceResolver(tenantInstanceResolver)
                .withConsulDnsLookup(consulDnsServerLookup)
                .withEnvironmentDetailsService(environmentDetailsService)
                .build();
    }

    @Override
    public Class<?> getObjectType() {
        return QuabeLorRoutingDataSourceProperties.class;
    }

    @Override
    public boolean isSingleton() {
        // Spring calls getObject again on each request instead of caching the result.
        return false;
    }

    public void setTenantInstanceResolver(TenantInstanceResolver tenantInstanceResolver) {
        this.tenantInstanceResolver = tenantInstanceResolver;
    }

    public void setConnectionResolver(DatabaseConnectionResolver connectionResolver) {
        this.connectionResolver = connectionResolver;
    }

    /**
     * Feeds withAlarmPointDataSourceFactory in getObject and is required there.
     */
    public void setHikariDataSourceFactory(HikariDataSourceFactory hikariDataSourceFactory) {
        this.hikariDataSourceFactory = hikariDataSourceFactory;
    }

    /**
     * Optional: build accepts a null pool config name.
     */
    public void setPoolConfigName(String poolConfigName) {
        this.poolConfigName = poolConfigName;
    }

    /**
     * Required: build rejects null even though the routing data source never reads it.
     */
    public void setConsulDnsServerLookup(ConsulDnsServerLookup consulDnsServerLookup){
        this.consulDnsServerLookup = consulDnsServerLookup;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

}
