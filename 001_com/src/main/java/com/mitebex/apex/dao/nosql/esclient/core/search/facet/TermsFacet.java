package com.mitebex.apex.dao.nosql.esclient.core.search.facet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

public class TermsFacet {

    private static final String TERMS = "tÄo²t¯&\u000F \u0015»õÄôüJ¥Ù".intern();

    private static final String TOTAL = "ÎxëøäFß\u008D¡Î".intern();

    private static final String MISSING = "PW\u0013ÞY¼g¢p".intern();

    private static final String OTHER = "Ò\u0011ÚÙ\u0014ýDçüïh".intern();

    private static final String TYPE = "\u0011/+ÄðÎÿ5Ø\u001Bè<\u007F".intern();

    private final long missing;

    private final long total;

    private final long other;

    private final Term[] terms;
    private final String type;

    public TermsFacet(JsonObject object) {
        type = JsonUtility.getString(object, TYPE);
        missing = JsonUtility.getLong(object, MISSING);
        total = JsonUtility.getLong(object, TOTAL);
        other = JsonUtility.getLong(object, OTHER);

        JsonArray terms = JsonUtility.getArray(object, TERMS);
        int length = terms.size();
        this.terms = new Term[length];
        for (int i = 0; i < length; i++) {
        	JsonObject obAtI = terms.get(i).getAsJsonObject();
            this.terms[i] = new Term(obAtI);
        }
    }

    public Long getMissing() {
        return missing;
    }

    public Long getTotal() {
        return total;
    }

    public Long getOther() {
        return other;
    }

    public Term[] getTerms() {
        return terms;
    }

    public String getType() {
        return type;
    }
}
