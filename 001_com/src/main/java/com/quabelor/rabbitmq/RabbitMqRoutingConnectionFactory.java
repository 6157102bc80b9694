/*
 * Hands out RabbitMQ connections per tenant. Each getConnection call asks the tenant resolver for
 * the current tenant's multinode version, turns it into a virtual host name, and finds or creates
 * a ConnectionHolder for that name in a concurrent map. The holder builds its ConnectionFactory
 * once from the values the setters stored, and reopens its connection whenever it is missing or
 * closed. close walks every holder created so far.
 */
package com.quabelor.rabbitmq;

import com.mitebex.apex.dao.datasource.TenantInstanceResolver;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps one RabbitMQ connection per virtual host, choosing the virtual host from the current tenant's multinode version.
 */
public class RabbitMqRoutingConnectionFactory {
    private String versionProperty;
    /**
     * Used as both the virtual host and the map key when the tenant has no multinode version. It
     * must be non-null in that case, because ConcurrentHashMap rejects null keys.
     */
    private String fallbackVirtualHost;

    private String host;
    private Integer port;
    private String username;
    private String password;
    /**
     * Base name that the multinode version is appended to. The connection factory is never given
     * this value directly.
     */
    private String virtualHost;
    private Long networkRecoveryInterval;
    private Integer connectionTimeout;
    private Integer channelRpcTimeout;
    private Integer handshakeTimeout;
    private Boolean automaticRecoveryEnabled;
    private Boolean topologyRecoveryEnabled;
    private TenantInstanceResolver tenantInstanceResolver;

    /**
     * Keyed by virtual host name. Entries are never removed, so a holder lasts as long as this
     * object.
     */
    private Map<String, ConnectionHolder> proxy = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent runs the builder at most once per virtual host. Settings changed after the
     * first call for a host therefore do not reach that host's holder.
     */
    private ConnectionHolder get() {
        // The lambda parameter virtualHost, which is the computed map key, shadows the field. As a
        // result the connection opens on the tenant's routed virtual host.
        return proxy.computeIfAbsent(getCurrentVhost(), (virtualHost) -> {
            ConnectionFactory connectionFactory = new ConnectionFactory();

            connectionFactory.setHost(host);
            connectionFactory.setPort(port);
            // Null settings are skipped, so the ConnectionFactory keeps its own defaults for them.
            if (getUsername() != null) {
                connectionFactory.setUsername(getUsername());
            }
            if (getPassword() != null) {
                connectionFactory.setPassword(getPassword());
            }
            if (StringUtils.isNotBlank(virtualHost)) {
                connectionFactory.setVirtualHost(virtualHost);
            }
            if (networkRecoveryInterval != null) {
                connectionFactory.setNetworkRecoveryInterval(networkRecoveryInterval);
            }
            if (connectionTimeout != null) {
                connectionFactory.setConnectionTimeout(getConnectionTimeout());
            }
            if (channelRpcTimeout != null) {
                connectionFactory.setChannelRpcTimeout(channelRpcTimeout);
            }
            if (handshakeTimeout != null) {
                connectionFactory.setHandshakeTimeout(handshakeTimeout);
            }
            if (automaticRecoveryEnabled != null) {
                connectionFactory.setAutomaticRecoveryEnabled(automaticRecoveryEnabled);
            }
            if (topologyRecoveryEnabled != null) {
                connectionFactory.setTopologyRecoveryEnabled(topologyRecoveryEnabled);
            }
            return new ConnectionHolder(connectionFactory);
        });
    }

    private String getCurrentVhost() {
        String multinodeVersion = tenantInstanceResolver.getTenantInfo().getMultinodeVersion();
        if (multinodeVersion == null) {
            return fallbackVirtualHost;
        }
        // Dots become hyphens, so a base of "apex" with version "2.5.1" gives "apex-2-5-1".
        return virtualHost + '-' + multinodeVersion.replace('.', '-');
    }

    /**
     * The tenant is resolved again on every call, so two calls can return connections on different
     * virtual hosts.
     */
    public Connection getConnection() throws IOException, TimeoutException {
        return get().getConnection();
    }

    /**
     * Only open connections are closed and the holders stay in the map. A later getConnection for
     * the same host opens a fresh connection through its existing holder.
     */
    public void close(final int closeTimeout) throws IOException {
        for (ConnectionHolder c : proxy.values()) {
            c.close(closeTimeout);
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
    }

    public Long getNetworkRecoveryInterval() {
        return networkRecoveryInterval;
    }

    public void setNetworkRecoveryInterval(Long networkRecoveryInterval) {
        this.networkRecoveryInterval = networkRecoveryInterval;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getChannelRpcTimeout() {
        return channelRpcTimeout;
    }

    public void setChannelRpcTimeout(Integer channelRpcTimeout) {
        this.channelRpcTimeout = channelRpcTimeout;
    }

    public Integer getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public void setHandshakeTimeout(Integer handshakeTimeout) {
        this.handshakeTimeout = handshakeTimeout;
    }

    public Boolean getAutomaticRecoveryEnabled() {
        return automaticRecoveryEnabled;
    }

    public void setAutomaticRecoveryEnabled(Boolean automaticRecoveryEnabled) {
        this.automaticRecoveryEnabled = automaticRecoveryEnabled;
    }

    public Boolean getTopologyRecoveryEnabled() {
        return topologyRecoveryEnabled;
    }

    public void setTopologyRecoveryEnabled(Boolean topologyRecoveryEnabled) {
        this.topologyRecoveryEnabled = topologyRecoveryEnabled;
    }

    public String getVersionProperty() {
        return versionProperty;
    }

    public void setVersionProperty(String versionProperty) {
        this.versionProperty = versionProperty;
    }

    public String getFallbackVirtualHost() {
        return fallbackVirtualHost;
    }

    public void setFallbackVirtualHost(String fallbackVirtualHost) {
        this.fallbackVirtualHost = fallbackVirtualHost;
    }

    public TenantInstanceResolver getTenantInstanceResolver() {
        return tenantInstanceResolver;
    }

    public void setTenantInstanceResolver(TenantInstanceResolver tenantInstanceResolver) {
        this.tenantInstanceResolver = tenantInstanceResolver;
    }

    /**
     * Owns one lazily opened connection for one virtual host.
     */
    private static class ConnectionHolder {
        private final ConnectionFactory connectionFactory;
        private volatile Connection connection;

        public ConnectionHolder(ConnectionFactory connectionFactory) {
            this.connectionFactory = connectionFactory;
        }

        /**
         * Synchronized so that concurrent callers for the same host cannot each open a connection.
         * A connection closed by the broker or by close is replaced on the next call.
         */
        public synchronized Connection getConnection() throws IOException, TimeoutException {
            if (connection == null || !connection.isOpen()) {
                connection = connectionFactory.newConnection();
            }
            return connection;
        }

        /**
         * This method is not synchronized. The volatile field lets it see the connection most
         * recently stored by getConnection.
         */
        public void close(final int closeTimeout) throws IOException {
            if (connection != null && connection.isOpen()) {
                connection.close(closeTimeout);
            }
        }
    }
}
