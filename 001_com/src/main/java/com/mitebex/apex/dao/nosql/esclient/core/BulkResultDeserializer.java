/*
 * Gson adapter that builds a BulkResult from a response element through its JSON constructor;
 * getAsJsonObject throws if the element is not an object.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BulkResultDeserializer implements JsonDeserializer<BulkResult> {

    @Override
    public BulkResult deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return new BulkResult(element.getAsJsonObject());
    }
}
