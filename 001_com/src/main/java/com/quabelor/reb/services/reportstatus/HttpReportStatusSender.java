/*
 * Posts a callback's payload as JSON to the callback URL and reports the outcome to an
 * EventStatusCallbackErrorHandler. The public doPost reads the callback and detail text from the
 * CallbackData. The private doPost then builds the request, headers and client, and handleResponse
 * maps a 2xx status to handleSuccess and any other status to handleError. Exceptions raised along
 * the way reach handleException instead. The HttpClientContext is created once per sender and
 * reused, so auth state set on it stays for later calls on the same instance.
 */
package com.quabelor.reb.services.reportstatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackData;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.security.permission.PermissionConstants;
import com.quabelor.utility.HttpLogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * A responsible class to make HTTP post to the external system without knowledge of the content of
 * payload to be posted.
 *
 */
public class HttpReportStatusSender extends FoundationObject {
    /**
     * Shared serializer: serializeNulls keeps null fields as explicit JSON nulls, and
     * disableHtmlEscaping leaves characters such as < and = unescaped in the posted body.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .create();

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String X_FLOW_TRACE = "X-Flow-Trace";
    private static final String X_INTEGRATION_API_KEY = "X-Integration-ApiKey";
    private static final String X_INTEGRATION_SENDER_ID_KEY = "X-Integration-SenderId";
    private final EventStatusCallbackErrorHandler errorHandler;
    private final CallbackData model;
    /**
     * Created once in the constructor. buildAuthenticatingClient stores the credentials and a
     * preemptive auth cache on it, and execute uses it for the request.
     */
    private final HttpClientContext context;
    private final RequestConfig requestConfig;
    /**
     * Optional. When set, every client built here uses it; when null, HttpClientBuilder creates
     * its own connection manager.
     */
    private HttpClientConnectionManager connectionManager;

    public HttpReportStatusSender(CallbackData callbackData,
            EventStatusCallbackErrorHandler errorHandler,
            HttpClientConnectionManager connectionManager, RequestConfig requestConfig) {
        // Model and handler are required and fail fast with NullPointerException. requestConfig
        // and connectionManager may be null and are then left to HttpClient defaults.
        this.model = Objects.requireNonNull(callbackData);
        this.errorHandler = Objects.requireNonNull(errorHandler);
        this.requestConfig = requestConfig;
        this.connectionManager = connectionManager;
        this.context = HttpClientContext.create();
    }

    public void doPost() {
        long startTime = System.currentTimeMillis();
        String reportDetail = null;
        Callback callback = model.getCallback();

        String callbackUrl = callback.getUrl();
        reportDetail = model.getDetailInfo();

        // Every listed failure is logged and handed to handleException rather than thrown to the
        // caller. This includes the RuntimeException for a host-less URL and an
        // IllegalArgumentException from a malformed URL string.
        try {
            doPost(reportDetail, callback, callbackUrl);
        } catch (IOException | URISyntaxException | AuthenticationException
                | RuntimeException ex) {
            logError(LogMessages.SEND_STATUS_UPDATE_EXCEPTION, reportDetail);
            errorHandler.handleException(ex);
        } finally {
            // Runs on success and failure alike, so the elapsed time is logged for every attempt.
            logDebug(LogMessages.JOB_TIMING_LOG, reportDetail,
                    System.currentTimeMillis() - startTime);
        }
    }

    private void doPost(String reportDetail, Callback callback, String callbackUrl)
            throws AuthenticationException, URISyntaxException, UnsupportedEncodingException,
            IOException, ClientProtocolException {
        HttpPost request = new HttpPost(callbackUrl);
        // A URL without a host, such as the relative path "/status", is rejected here before any
        // header or client work. The public doPost catches the exception.
        if (request.getURI().getHost() == null) {
            throw new RuntimeException("Invalid callback URI " + callbackUrl);
        }

        // add content to the request
        request.setEntity(convertToHttpJSON(model.getPayload()));
        setHeaders(request, callback);

        logInfo(LogMessages.HTTP_REQUEST, HttpLogHelper.getRequestLogString(request));
        CloseableHttpClient httpClient = buildAuthenticatingClient(callback, request);
        // Try-with-resources closes the response after handleResponse has read it, which releases
        // the connection.
        try (CloseableHttpResponse response = httpClient.execute(request, context)) {
            handleResponse(reportDetail, request, response);
        }
    }

    private void handleResponse(String reportDetail, HttpPost request,
            CloseableHttpResponse response) throws ParseException, IOException {
        logInfo(LogMessages.HTTP_RESPONSE, HttpLogHelper.getResponseLogString(response));
        int returnCode = response.getStatusLine().getStatusCode();

        // Any 2xx counts as delivered, for example 200 or 204, while 199 and 300 both go to the
        // error branch.
        if (returnCode >= 200 && returnCode < 300) {
            logDebug(LogMessages.SEND_STATUS_UPDATE_SUCCESSFUL, reportDetail);
            errorHandler.handleSuccess(getText(response));
        } else {
            logInfo(LogMessages.SEND_STATUS_UPDATE_FAILED, reportDetail, returnCode,
                    EntityUtils.toString(request.getEntity()));
            // For example, a 503 with reason Service Unavailable gives "HTTP status code 503 -
            // Service Unavailable".
            String error = "HTTP status code " + response.getStatusLine().getStatusCode() + " - "
                    + response.getStatusLine().getReasonPhrase();
            errorHandler.handleError(error);
        }
    }

    /**
     * Returns the body as a string, or null when there is no entity. An IOException while reading
     * is rethrown as a runtime exception, which the public doPost catches and reports.
     */
    private String getText(CloseableHttpResponse response) {
        HttpEntity entity = response.getEntity();
        // responses such as 204 No Content carry no entity
        if (entity == null) {
            return null;
        }
        try {
            String result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(entity);
            return result;
        } catch (IOException e) {
            throw ExceptionUtility.recastToRuntime(e);
        }
    }

    /**
     * Connection: close asks the server not to keep the connection open. Each optional header is
     * added only when its callback field is non-null. The API key is held encoded and encrypted,
     * so it is decoded and then AES-decrypted before it is sent.
     */
    private void setHeaders(HttpPost request, Callback callback) {
        request.addHeader("Connection", "close");
        if (callback.getApiKey() != null) {
            request.addHeader(X_INTEGRATION_API_KEY,
                    StringUtility.aesDecrypt(PermissionConstants.INTEGRATION_ENCRYPTION_KEY,
                            StringUtility.decode(callback.getApiKey())));
        }
        if (callback.getSenderId() != null) {
            request.addHeader(X_INTEGRATION_SENDER_ID_KEY, callback.getSenderId());
        }
        if (callback.getFlowTrace() != null) {
            request.addHeader(X_FLOW_TRACE, callback.getFlowTrace());
        }
    }

    private CloseableHttpClient buildAuthenticatingClient(Callback callback, HttpPost request)
            throws AuthenticationException, URISyntaxException {
        HttpClientBuilder builder = HttpClientBuilder.create();
        if (requestConfig != null) {
            builder.setDefaultRequestConfig(requestConfig);
        }

        if (connectionManager != null) {
            builder.setConnectionManager(connectionManager);
        }
        // Basic auth applies only when the auth type matches BASIC ignoring case, so "basic" also
        // qualifies. getAuthType must be non-null at this point.
        if (callback.getAuthType().equalsIgnoreCase(Callback.AuthType.BASIC.toString())) {
            Credentials credentials = new UsernamePasswordCredentials(callback.getAuthUserName(),
                    callback.getAuthPassword());
            AuthScheme basicScheme = new BasicScheme();
            URI uri = callback.getURI();
            // Credentials are scoped to the callback URI's host and port. A URI with no explicit
            // port yields -1, which AuthScope treats as any port.
            AuthScope authScope = new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM);
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(authScope, credentials);
            builder.setDefaultCredentialsProvider(credentialsProvider);

            context.setCredentialsProvider(credentialsProvider);
            AuthCache authCache = new BasicAuthCache();
            // A BasicScheme cached for this host makes HttpClient send the Authorization header on
            // the first request instead of waiting for a 401 challenge.
            authCache.put(URIUtils.extractHost(uri), basicScheme);
            context.setAuthCache(authCache);
        }
        CloseableHttpClient httpClient = builder.build();
        return httpClient;
    }

    /**
     * ContentType.APPLICATION_JSON carries charset UTF-8, so StringEntity encodes the body as
     * UTF-8 and labels the Content-Type with it.
     */
    private static HttpEntity convertToHttpJSON(Object payload) throws UnsupportedEncodingException {
        String jsonStr = GSON.toJson(payload);
        // Convert JSON to the UTF-8 to match HTTP request header (content-type = UTF-8)
        jsonStr = new String(jsonStr.getBytes(CHARSET_UTF8), CHARSET_UTF8);
        return new StringEntity(jsonStr, ContentType.APPLICATION_JSON);
    }
}
