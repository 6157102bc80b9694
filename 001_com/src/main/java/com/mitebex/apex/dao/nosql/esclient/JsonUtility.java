/*
 * Reads typed values from a Gson JsonObject by key. Each method treats a missing key and an
 * explicit JSON null alike and returns a fixed default for them: an empty array, zero, an empty
 * string, false, or null for objects. Present values go through Gson's getAs* conversion, which
 * throws when the element has the wrong shape, so the defaults cover only absence, not bad types.
 */
package com.mitebex.apex.dao.nosql.esclient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class JsonUtility {

    /**
     * Returns a new empty JsonArray rather than null, so callers such as BulkResult can loop over
     * the result without a null check.
     */
    public static JsonArray getArray(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return new JsonArray();
        }
        return object.get(key).getAsJsonArray();
    }

    public static double getDouble(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return 0d;
        }
        return object.get(key).getAsDouble();
    }

    public static long getLong(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return 0l;
        }
        return object.get(key).getAsLong();
    }

    public static int getInt(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return 0;
        }
        return json.get(key).getAsInt();
    }

    public static String getString(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return "";
        }
        return object.get(key).getAsString();
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return false;
        }
        return object.get(key).getAsBoolean();
    }

    /**
     * Unlike the other getters, this returns null for an absent key, so callers must check it, as
     * NodesInfoResult does.
     */
    public static JsonObject getObject(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if(e == null || (e instanceof JsonNull)) {
            return null;
        }
        return object.get(key).getAsJsonObject();
    }
}
