/*
 * Gson adapter that turns a nodes-info response element into a NodesInfoResult via its JSON
 * constructor, so the parsing rules live in that class.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NodesInfoResultDeserializer implements JsonDeserializer<NodesInfoResult> {

    @Override
    public NodesInfoResult deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        return new NodesInfoResult(json.getAsJsonObject());
    }
}
