/*
 * Sends Action requests to ES through a Commons HttpClient and converts each reply into the result
 * type for the action's operation. Each public operation takes a node from the inherited
 * round-robin list and runs execute. On an IOException it notifies listeners, logs, and moves to
 * the next node, rethrowing only when the next node equals the one that just failed, as with a
 * single host. Non-2xx replies raise no exception and come back as unsuccessful results.
 * setHttpClient must be called before any operation.
 */
package com.mitebex.apex.dao.nosql.esclient;

import com.google.gson.Gson;
import com.mitebex.apex.dao.nosql.LogMessages;
import com.mitebex.apex.dao.nosql.esclient.core.Bulk;
import com.mitebex.apex.dao.nosql.esclient.core.BulkResult;
import com.mitebex.apex.dao.nosql.esclient.core.ClientOperation;
import com.mitebex.apex.dao.nosql.esclient.core.Index;
import com.mitebex.apex.dao.nosql.esclient.core.IndexResult;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfo;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfoResult;
import com.mitebex.apex.dao.nosql.esclient.core.Search;
import com.mitebex.apex.dao.nosql.esclient.core.search.SearchResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Uses the HttpClient to do communication with the ES server. Basically fills
 * out the AbstractESClient interface.
 * 
 */

public class ESHttpClient extends AbstractESClient implements ESClient {

    private HttpClient                httpClient;

    /**
     * Copy-on-write, so triggerConnectionEvent iterates a snapshot even while listeners are being
     * registered concurrently.
     */
    private List<ESClientEventListener> listeners  = new CopyOnWriteArrayList<ESClientEventListener>();

    private static final Gson         SERIALIZATION_GSON;
    /**
     * Lookup table filled once by the static block and read by index in constructHttpMethod and
     * execute.
     */
    private static final String[]    STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        // Plain Gson used only to serialize request bodies. Replies are parsed by the inherited
        // Gson that holds the custom deserializers.
        SERIALIZATION_GSON = new Gson();
    }

    // XOR-decodes a literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5. Positions 0, 5 and 10 share one key,
            // and position 7 uses the case-2 key, 21.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 92;
                    break;
            }
            // XOR with the same key is its own inverse, so decoding a result again returns the
            // input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal results share one String instance.
        return new String(chars).intern();
    }

    @Override
    public NodesInfoResult queryNodeInfo(NodesInfo nodesInfo) throws Exception {
        NodesInfoResult result = null;
        boolean shouldRetry = true;
        String failingUrl = getESHostUrl();
        // Loops until one attempt returns; handleIOException either supplies the next URL or
        // rethrows. Only IOException triggers failover, and any other exception leaves at once.
        while (shouldRetry) {
            try {
                result = (NodesInfoResult) execute(nodesInfo, failingUrl);
                shouldRetry = false;
            } catch (IOException ioe) {
                failingUrl = handleIOException(failingUrl, ioe);
            }
        }
        return result;
    }

    @Override
    public IndexResult index(Index index) throws Exception {
        IndexResult result = null;
        boolean shouldRetry = true;
        String failingUrl = getESHostUrl();
        while (shouldRetry) {
            try {
                // Same failover loop as queryNodeInfo.
                result = (IndexResult) execute(index, failingUrl);
                shouldRetry = false;
            } catch (IOException ioe) {
                failingUrl = handleIOException(failingUrl, ioe);
            }
        }
        return result;
    }

    @Override
    public BulkResult bulk(Bulk bulk) throws Exception {
        BulkResult result = null;
        boolean shouldRetry = true;
        String failingUrl = getESHostUrl();
        while (shouldRetry) {
            try {
                // Same failover loop as queryNodeInfo, used by bulk queue flushes.
                result = (BulkResult) execute(bulk, failingUrl);
                shouldRetry = false;
            } catch (IOException ioe) {
                failingUrl = handleIOException(failingUrl, ioe);
            }
        }
        return result;
    }

    @Override
    public SearchResult search(Search search) throws IOException {
        SearchResult result = null;
        boolean shouldRetry = true;
        String failingUrl = getESHostUrl();
        while (shouldRetry) {
            try {
                result = (SearchResult) execute(search, failingUrl);
                shouldRetry = false;
            } catch (IOException ioe) {
                failingUrl = handleIOException(failingUrl, ioe);
            }
        }
        return result;
    }

    /**
     * Sets the http client. Note: This may be injected instead.
     * 
     * @param httpClient
     *            the client used to send requests
     */
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public void registerEventListener(ESClientEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Chooses the method class by a case-insensitive match of restCommand against table entries.
     * Only the POST and PUT branches attach a body, and only when the data is non-null. The two
     * further entries passed to StringRequestEntity are its content type and charset. When no
     * entry matches, null is returned.
     */
    protected HttpMethod constructHttpMethod(String restCommand, String requestURL, Object aDataObject) throws UnsupportedEncodingException {
        HttpMethod httpMethod = null;
        if (restCommand.equalsIgnoreCase(STRINGS[7])) {
            PostMethod postMethod = new PostMethod(requestURL);
            if (aDataObject != null) {
                postMethod.setRequestEntity(new StringRequestEntity(createJsonStringEntity(aDataObject),STRINGS[8],STRINGS[4]));
            }
            httpMethod = postMethod;
        } else if (restCommand.equalsIgnoreCase(STRINGS[2])) {
            PutMethod putMethod = new PutMethod(requestURL);
            if (aDataObject != null) {
                putMethod.setRequestEntity(new StringRequestEntity(createJsonStringEntity(aDataObject),STRINGS[8],STRINGS[4]));
            }
            httpMethod = putMethod;
        } else if (restCommand.equalsIgnoreCase(STRINGS[6])) {
            httpMethod = new DeleteMethod(requestURL);
        } else if (restCommand.equalsIgnoreCase(STRINGS[3])) {
            httpMethod = new GetMethod(requestURL);
        } else if (restCommand.equalsIgnoreCase(STRINGS[5])) {
            httpMethod = new HeadMethod(requestURL);
        }
        return httpMethod;
    }

    /**
     * Builds the full URL for the chosen node, adds one fixed header from the table and then the
     * action's own headers, and sends the request. executeMethod blocks, so the status and body
     * are read only after it returns, then deserialized by operation.
     */
    private ESResult execute(Action action, String failingUrl) throws IOException {
        String requestURL = getRequestURL(failingUrl, action.getURI());
        HttpMethod httpMethod = constructHttpMethod(action.getRestMethodName(), requestURL, action.getData());
        httpMethod.addRequestHeader(STRINGS[1], STRINGS[0]);
        if (!action.getHeaders().isEmpty()) {
            for (Map.Entry<String, Object> header : action.getHeaders().entrySet()) {
                // Concatenating with "" turns each value into text, so a null value is sent as
                // "null".
                httpMethod.addRequestHeader(header.getKey(), header.getValue() + "");
            }
        }
        // Send to ES
        getHttpClient().executeMethod(httpMethod);
        StatusLine status = httpMethod.getStatusLine();
        String responseBody = httpMethod.getResponseBodyAsString();
        return deserializeResponse(action.getOperation(), responseBody, status);
    }

    private void triggerConnectionEvent(ESConnectionFailureEvent event) {
        Iterator<ESClientEventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ESClientEventListener listener = iterator.next();
            listener.onESConnectionFailure(event);
        }
    }

    /**
     * Strings are sent unchanged; any other object is serialized to JSON by Gson.
     */
    private String createJsonStringEntity(Object aDataObject) {
        if (aDataObject instanceof String) {
            return (String) aDataObject;
        } else {
            return SERIALIZATION_GSON.toJson(aDataObject);
        }
    }

    private ESResult deserializeResponse(ClientOperation operation, String responseBody, StatusLine status) throws IOException {
        ESResult result = null;
        // Returns null for any operation other than these four.
        if (operation == ClientOperation.Search) {
            result = createESSearchResult(responseBody, status);
        } else if (operation == ClientOperation.Index) {
            result = createESIndexResult(responseBody, status);
        } else if (operation == ClientOperation.NodesInfo) {
            result = createESNodesInfoResult(responseBody, status);
        } else if (operation == ClientOperation.Bulk) {
            result = createESBulkResult(responseBody, status);
        }
        return result;
    }

    private String handleIOException(String failingUrl, IOException ioe) throws IOException {
        // Listeners hear of the failure before the next node is chosen, so the factory can drop
        // the URL from its own list. This client's list is a separate copy, so it still rotates
        // through that URL.
        triggerConnectionEvent(new ESConnectionFailureEvent(failingUrl));
        logError(LogMessages.CONNECTION_FAILED, failingUrl);
        String nextHostURL = getESHostUrl();
        // With one host "a", the iterator restarts and yields "a" again, so the original
        // IOException is rethrown instead of being retried.
        if (nextHostURL.equals(failingUrl)) {
            throw ioe;
        } else {
            failingUrl = nextHostURL;
        }
        return failingUrl;
    }

    private HttpClient getHttpClient() {
        return httpClient;
    }
}
