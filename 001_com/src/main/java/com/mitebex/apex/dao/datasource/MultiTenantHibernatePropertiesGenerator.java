/*
 * Builds a Properties set that puts Hibernate into database-per-tenant mode. It wires in a tenant
 * identifier resolver and a connection provider, both backed by the given routing data source.
 */
package com.mitebex.apex.dao.datasource;

import com.google.common.base.Preconditions;

import java.util.Properties;

/**
 * Provides Hibernate properties specific to our multi-tenancy support.
 */
public class MultiTenantHibernatePropertiesGenerator {

    private final Properties hibernateProperties = new Properties();

    public MultiTenantHibernatePropertiesGenerator(QuabeLorRoutingDataSource quabeLorRoutingDataSource, Properties otherProperties) {
        Preconditions.checkNotNull(quabeLorRoutingDataSource, "quabeLorRoutingDataSource must not be null");
        Preconditions.checkNotNull(otherProperties, "otherProperties must not be null");

        // The caller's entries go in first, so the keys set below replace any same-named entries
        // passed in.
        hibernateProperties.putAll(otherProperties);

        hibernateProperties.put("hibernate.tenant_identifier_resolver",
                new CurrentTenantIdentifierResolverImpl(quabeLorRoutingDataSource.getProperties().getTenantInstanceResolver()));
        hibernateProperties.put("hibernate.multi_tenant_connection_provider",
                new MultiTenantConnectionProviderImpl(quabeLorRoutingDataSource));
        hibernateProperties.put("hibernate.multiTenancy",
                "DATABASE");

        // Stored as a Boolean object, not as the string "false".
        hibernateProperties.put("hibernate.temp.use_jdbc_metadata_defaults", false);
    }

    /**
     * Returns the live object rather than a copy, so changes made by callers affect it.
     */
    public Properties getHibernateProperties() {
        return hibernateProperties;
    }
}
