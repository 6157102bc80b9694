/*
 * Sends one HTTP request built by a subclass, turns the reply into a CommunicationStatus and
 * follows redirects itself. postHttpRequest calls doSend with the subclass's request. While the
 * status is HTTP_REDICATION, it asks the subclass for a request to the returned location and sends
 * again. doSend adds preemptive basic authentication when credentials exist and records count and
 * time metrics. setHttpClientFactory must be called before any send, because every request takes
 * its client from that factory.
 */
package com.mitebex.apex.component.httpclient;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.b2c.CommunicationStatus;
import com.mitebex.apex.component.b2c.CommunicationStatus.Status;
import com.quabelor.metrics.Metric;
import com.quabelor.metrics.Metrics;
import com.quabelor.utility.HttpLogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class HttpClientTransportBase extends AlarmPointObject {
	/**
	 * Statuses treated as redirects are 301, 302, 303, 305, 307, 300 and 304; a reply with one of
	 * these and a location header never reaches constructRequestResult.
	 */
	private static final Set<Integer> REDIRECT_SET = new HashSet<Integer>(Arrays.asList(HttpStatus.SC_MOVED_PERMANENTLY, HttpStatus.SC_MOVED_TEMPORARILY, HttpStatus.SC_SEE_OTHER, HttpStatus.SC_USE_PROXY, HttpStatus.SC_TEMPORARY_REDIRECT, 300, 304));
	private static final String LOCATION = "location";
	/**
	 * Cap on follow-up requests after the first send.
	 */
	private static final int MAX_REDIRECTION = 10;
	private HttpMultiThreadClientFactory httpClientFactory;
	private Metrics metrics;

	public HttpClientTransportBase() {
	}

	public HttpClientTransportBase(Metrics metrics) {
		this.metrics = metrics;
	}

	protected abstract Credentials getCredentials();

	protected abstract HttpUriRequest getHttpRequestMethod() throws UnsupportedEncodingException;

	protected abstract HttpUriRequest getHttpRedirectRequestMethod(String location) throws UnsupportedEncodingException;

	/**
	 * Called for every reply that is not a redirect with a location; a redirect without one
	 * arrives here as the fatal error code, with a log text as the response.
	 */
	protected abstract CommunicationStatus constructRequestResult(int returnCode, String response, String contentType);

	public CommunicationStatus postHttpRequest(Metric... metricList) throws IOException {
		CommunicationStatus status = doSend(getHttpRequestMethod(), metricList);
		int maxRedirect = MAX_REDIRECTION;
		// The post-decrement tests 10 down to 1, so at most 10 redirects are followed, 11 sends in
		// all; the detailed message of a redirect status holds the location.
		while(status.getStatus() == Status.HTTP_REDICATION && maxRedirect-- > 0) {
			status = doSend(getHttpRedirectRequestMethod(status.getDetailedMessage()), metricList);
		}

		// Still redirecting after the cap means the limit ran out, which is reported as a fatal
		// error.
		if(status.getStatus() == Status.HTTP_REDICATION) {
			status = new CommunicationStatus(Status.FATAL_ERROR, logString(LogMessages.HTTPC_EXAHUST_REDIRECTION));
		}
		return status;
	}

	public CommunicationStatus postHttpRequest() throws IOException {
		// The cast selects the varargs overload with a null array, which both metric helpers skip.
		return postHttpRequest((Metric[])null);
	}

	/**
	 * Sends without credentials, redirect handling or metrics; a non-2xx reply is only logged, and
	 * its body is still returned.
	 */
	protected String doSendSimple(HttpUriRequest request) throws IOException{
		CloseableHttpClient client = getClient(request);
		try(CloseableHttpResponse response = client.execute(request)) {
			int returnCode = response.getStatusLine().getStatusCode();
			String responseStr = EntityUtils.toString(response.getEntity());
			if(returnCode < 200 || returnCode >= 300) {
				getLogger().warn("ReturnedCode={0}, response={1}",returnCode,responseStr);
			}
			EntityUtils.consume(response.getEntity());
			return responseStr;
		}
	}

	private CloseableHttpClient getClient(HttpUriRequest request) {
		CloseableHttpClient httpClient = httpClientFactory.getHttpClient();
		logDebug(LogMessages.HTTP_REQUEST, HttpLogHelper.getRequestLogString(request));
		return httpClient;
	}

	private CommunicationStatus doSend(HttpUriRequest request, Metric... metricList) throws IOException{
		HttpClientContext context = HttpClientContext.create();
		Credentials credentials = getCredentials();
		// Caching a BasicScheme for the target host makes the client send the credentials with the
		// first request instead of waiting for a 401 challenge; AuthScope.ANY offers them for any
		// host and realm.
		if(credentials != null) {
			AuthScheme basicScheme = new BasicScheme();
			URI uri = request.getURI();
			AuthScope authScope = AuthScope.ANY;
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(authScope, credentials);
			context.setCredentialsProvider(credentialsProvider);
			AuthCache authCache = new BasicAuthCache();
			authCache.put(URIUtils.extractHost(uri), basicScheme);
			context.setAuthCache(authCache);
		}
		// Asks the server to close the connection after this reply instead of keeping it alive.
		request.addHeader("Connection","close");
		long startTime = System.currentTimeMillis();
		CloseableHttpClient client = getClient(request);
		try(CloseableHttpResponse response = client.execute(request, context)) {
			int returnCode = response.getStatusLine().getStatusCode();
			String responseStr = EntityUtils.toString(response.getEntity());
			// Only 2xx replies increment COUNT metrics; redirects and errors are timed but not
			// counted.
			if(returnCode >= 200 && returnCode < 300) {
				sendCountMetric(metricList);
			}
			if(REDIRECT_SET.contains(returnCode)) {
				Header locationHeader = response.getLastHeader(LOCATION);
				if (locationHeader != null) {
					String redirectLocation = locationHeader.getValue();
					logInfo(LogMessages.HTTPC_REDIRECTION_URL, redirectLocation);
					return new CommunicationStatus(Status.HTTP_REDICATION, redirectLocation);
				} else {
					logError(LogMessages.HTTPC_REDIRECTION_WITHOUT_URL, returnCode);
					responseStr = logString(LogMessages.HTTPC_REDIRECTION_WITHOUT_URL, returnCode);
					returnCode = Status.FATAL_ERROR.getCode();
				}
			}
			logDebug(LogMessages.HTTP_RESPONSE, HttpLogHelper.getResponseLogString(response));
			// Falls back to HttpClient's default text content type when the entity declares none.
			ContentType contentType = ContentType.getOrDefault(response.getEntity());
			return constructRequestResult(returnCode, responseStr, contentType.getMimeType());
		} finally {
			sendTimeMetric(startTime, metricList);
		}
	}

	public void setHttpClientFactory(HttpMultiThreadClientFactory httpClientFactory) {
		this.httpClientFactory = httpClientFactory;
	}

	/**
	 * Increments each non-null COUNT metric by name and ignores other types; a null Metrics or a
	 * null list makes this do nothing.
	 */
	private void sendCountMetric(Metric... metricList) {
		if(metrics != null && metricList != null) {
			for(Metric metric : metricList) {
				if(metric != null) {
					switch(metric.getType()) {
						case COUNT:
							metrics.incrementCounter(metric.getName());
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Records the elapsed milliseconds since doSend started for each non-null TIME metric, even
	 * when execute threw.
	 */
	private void sendTimeMetric(long startTime, Metric... metricList) {
		if(metrics != null && metricList != null) {
			for(Metric metric : metricList) {
				if(metric != null) {
					switch(metric.getType()) {
						case TIME:
							metrics.time(metric.getName(), System.currentTimeMillis() - startTime);
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
