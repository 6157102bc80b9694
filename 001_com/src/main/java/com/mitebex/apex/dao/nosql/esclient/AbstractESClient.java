/*
 * Base class for ES clients. It picks the node for each request in round-robin order from a host
 * URL list, and it turns an HTTP status line plus a response body into typed result objects. A
 * subclass calls getESHostUrl to choose a node, then getRequestURL to join it with the action's
 * URI, then the createES*Result method that matches the operation. Replies are parsed by a Gson
 * built lazily per client from a static builder that carries the search, nodes-info and bulk
 * deserializers.
 */
package com.mitebex.apex.dao.nosql.esclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.nosql.esclient.core.BulkResult;
import com.mitebex.apex.dao.nosql.esclient.core.BulkResultDeserializer;
import com.mitebex.apex.dao.nosql.esclient.core.IndexResult;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfoResult;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfoResultDeserializer;
import com.mitebex.apex.dao.nosql.esclient.core.search.SearchResult;
import com.mitebex.apex.dao.nosql.esclient.core.search.SearchResultDeserializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.StatusLine;

/**
 * Lower level service for accessing ES. Managing rest operations and
 * serialization.
 */
public abstract class AbstractESClient extends AlarmPointObject implements ESClient {

    /**
     * setHostUrls appends to this list and nothing here removes from it, so duplicates are kept
     * and each copy gets its own turn.
     */
    private List<String>        hostUrls             = new ArrayList<String>();

    /**
     * Round-robin cursor over hostUrls. It is null until the first getESHostUrl call and is
     * replaced by a fresh iterator whenever it runs out.
     */
    private Iterator<String>    hostUrlIterator;

    private Gson                deserializationGson;

    /**
     * Shared by every instance. The static block registers the adapters once at class load, before
     * any create call can use the builder.
     */
    private static GsonBuilder  GSON_BUILDER         = new GsonBuilder();

    static {
        // register our deserializers
        GSON_BUILDER.registerTypeAdapter(SearchResult.class, new SearchResultDeserializer());
        GSON_BUILDER.registerTypeAdapter(NodesInfoResult.class, new NodesInfoResultDeserializer());
        GSON_BUILDER.registerTypeAdapter(BulkResult.class, new BulkResultDeserializer());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.dao.nosql.esclient.ESClient#setHostUrls(java.
     * util.List)
     */
    @Override
    public void setHostUrls(List<String> hostUrls) {
        this.hostUrls.addAll(hostUrls);
    }

    /**
     * Returns the next ES node to be accessed.
     * 
     * @return the next ES node.
     */
    protected String getESHostUrl() {
        // With hosts [a, b], successive calls return a, b, a, b. An empty host list makes the
        // fresh iterator's next() throw NoSuchElementException.
        String url = null;
        if (hostUrlIterator != null && hostUrlIterator.hasNext()) {
            url = hostUrlIterator.next();
        } else {
            // reset the iterator
            hostUrlIterator = hostUrls.iterator();
            url = hostUrlIterator.next();
        }
        return url;
    }

    protected SearchResult createESSearchResult(final String response, final StatusLine statusLine) {
        SearchResult result;
        // Integer division accepts the whole 2xx range: 200/100 and 201/100 both give 2, while
        // 404/100 gives 4 and takes the failure branch.
        if (statusLine.getStatusCode() / 100 == 2) {
            result = getDeserializationGson().fromJson(response, SearchResult.class);
            result.setJson(response);
            result.setSuccess(true);
        } else {
            result = new SearchResult();
            result.setJson(response);
            result.setSuccess(false);
            result.setErrorMessage(statusLine.getReasonPhrase());
        }
        return result;
    }

    protected IndexResult createESIndexResult(final String response, final StatusLine statusLine) {
        IndexResult result;
        if (statusLine.getStatusCode() / 100 == 2) {
            result = getDeserializationGson().fromJson(response, IndexResult.class);
            result.setJson(response);
            // Success comes from the parsed body's own ok flag, so a 2xx reply can still give an
            // unsuccessful result; search and nodes-info results count any 2xx as success.
            result.setSuccess(result.isOk());
        } else {
            // On a non-2xx status nothing is parsed. The raw body is kept and the HTTP reason
            // phrase becomes the error message.
            result = new IndexResult();
            result.setJson(response);
            result.setSuccess(false);
            result.setErrorMessage(statusLine.getReasonPhrase());
        }
        return result;
    }
    
    protected BulkResult createESBulkResult(final String response, final StatusLine statusLine) {
        BulkResult result;
        if (statusLine.getStatusCode() / 100 == 2) {
            result = getDeserializationGson().fromJson(response, BulkResult.class);
            result.setJson(response);
            result.setSuccess(result.isOk());
        } else {
            result = new BulkResult();
            result.setJson(response);
            result.setSuccess(false);
            result.setErrorMessage(statusLine.getReasonPhrase());
        }
        return result;
    }

    protected NodesInfoResult createESNodesInfoResult(final String response, final StatusLine statusLine) {
        NodesInfoResult result;
        if (statusLine.getStatusCode() / 100 == 2) {
            result = (NodesInfoResult) getDeserializationGson().fromJson(response, NodesInfoResult.class);
            result.setJson(response);
            result.setSuccess(true);
        } else {
            result = new NodesInfoResult();
            result.setJson(response);
            result.setSuccess(false);
            result.setErrorMessage(statusLine.getReasonPhrase());
        }
        return result;
    }

    protected String getRequestURL(String host, String uri) {
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }

        StringBuilder sb = new StringBuilder(host);
        if (!uri.startsWith("/")) {
            sb.append("/");
        }
        sb.append(uri);

        return sb.toString();
    }

    /**
     * Synchronized so that concurrent first calls on one client build a single Gson from the
     * shared builder.
     */
    private synchronized Gson getDeserializationGson() {
        if (deserializationGson == null) {
            deserializationGson = GSON_BUILDER.create();
        }
        return deserializationGson;
    }

}
