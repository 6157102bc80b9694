/*
 * Reads the hits object of a search response: the total from "total", and one HitElement for each
 * entry of the "hits" array, kept in response order.
 */
package com.mitebex.apex.dao.nosql.esclient.core.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

/**
 * The hits part of a search response: how many documents matched, and those returned.
 */
public class Hits {

    private static final String TOTAL = "total";

    private static final String HITS = "hits";

    private final long total;

    private final HitElement[] hits;

    /**
     * Gives an empty result, total 0 and a zero-length array, so callers can loop over it without
     * a null check.
     */
    public Hits() {
        total = 0;
        hits = new HitElement[0];
    }

    public Hits(JsonObject object) {
        total = JsonUtility.getLong(object, TOTAL);
        JsonArray array = JsonUtility.getArray(object, HITS);
        // The array length sets the number of elements; three entries fill hits[0] to hits[2].
        hits = new HitElement[array.size()];
        for (int i = 0; i < hits.length; i++) {
            hits[i] = new HitElement(array.get(i).getAsJsonObject());
        }
    }

    public long getTotal() {
        return total;
    }

    public HitElement[] getHits() {
        return hits;
    }
}
