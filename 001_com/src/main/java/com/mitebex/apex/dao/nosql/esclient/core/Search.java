/*
 * Collects index and type names, then getURI joins each list and passes both with "_search" to
 * buildURI. The URI is rebuilt on every call, so addIndex and addType must come before getURI.
 * getData returns the query text unchanged.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a search query (JSON) over the given indices and types.
 */
public class Search extends AbstractAction {

    private final String query;

    private final List<String> indices = new ArrayList<String>();

    private final List<String> types = new ArrayList<String>();

    public Search(final String query) {
        super(ClientOperation.Search);
        this.query = query;
    }

    public void addIndex(final String index) {
        indices.add(index);
    }

    public void addType(final String type) {
        types.add(type);
    }

    @Override
    public String getURI() {
        return buildURI(join(indices), join(types), "_search");
    }

    @Override
    public Object getData() {
        return query;
    }
}
