package com.quabelor.epic.serialization;

import java.lang.reflect.Type;
import java.sql.Timestamp;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a SQL timestamp in the JDBC escape form (yyyy-mm-dd hh:mm:ss.fffffffff) of the client's
 * time zone, which is sent to the server with the job.
 */
public class SqlObjectAdapter implements JsonSerializer<Timestamp> {

    @Override
    public JsonElement serialize(Timestamp timestamp, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(timestamp.toString());
    }
}
