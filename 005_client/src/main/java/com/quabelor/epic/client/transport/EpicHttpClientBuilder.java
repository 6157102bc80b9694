package com.quabelor.epic.client.transport;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Builds the HTTP client the transport uses: direct, or through a proxy, with or without proxy
 * authentication.
 */
class EpicHttpClientBuilder {

    private HttpHost proxy;
    private EpicProxyAuthCredRequiredConfigurer proxyAuthConfigurer;

    private EpicHttpClientBuilder() {
    }

    static EpicHttpClientBuilder create() {
        return new EpicHttpClientBuilder();
    }

    EpicHttpClientBuilder withProxy(final HttpHost proxy) {
        this.proxy = proxy;
        return this;
    }

    EpicHttpClientBuilder withProxyAuth(final EpicProxyAuthCredRequiredConfigurer configurer) {
        this.proxyAuthConfigurer = configurer;
        return this;
    }

    /**
     * Proxy authentication is set up only with a proxy, and only for that proxy's host and port.
     */
    HttpClient build() {
        final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
        if (proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            if (proxyAuthConfigurer != null) {
                proxyAuthConfigurer.configureDefaultHttpClient(
                        new AuthScope(proxy.getHostName(), proxy.getPort()), client);
            }
        }
        return client;
    }
}
