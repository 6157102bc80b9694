/*
 * The constructor wires a pooling connection manager with the given timeouts and size into one
 * client, and destroy closes the client, then the pool.
 */
package com.mitebex.apex.component.httpclient;

import javax.annotation.PreDestroy;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Builds a single pooled HTTP client that is handed out to all callers.
 */
public class HttpMultiThreadedClientFactoryImpl implements HttpMultiThreadClientFactory {
	private final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
	private final RequestConfig requestConfig;
	private final CloseableHttpClient httpClient;

	public HttpMultiThreadedClientFactoryImpl(int soTimeout, int connectionTimeout, int maxTotalConnections) {
		connectionManager.setMaxTotal(maxTotalConnections);
		// The per-route cap equals the total, so requests to a single host may use the whole pool.
		connectionManager.setDefaultMaxPerRoute(maxTotalConnections);
		// A linger of zero makes close reset the socket at once and drop unsent data instead of
		// waiting; soTimeout is also reused below as the request socket timeout.
		SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(soTimeout).setSoLinger(0).build();
		connectionManager.setDefaultSocketConfig(socketConfig);
		requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(soTimeout).build();
		HttpClientBuilder builder = HttpClientBuilder.create();
		builder.setDefaultRequestConfig(requestConfig);
		builder.setConnectionManager(connectionManager);
		httpClient = builder.build();
	}

	@Override
	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Run by the container before disposal; closeQuietly ignores close failures, so the pool is
	 * still closed if closing the client fails.
	 */
	@PreDestroy
	public void destroy() {
		IOUtils.closeQuietly(httpClient);
		IOUtils.closeQuietly(connectionManager);
	}
}
