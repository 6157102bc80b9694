/*
 * Checks, creates and deletes an API key held by a remote HTTP JSON service for a given client id.
 * The endpoint URL, basic-auth user and password, organization name and rate limit are all read
 * from GlobalConstantsService on every call, so a changed constant applies to the next request.
 * generateCNSApiKey first sends a GET to the per-client URI and sends a POST with a JSON payload
 * to the base URL only when that GET does not answer 200. deleteCNSApiKey sends a DELETE to the
 * same per-client URI. Every request goes through executeHttpRequest, which reuses one lazily
 * built HttpClient and attaches freshly built credentials each time.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.exceptions.TrialPromotionException;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.GlobalConstantsService;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CnsApiClient {
    /**
     * Sent as the Content-Type header on every request, including the GET and DELETE requests that
     * carry no body.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String PARAM_CONTENT_TYPE = "Content-Type";
    
    /**
     * Keys of the JSON body built by makeCnsPayload; JSON_API_KEY is instead read from the
     * creation response.
     */
    private static final String JSON_CLIENT_ID = "clientId";
    private static final String JSON_SERVICE_NAME = "serviceName";
    private static final String JSON_COMPANY_NAME = "companyName";
    private static final String JSON_RATE_LIMIT = "rateLimit";
    private static final String JSON_API_KEY = "apiKey";
    
    private static final Log LOGGER = LogFactory.getLog(CnsApiClient.class);

    /**
     * Stays null until the first request, then is reused for every later request made by this
     * instance.
     */
    private HttpClient client;
    private GlobalConstantsService globalConstantsService;
    
    public CnsApiClient(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    private String getCapiUrl() {
        return globalConstantsService.getConstantValue(ConstantKey.CAPI_URL);
    }

    private String getCapiUser() {
        return globalConstantsService.getConstantValue(ConstantKey.CAPI_USER);
    }

    private String getCapiPassword() {
        return globalConstantsService.getConstantValue(ConstantKey.CAPI_PASSWORD);
    }

    private String getCapiOrg() {
        return globalConstantsService.getConstantValue(ConstantKey.CAPI_ORG);
    }

    private HttpClient initializeHttpClient() {
        return HttpClientBuilder.create().build();
    }

    private HttpResponse executeHttpRequest(HttpRequestBase method) throws IOException {
        if (client == null) {
            client = initializeHttpClient();
        }

        // A new context is passed on each call, so the user and password are read from the
        // constants for every request rather than stored in the client.
        return client.execute(method, getLocalContext());
    }
    
    private HttpClientContext getLocalContext() {
        CredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(getCapiUser(), getCapiPassword());
        // AuthScope.ANY offers the same user and password to whatever host or realm issues an
        // authentication challenge.
        provider.setCredentials(AuthScope.ANY, credentials);

        HttpClientContext localContext = HttpClientContext.create();
        localContext.setCredentialsProvider(provider);

        return localContext;
    }

    /**
     * Returns true only when the server answers 204. Any other status, or an IOException, yields
     * false; the exception is logged, not thrown.
     */
    public boolean deleteCNSApiKey(String clientId) {
        boolean isCNSKeyDeleted = false;
        HttpDelete request = new HttpDelete(getNormalizedCnsURI(getCapiUrl(), clientId));
        request.setHeader(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        try {
            HttpResponse response = executeHttpRequest(request);
            isCNSKeyDeleted = (response.getStatusLine().getStatusCode() == 204);
        } catch (IOException e) {
            LOGGER.error("Unable to delete ApiKey for Client ID: " + clientId, e);
        } finally {
            // Runs on both success and failure so the connection is handed back to the client.
            request.releaseConnection();
        }

        return isCNSKeyDeleted;
    }

    /**
     * Returns the key from the creation response. When the GET lookup finds the client already
     * registered, it returns an empty string and only logs an error. An IOException from either
     * the lookup or the creation is logged and rethrown as TrialPromotionException.
     */
    String generateCNSApiKey(String clientId) throws TrialPromotionException {
        String apiKey = "";
        try {
            if(!clientExists(clientId)) {
                String jsonRequest = makeCnsPayload(clientId);
                apiKey = getApiKey(jsonRequest);
            } else {
                LOGGER.error("Failed to generate CNS API Key. Client-id already used: " + clientId);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to generate ApiKey for Client ID: " + clientId, e);
            throw new TrialPromotionException("Failed to generate CNS API Key for Client: "+clientId);
        }

        return apiKey;
    }

    /**
     * Posts the body as UTF-8 bytes to the base URL. Any status other than 201 becomes an
     * IOException, which generateCNSApiKey turns into TrialPromotionException.
     */
    private String getApiKey(String jsonBody) throws IOException {
        String apiKey = "";
        HttpPost request = new HttpPost(getCapiUrl());
        request.setHeader(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        request.setEntity(new ByteArrayEntity(jsonBody.getBytes("UTF-8")));
        try {
            HttpResponse response = executeHttpRequest(request);
            if (response.getStatusLine().getStatusCode() != 201) {
                throw new IOException("Error (status " + response + ") found when accessing URL " + getCapiUrl());
            }

            // The entity is read here, before the finally block releases the connection.
            String responseStr = EntityUtils.toString(response.getEntity());

            JSONObject object = new JSONObject(responseStr);
            if(null != object.get(JSON_API_KEY)) {
                // The value is converted with toString, so a non-string value such as a number is
                // returned in text form.
                apiKey = object.get(JSON_API_KEY).toString();
            }
        } finally {
            request.releaseConnection();
        }

        return apiKey;
    }

    /**
     * Only a 200 counts as existing. A 404 or any other status returns false, which lets
     * generateCNSApiKey go on to create the key. An IOException propagates to the caller.
     */
    private boolean clientExists(String clientId) throws IOException {
        HttpGet request = new HttpGet(getNormalizedCnsURI(getCapiUrl(), clientId));
        request.setHeader(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        int responseCode = -1;
        try {
            HttpResponse response = executeHttpRequest(request);
            responseCode = response.getStatusLine().getStatusCode();
        } finally {
            request.releaseConnection();
        }

        return (responseCode == 200);
    }

    /**
     * For clientId "c42" this yields clientId and serviceName both set to "c42", companyName from
     * CAPI_ORG and rateLimit from CAPI_RATE_LIMIT. The rate limit is passed as the value stored in
     * the constants.
     */
    private String makeCnsPayload(String clientId) {
        JSONObject payload = new JSONObject();
        payload.put(JSON_CLIENT_ID, clientId);
        payload.put(JSON_SERVICE_NAME, clientId);
        payload.put(JSON_COMPANY_NAME, getCapiOrg());
        payload.put(JSON_RATE_LIMIT, globalConstantsService.getConstantValue(ConstantKey.CAPI_RATE_LIMIT));

        return payload.toString();
    }

    String getNormalizedCnsURI(String baseURI, String clientId) {
        try {
            URIBuilder uriBuilder = new URIBuilder(baseURI);
            String uri = uriBuilder.setPath(uriBuilder.getPath() + "/" + clientId).build().normalize().toString();

            return uri;
        } catch (URISyntaxException e) {
            LOGGER.error(String.format("Unable to create CNS URI using base %s and path %s. ", baseURI, clientId), e);
            return "";
        }
    }
}
