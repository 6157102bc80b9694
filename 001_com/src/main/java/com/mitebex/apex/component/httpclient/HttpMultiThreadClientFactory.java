/*
 * Supplies the HTTP client that transports execute their requests with.
 */
package com.mitebex.apex.component.httpclient;

import org.apache.http.impl.client.CloseableHttpClient;

public interface HttpMultiThreadClientFactory {
	CloseableHttpClient getHttpClient();
}
