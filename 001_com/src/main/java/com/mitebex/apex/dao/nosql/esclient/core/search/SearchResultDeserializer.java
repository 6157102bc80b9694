/*
 * Lets Gson build a SearchResult: deserialize takes the element as an object and hands it to
 * SearchResult's parsing constructor, ignoring the requested type and context.
 */
package com.mitebex.apex.dao.nosql.esclient.core.search;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SearchResultDeserializer implements JsonDeserializer<SearchResult> {

    @Override
    public SearchResult deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        // An element that is not a JSON object makes getAsJsonObject throw.
        return new SearchResult(json.getAsJsonObject());
    }
}
