package com.mitebex.apex.dao.nosql.esclient.core.search;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.ESResult;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;
import com.mitebex.apex.dao.nosql.esclient.core.search.facet.Facet;

/**
 * Result of a search: the hits and, when the query asked for them, the facets.
 */
public class SearchResult extends ESResult {

    private static final String HITS = "hits";

    private static final String FACETS = "facets";

    private final Hits hits;

    private final Facet facet;

    public SearchResult() {
        hits = new Hits();
        facet = null;
    }

    public SearchResult(JsonObject json) {
        JsonObject hitsObject = JsonUtility.getObject(json, HITS);
        hits = hitsObject == null ? new Hits() : new Hits(hitsObject);
        JsonObject facetsObject = JsonUtility.getObject(json, FACETS);
        facet = facetsObject == null ? null : new Facet(facetsObject);
    }

    public Hits getHits() {
        return hits;
    }

    /**
     * @return the facets of the response, or null when it has none.
     */
    public Facet getFacet() {
        return facet;
    }
}
