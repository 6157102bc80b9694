/*
 * Collects Index and Delete actions and renders them as one newline-delimited Elasticsearch bulk
 * body sent to /_bulk. getData writes all index operations first, each an action line followed by
 * its document, and then all deletes, whatever order they were added in. The emptiness checks let
 * a caller skip a request with nothing to send.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends index and delete operations in one request, as ES's bulk format: one action line per
 * operation, followed by the document for an index.
 */
public class Bulk extends AbstractAction {

    /**
     * A single Gson instance is shared, since Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    private final List<Index> indexes = new ArrayList<Index>();

    private final List<Delete> deletes = new ArrayList<Delete>();

    public Bulk() {
        super(ClientOperation.Bulk);
    }

    public void addIndex(final Index index) {
        indexes.add(index);
    }

    public void addDelete(final Delete delete) {
        deletes.add(delete);
    }

    public boolean isIndexEmpty() {
        return indexes.isEmpty();
    }

    public boolean isDeleteEmpty() {
        return deletes.isEmpty();
    }

    @Override
    public String getURI() {
        return "/_bulk";
    }

    @Override
    public Object getData() {
        final StringBuilder sb = new StringBuilder();
        for (Index index : indexes) {
            // For example, an index action looks like
            // {"index":{"_index":"events","_type":"event","_id":"7"}}, followed on the next line
            // by the document.
            sb.append(actionLine("index", index.getIndexName(), index.getTypeName(), index.getId())).append('\n');
            final Object source = index.getData();
            // A String source is assumed to be JSON already and is written as-is; any other object
            // is serialized by Gson.
            sb.append(source instanceof String ? (String) source : GSON.toJson(source)).append('\n');
        }
        for (Delete delete : deletes) {
            sb.append(actionLine("delete", delete.getIndexName(), delete.getTypeName(), delete.getId())).append('\n');
        }
        // Every line, the last included, ends with a newline, as the bulk format requires.
        return sb.toString();
    }

    private static String actionLine(final String action, final String indexName, final String typeName, final String id) {
        final JsonObject metadata = new JsonObject();
        metadata.addProperty("_index", indexName);
        metadata.addProperty("_type", typeName);
        // With no id, "_id" is left out and Elasticsearch generates one for an index action.
        if (id != null) {
            metadata.addProperty("_id", id);
        }
        final JsonObject line = new JsonObject();
        line.add(action, metadata);
        return line.toString();
    }
}
