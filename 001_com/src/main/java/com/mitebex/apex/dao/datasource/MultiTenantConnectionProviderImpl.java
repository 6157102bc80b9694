package com.mitebex.apex.dao.datasource;

import com.mitebex.foundation.log.FormattedLogging;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.hibernate.service.UnknownUnwrapTypeException;

/**
 * Provides jdbc connections to Hibernate.
 *
 * <p>This implementation builds on the {@link QuabeLorRoutingDataSource}, which
 * handles all database connection pool and routing concerns.
 *
 */
public class MultiTenantConnectionProviderImpl implements MultiTenantConnectionProvider {

    private static final long serialVersionUID = 8388672178651271962L;
    private static final FormattedLogging LOG = FormattedLogging.getLogger(MultiTenantConnectionProviderImpl.class);

    private final QuabeLorRoutingDataSource routingDataSource;

    public MultiTenantConnectionProviderImpl(QuabeLorRoutingDataSource routingDataSource) {
        this.routingDataSource = routingDataSource;
    }

    /**
     * Hibernate calls this only without a tenant; with DATABASE multi-tenancy such a call is
     * treated as a programming error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Connection getAnyConnection() {
        // This provider functions from a current tenant identifier, and thus cannot provide connections if none is specified
        throw new IllegalStateException("Getting a connection without any tenant info is not allowed. This should never be invoked in multi-tenant settings.");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void releaseAnyConnection(Connection connection) throws SQLException {
        // This shouldn't ever happen. Log so we can clean up any code calling Hibernate operations without a tenant ID
        LOG.error("Multi-tenant alert: Closing a connection without any tenant info for connection url: {0}", connection.getMetaData().getURL());
        connection.close();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Connection getConnection(String tenantIdentifier) throws SQLException {
        // The tenant identifier is ignored here; the routing data source chooses the target
        // database itself.
        return routingDataSource.getConnection();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void releaseConnection(String tenantIdentifier, Connection connection) throws SQLException {
        connection.close();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean supportsAggressiveRelease() {
        // Connections are held for the whole session and not released after each statement.
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isUnwrappableAs(Class unwrapType) {
        return ConnectionProvider.class.equals(unwrapType)
                || MultiTenantConnectionProvider.class.equals(unwrapType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> unwrapType) {
        if (isUnwrappableAs(unwrapType)) {
            // The cast cannot fail, because only the two interfaces this class implements are
            // accepted.
            T returnVal = (T) this;
            return returnVal;
        } else {
            throw new UnknownUnwrapTypeException(unwrapType);
        }
    }

}
