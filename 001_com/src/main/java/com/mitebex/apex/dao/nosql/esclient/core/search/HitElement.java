package com.mitebex.apex.dao.nosql.esclient.core.search;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

/**
 * One document found by a search.
 */
public class HitElement {

    private static final String SOURCE = "_source";

    private final JsonObject source;

    public HitElement(JsonObject hit) {
        source = JsonUtility.getObject(hit, SOURCE);
    }

    /**
     * @return the document as it was indexed, or null when the hit carries none.
     */
    public JsonObject getSource() {
        return source;
    }
}
