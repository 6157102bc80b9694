package com.mitebex.apex.dao.nosql.esclient.core.search.facet;

import com.google.gson.JsonObject;

public class Facet {
    private static final String NAME = "SðüoLvüOTñ3uQïTR\u0001/ÎúsÕXB\u0007\u00AD6\u000E\u0001½\u00A4®\u00ADM".intern();

    private final TermsFacet name;

    public Facet(JsonObject facet) {
        if (facet.has(NAME)) {
        	JsonObject obNam = facet.get(NAME).getAsJsonObject();
            name = new TermsFacet(obNam);
        } else {
            name = null;
        }
    }

    public TermsFacet getName() {
        return name;
    }
}
