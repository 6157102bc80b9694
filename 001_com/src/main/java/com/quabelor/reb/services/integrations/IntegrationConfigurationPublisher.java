/*
 * Talks over HTTP to a configured remote host using basic-auth credentials. It fetches an
 * invocation's log, posts ticket requests, posts OAuth credential checks, and posts to a fixed API
 * path on an endpoint's host to test that endpoint's credentials. Each call opens a fresh
 * HttpClientAdapter in try-with-resources and builds an Apache HttpClient, sending preemptive
 * basic auth when both user name and password are non-blank. It sends one request and copies the
 * status code and body into a GetResponse or PostResponse before the response is closed. Request
 * bodies go through the shared Gson instance, which keeps nulls and skips HTML escaping.
 */
package com.quabelor.reb.services.integrations;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationTicketRequest;
import com.quabelor.model.integrations.OAuthValidationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class IntegrationConfigurationPublisher {
    /**
     * Created with each publisher; in this file it is used only to decrypt the endpoint's stored
     * password for the endpoint credential check.
     */
    transient IntegrationService integrationService = new IntegrationServiceImpl();
    /**
     * serializeNulls writes null fields as JSON null in request bodies, and the registered
     * deserializer builds OAuthCredsValidationResult from the response JSON.
     */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .registerTypeAdapter(OAuthCredsValidationResult.class, new OAuthCredsValidationResultDeserializer())
            .create();

    /**
     * Concatenated directly after the configured host, so the host string must not end in a slash
     * or the URL gets a double slash.
     */
    private static final String API_CONTEXT_PATH = "/api/integration/1";

    private final String cloudAgentHost;
    private final String cloudAgentUser;
    private final String cloudAgentPassword;

    public IntegrationConfigurationPublisher(String cloudAgentHost, String cloudAgentUser, String cloudAgentPassword) {
        this.cloudAgentHost = cloudAgentHost;
        this.cloudAgentUser = cloudAgentUser;
        this.cloudAgentPassword = cloudAgentPassword;
    }

    /**
     * Any status of 300 or above throws, redirects included; 1xx and 2xx pass.
     */
    private void validateStatusCode(int status) {
        if (status >= 300) {
            throw new RuntimeException("Failed to get log status; server replied " + status);
        }
    }

    /**
     * This method calls a REST endpoint implemented by CloudAgent.
     */
    String getLogFileContents(String logFileName) throws IOException, URISyntaxException {
        // A null or blank name returns null without sending a request.
        if (StringUtils.isBlank(logFileName)) return null;

        // The execution id is the name with every ".log.gz" removed, so "abc.log.gz" becomes
        // "abc". replace is case sensitive while the gzip check below is not, so "ABC.LOG.GZ"
        // keeps its suffix in the URL but is still read as gzip.
        String executionId = logFileName.replace(".log.gz", "");
        String remoteHostUrl = this.cloudAgentHost + API_CONTEXT_PATH + "/invocations/" + executionId + "/log";
        // The body is read before validate runs. A status of 300 or more then throws a
        // RuntimeException naming the status, which the catch below wraps again with the URL.
        try (HttpClientAdapter adapter = new HttpClientAdapter()) {
            return adapter
                    .buildHttpClient(cloudAgentHost, cloudAgentUser, cloudAgentPassword)
                    .get(remoteHostUrl, logFileName.toLowerCase().endsWith(".gz"))
                    .validate(this::validateStatusCode)
                    .getResponseBodyAsString();
        } catch (RuntimeException e) {
            // Only unchecked exceptions are wrapped with the URL; IOException and
            // URISyntaxException propagate unchanged.
            throw new RuntimeException("Exception getting logfile contents from " + remoteHostUrl, e);
        }
    }

    /**
     * This method calls a REST endpoint implemented by CloudAgent.
     *
     * @return the HTTP status code of the response
     */
    public int createIntegrationTicket(IntegrationTicketRequest ticketRequest)
            throws IOException, URISyntaxException {
        // The status code is returned without validation, so callers must judge it; the response
        // body is read and dropped.
        String remoteHostUrl = this.cloudAgentHost + API_CONTEXT_PATH + "/tickets";
        try (HttpClientAdapter adapter = new HttpClientAdapter()) {
            return adapter
                    .buildHttpClient(cloudAgentHost, cloudAgentUser, cloudAgentPassword)
                    .post(remoteHostUrl, ticketRequest)
                    .getResponseCode();
        }
    }

    public OAuthCredsValidationResult validateOauthCreds(IntegrationEndpoint endpoint)
            throws IOException, URISyntaxException {
        String remoteHostUrl = this.cloudAgentHost + API_CONTEXT_PATH + "/oauth2/validation";
        OAuthValidationRequest validationRequest = new OAuthValidationRequest(endpoint);

        try (HttpClientAdapter adapter = new HttpClientAdapter()) {
            String json = adapter
                    .buildHttpClient(cloudAgentHost, cloudAgentUser, cloudAgentPassword)
                    .post(remoteHostUrl, validationRequest)
                    .getResponseBodyAsString();
            // No status check runs first, so any response body is handed to Gson. An empty body
            // makes Gson return null.
            return GSON.fromJson(json, OAuthCredsValidationResult.class);
        }
    }

    public ServiceNowCredsValidationResult validateServiceNowCreds(IntegrationEndpoint endpoint)
            throws IOException, URISyntaxException {
        // Only the host of the endpoint URL is kept; its scheme, port and path are replaced by
        // https and the fixed API path.
        URI uri = new URI(endpoint.getUrl());
        String remoteHostUrl = "https://" + uri.getHost() + "/api/x_xma_quabelor/xm/engage";

        ServiceNowCredsValidationResult result = new ServiceNowCredsValidationResult();
        try (HttpClientAdapter adapter = new HttpClientAdapter()) {
            // Posts the literal JSON text null as the body, since Gson serializes a null object
            // that way, using the endpoint's user name and decrypted password.
            Integer statusCode = adapter
                    .buildHttpClient(uri.getHost(), endpoint.getUsername(), integrationService.decryptPassword(endpoint.getPassword()))
                    .post(remoteHostUrl, null)
                    .getResponseCode();
            // Any status code is recorded as is; interpreting it is left to the caller of the
            // result.
            result.setCode(statusCode);
        } catch (UnknownHostException e) {
            // An unresolvable host is reported as code 404 instead of being thrown; other IO
            // errors still propagate.
            result.setCode(404);
        }
        return result;
    }

    public String getCloudAgentHost() {
        return cloudAgentHost;
    }

    public String getCloudAgentUser() {
        return cloudAgentUser;
    }

    /**
     * Owns one connection manager, one client and one auth context for a short run of requests.
     * close must run to shut the manager down, which the callers' try-with-resources ensures.
     */
    private static class HttpClientAdapter implements AutoCloseable {
        /**
         * 15000 ms, used both as the manager's socket read timeout and as the request socket
         * timeout; no connect timeout is set here.
         */
        private static final int CONNECTION_TIMEOUT = 15000;
        private final BasicHttpClientConnectionManager connectionManager;
        private final RequestConfig requestConfig;
        private final HttpClientContext context;

        @SuppressWarnings("unused")
        private HttpUriRequest request;
        private CloseableHttpClient httpClient;

        HttpClientAdapter() {
            this.connectionManager = new BasicHttpClientConnectionManager();
            SocketConfig socketConfig = SocketConfig.custom()
                    .setSoTimeout(CONNECTION_TIMEOUT)
                    .build();
            connectionManager.setSocketConfig(socketConfig);

            this.requestConfig = RequestConfig.custom()
                    .setSocketTimeout(CONNECTION_TIMEOUT)
                    .build();

            this.context = HttpClientContext.create();
        }

        /**
         * Must be called before get or post, because httpClient stays null until here. hostStr
         * must parse as an HttpHost, and credentials are scoped to its host name and port. Putting
         * BasicScheme in the auth cache makes requests run with this context send the
         * Authorization header on the first try instead of waiting for a 401 challenge.
         */
        HttpClientAdapter buildHttpClient(String hostStr, String username, String password)
                throws URISyntaxException, IOException {
            HttpClientBuilder builder = HttpClientBuilder.create();

            HttpHost host = HttpHost.create(hostStr);
            builder.setDefaultRequestConfig(requestConfig);
            builder.setConnectionManager(connectionManager);

            // If either value is blank, no credentials are set and requests go out without
            // authentication.
            if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
                AuthScheme authScheme = new BasicScheme();
                AuthScope authScope = new AuthScope(host.getHostName(), host.getPort());

                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(authScope, credentials);
                builder.setDefaultCredentialsProvider(credentialsProvider);

                // Also stored in the context, because post executes with this context.
                context.setCredentialsProvider(credentialsProvider);

                AuthCache authCache = new BasicAuthCache();
                authCache.put(host, authScheme);
                context.setAuthCache(authCache);
            }
            this.httpClient = builder.build();
            return this;
        }

        /**
         * Executes with the auth context and reads the whole response into a PostResponse before
         * try-with-resources closes it.
         */
        public PostResponse post(String uriStr, Object content) throws IOException, URISyntaxException {
            HttpPost postRequest = new HttpPost(new URI(uriStr));
            postRequest.setEntity(toRequestEntity(content));
            try (CloseableHttpResponse response = this.httpClient.execute(postRequest, this.context)) {
                return new PostResponse(response);
            }
        }

        /**
         * Unlike post, runs without the context, so only the client's default credentials provider
         * applies; gzipMode decides whether the body is gunzipped.
         */
        public GetResponse get(String uriStr, boolean gzipMode) throws IOException, URISyntaxException {
            HttpGet getRequest = new HttpGet(new URI(uriStr));
            try (CloseableHttpResponse response = this.httpClient.execute(getRequest)) {
                return new GetResponse(response, gzipMode);
            }
        }

        /**
         * Serializes with the shared Gson, so null content becomes the text null, and sends it as
         * application/json, whose ContentType charset is UTF-8.
         */
        private HttpEntity toRequestEntity(Object content) throws UnsupportedEncodingException {
            String jsonStr = GSON.toJson(content);
            jsonStr = new String(jsonStr.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            return new StringEntity(jsonStr, ContentType.APPLICATION_JSON);
        }

        /**
         * Closes the client quietly, which ignores a null client from an adapter that was never
         * built, then shuts the connection manager down.
         */
        @Override
        public void close() {
            IOUtils.closeQuietly(httpClient);
            connectionManager.shutdown();
        }

        @Override
        public void finalize() {
            close();
        }
    }

    /**
     * Captures the response the same way as GetResponse but never gunzips the body.
     */
    private static class PostResponse extends GetResponse {
        PostResponse(CloseableHttpResponse response) {
            super(response, false);
        }
    }

    private static class GetResponse {
        private final int responseCode;
        private final String responseBody;

        /**
         * Reads the whole body while the response is still open, decoding it with the JVM default
         * charset. Any failure in reading, such as a missing entity or bad gzip data, is printed
         * rather than thrown. The object then holds the status code and an empty string.
         */
        GetResponse(CloseableHttpResponse response, boolean gzipMode) {
            this.responseCode = response.getStatusLine().getStatusCode();
            String responseBody = "";
            try {
                HttpEntity entity = response.getEntity();
                InputStream is = gzipMode ? new GZIPInputStream(entity.getContent()) : entity.getContent();
                Charset charSet = Charset.defaultCharset();
                responseBody = CharStreams.toString(new InputStreamReader(is, charSet));
                // Consumes the entity so the connection can go back to the manager.
                EntityUtils.consume(response.getEntity());
            } catch (Exception e) {
                System.out.println("Exception: " + e);
            }
            this.responseBody = responseBody;
        }

        /**
         * Lets the caller's check throw on a bad code, and returns this so the chain can go on to
         * the body.
         */
        GetResponse validate(StatusValidator validator) {
            validator.validate(this.responseCode);
            return this;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseBodyAsString() {
            return responseBody;
        }
    }

    /**
     * Single-method shape so a method reference such as validateStatusCode can be passed to
     * validate.
     */
    private interface StatusValidator {
        void validate(int status);
    }
}
