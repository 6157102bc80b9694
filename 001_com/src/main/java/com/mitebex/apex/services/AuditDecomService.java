/*
 * Sends audit records about a customer's decommissioning to a remote HTTP service as JSON. The
 * host is chosen from the environment type given by EnvironmentDetailsService. Callers must set
 * the environment service, username and password, then call init before initAudit or auditStage.
 * init builds one shared client with basic credentials, fixed timeouts and two retry layers, and
 * shutdown closes and discards it. Both audit methods go through doHttp, which treats 201 and 409
 * as success and turns any other status or I/O failure into a RuntimeException.
 */
package com.mitebex.apex.services;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AuditDecomService {

    private EnvironmentDetailsService environmentDetailsService;
    private String username;
    private String password;

    /**
     * initAudit sends to host plus this path; auditStage also appends "/" and the customer id.
     */
    private static final String PATH_AUDIT_DECOM = "/audit/decommission";
    /**
     * Used when the environment type is "prd" or "stg".
     */
    private static final String PROD_HOSTNAME = "https://provision.vendor.example";
    /**
     * The %s is replaced by the raw environment type, so "dev" yields the host with ".dev."
     * inserted.
     */
    private static final String DEV_TST_HOSTNAME = "https://provision.%s.vendor.example";
    /**
     * Null until init and again after shutdown; doHttp refuses to run while it is null.
     */
    private CloseableHttpClient httpClient;

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(AuditDecomService.class);

    /**
     * Connect and pool-wait limits are 10 s and the socket read limit is 15 s; each Duration
     * becomes an int of milliseconds, e.g. 10 s becomes 10000.
     */
    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setConnectTimeout((int)Duration.ofSeconds(10).toMillis())
            .setConnectionRequestTimeout((int)Duration.ofSeconds(10).toMillis())
            .setSocketTimeout((int)Duration.ofSeconds(15).toMillis())
            .build();

    /**
     * Shared limit for both the I/O retry handler and the 5xx retry strategy.
     */
    private static final int NUM_RETRIES = 3;

    /**
     * Retries I/O failures up to NUM_RETRIES times, even when the request was already sent. The
     * empty list means no IOException subclass is excluded from retrying.
     */
    private static class MyRetryHandler extends DefaultHttpRequestRetryHandler {
        public MyRetryHandler() {
            super(NUM_RETRIES,true, Collections.emptyList());
        }
        /**
         * Returning true makes the PUT and POST requests here eligible for retry, since the
         * default handler would not treat them as idempotent.
         */
        @Override
        protected boolean handleAsIdempotent(HttpRequest request) {
            return true;
        }
    }

    /**
     * Retries any response with status 500 or above; executionCount starts at 1, so with
     * maxRetries 3 a failing request is sent up to 4 times, pausing retryInterval ms between
     * tries.
     */
    private static class AggressiveRetryStrategy implements ServiceUnavailableRetryStrategy {

        private final int maxRetries;
        private final long retryInterval;

        /**
         * Args.positive throws IllegalArgumentException for zero or negative values.
         */
        public AggressiveRetryStrategy(final int maxRetries, final int retryInterval) {
            super();
            Args.positive(maxRetries, "Max retries");
            Args.positive(retryInterval, "Retry interval");
            this.maxRetries = maxRetries;
            this.retryInterval = retryInterval;
        }

        /**
         * Defaults to NUM_RETRIES retries one second (1000 ms) apart.
         */
        public AggressiveRetryStrategy() {
            this(NUM_RETRIES, 1000);
        }

        @Override
        public boolean retryRequest(final HttpResponse response, final int executionCount, final HttpContext context) {
            return executionCount <= maxRetries && response.getStatusLine().getStatusCode() >= 500;
        }

        @Override
        public long getRetryInterval() {
            return retryInterval;
        }
    }


    /**
     * Builds the http client; username and password must be set first.
     */
    public void init() {
        // Fails with NullPointerException if init runs before setUsername or setPassword.
        Objects.requireNonNull(username, "username is null");
        Objects.requireNonNull(password, "password is null");
        final CredentialsProvider provider = new BasicCredentialsProvider();
        final UsernamePasswordCredentials credentials
                = new UsernamePasswordCredentials(username, password);
        // AuthScope.ANY offers these credentials to whatever host and realm challenge the request.
        provider.setCredentials(AuthScope.ANY, credentials);

        // The ServiceUnavailableRetryStrategy retries on 5xx responses.
        // The HttpRequestRetryHandler retries when the execution fails with I/O exceptions.
        httpClient = HttpClientBuilder.create()
                .setDefaultRequestConfig(getRequestConfig())
                .setDefaultCredentialsProvider(provider)
                .setServiceUnavailableRetryStrategy(new AggressiveRetryStrategy())
                .setRetryHandler(new MyRetryHandler())
                .build();
    }


    /**
     * Returns the shared static timeout settings that init installs as the client's default.
     */
    @VisibleForTesting
    RequestConfig getRequestConfig() {
        return REQUEST_CONFIG;
    }


    /**
     * Releases the http client.
     */
    public void shutdown() {
        // Clearing the field makes later audit calls fail fast in doHttp, and repeated shutdown
        // calls do nothing.
        shutdownHttpClient(httpClient);
        httpClient = null;
    }

    /**
     * Closes the given client, logging any failure.
     *
     * @param httpClient the client to shut
     */
    private void shutdownHttpClient(final CloseableHttpClient httpClient) {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                // A failed close is only logged, so shutdown never throws for it.
                LOGGER.warn(e);
            }
        }
    }


    /**
     * Records the start of a decommission with an HTTP PUT carrying the customer id, hostname
     * prefix and company name.
     */
    public void initAudit(final String customerId, final String hostnamePrefix, final String companyName) {
        final HttpPut httpPut = new HttpPut(getHostname() + PATH_AUDIT_DECOM);
        final JSONObject payload = new JSONObject();
        payload.put("customerId", customerId);
        payload.put("hostnamePrefix", hostnamePrefix);
        payload.put("name", companyName);
        doHttp(httpPut, payload);
    }


    /**
     * Reports one stage by POSTing {"stage": stage} under the customer's path, e.g. customer "c1"
     * goes to .../audit/decommission/c1.
     */
    public void auditStage(final String customerId, final String stage) {
        final HttpPost httpPost = new HttpPost(getHostname() + PATH_AUDIT_DECOM + "/" + customerId);
        final JSONObject payload = new JSONObject();
        payload.put("stage", stage);
        doHttp(httpPost, payload);
    }


    private void doHttp(final HttpEntityEnclosingRequestBase httpRequest,
                        final JSONObject payload) {

        // Throws if init was never called or shutdown already ran.
        Objects.requireNonNull(httpClient, "httpClient is null");

        httpRequest.setEntity(new StringEntity(payload.toString(), ContentType.APPLICATION_JSON));
        httpRequest.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.toString());

        LOGGER.info("AUDIT_DECOM_HTTP_REQUEST: httpRequest=" + httpRequest + " payload=" + payload);

        // try-with-resources closes the response; by this point the retry layers have already
        // acted, so a 5xx here means retries ran out.
        try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
            if (response==null) {
                LOGGER.warn("AUDIT_DECOM_HTTP_RESPONSE: null");
                throw new RuntimeException("httpClient returned no response which should never happen");
            }
            final StatusLine statusLine = response.getStatusLine();
            LOGGER.info("AUDIT_DECOM_HTTP_RESPONSE: statusLine=" + statusLine);
            // Only 201 Created and 409 Conflict pass; any other code, including 200, is logged and
            // thrown.
            if (statusLine.getStatusCode() != HttpStatus.SC_CREATED &&
                    statusLine.getStatusCode() != HttpStatus.SC_CONFLICT) {

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    LOGGER.error("AUDIT_DECOM_HTTP_RESPONSE_BODY: " + EntityUtils.toString(entity));
                }
                // Releases the connection; it does nothing when the entity is null or was already
                // read by toString.
                EntityUtils.consume(entity);
                throw new RuntimeException("httpClient operation for audit decom returned unexpected http code " + response.getStatusLine());
            }

            // Drains the body on success so the connection can be reused.
            EntityUtils.consume(response.getEntity());
        } catch (IOException e) {
            LOGGER.warn("AUDIT_DECOM_HTTP_RESPONSE: exception=" + e.toString());
            throw new RuntimeException(e);
        }
    }

    @VisibleForTesting
    String getHostname() {
        // A null environment type makes the string switch throw NullPointerException.
        switch (environmentDetailsService.getEnvType()) {
            case "prd":
            case "stg":
                return PROD_HOSTNAME;
            default:
                return String.format(DEV_TST_HOSTNAME, environmentDetailsService.getEnvType());
        }
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
