/*
 * Holds one term and its count, read once in the constructor from a Gson JsonObject through
 * JsonUtility under two fixed key strings and exposed by read-only getters.
 */
package com.mitebex.apex.dao.nosql.esclient.core.search.facet;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

public class Term {

    private static final String TERM = "\u0011\u001F\u007F÷HÇ".intern();

    private static final String COUNT = "ÓS!ß2é".intern();

    private final String term;

    private final long count;

    public Term(JsonObject object) {
        term = JsonUtility.getString(object, TERM);
        count = JsonUtility.getLong(object, COUNT);
    }

    public String getTerm() {
        return term;
    }

    public long getCount() {
        return count;
    }
}
