/*
 * Gson adapter that converts one Consul key/value JSON object to and from a ConsulValue;
 * ConsulRequester registers it on its shared Gson instance. deserialize first has validateJson
 * confirm that all six properties exist and that Key is not JSON null. It then Base64-decodes
 * Value into a UTF-8 string. serialize reverses this, so a value of "abc" is written as "YWJj".
 */
package com.quabelor.consul;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class ConsulValueSerializerDeserializer implements JsonDeserializer<ConsulValue>, JsonSerializer<ConsulValue> {
	final static String LOCK_INDEX_KEY = "LockIndex";
	final static String KEY_KEY = "Key";
	final static String FLAGS_KEY = "Flags";
	final static String VALUE_KEY = "Value";
	final static String CREATE_INDEX_KEY = "CreateIndex";
	final static String MODIFY_INDEX_KEY = "ModifyIndex";

	@Override
	public ConsulValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		validateJson(jsonObject);
		String value = null;
		// A JSON null Value gives a ConsulValue with a null value instead of failing in
		// getAsString.
		if(!jsonObject.get(VALUE_KEY).isJsonNull()) {
			//Note that this is base64 encoded.  Therefore a mapping to UTF-8 is needed
			value = new String(BaseEncoding.base64().decode(jsonObject.get(VALUE_KEY).getAsString()), StandardCharsets.UTF_8);
		}
		// The index and flag properties must hold numbers; getAsLong and getAsInt throw on other
		// content.
		return ConsulValue.ConsulValueBuilder.newBuilder()
				.withLockIndex(jsonObject.get(LOCK_INDEX_KEY).getAsLong())
				.withKey(jsonObject.get(KEY_KEY).getAsString())
				.withFlags(jsonObject.get(FLAGS_KEY).getAsInt())
				//The value is kept in the ConsulValue in decoded form
				.withValue(value)
				.withCreateIndex(jsonObject.get(CREATE_INDEX_KEY).getAsLong())
				.withModifyIndex(jsonObject.get(MODIFY_INDEX_KEY).getAsLong())
				.build();
	}

	@Override
	public JsonElement serialize(ConsulValue src, Type typeOfSrc, JsonSerializationContext context) {
		if (src.getKey() == null) {
			throw new IllegalArgumentException("ConsulValue's key must not be null");
		}

		JsonObject jsonObject = new JsonObject();
		String value = null;

		if(src.getValue() != null) {
			//Note that this is base64 encoded.  Therefore a mapping to UTF-8 is needed
			value = BaseEncoding.base64().encode(src.getValue().getBytes(StandardCharsets.UTF_8));
		}
		jsonObject.addProperty(LOCK_INDEX_KEY, src.getLockIndex());
		jsonObject.addProperty(KEY_KEY, src.getKey());
		jsonObject.addProperty(FLAGS_KEY, src.getFlags());
		// A null String is stored as JSON null, and the Gson instance built with serializeNulls
		// keeps it in the output.
		jsonObject.addProperty(VALUE_KEY, value);
		jsonObject.addProperty(CREATE_INDEX_KEY, src.getCreateIndex());
		jsonObject.addProperty(MODIFY_INDEX_KEY, src.getModifyIndex());
		return jsonObject;
	}


	private void validateJson(JsonObject jsonObject) {
		// A missing property fails with IllegalArgumentException before anything is read, so
		// deserialize never meets an absent member.
		Preconditions.checkArgument(jsonObject.has(LOCK_INDEX_KEY));
		Preconditions.checkArgument(jsonObject.has(KEY_KEY));
		Preconditions.checkArgument(jsonObject.has(FLAGS_KEY));
		Preconditions.checkArgument(jsonObject.has(VALUE_KEY));
		Preconditions.checkArgument(jsonObject.has(CREATE_INDEX_KEY));
		Preconditions.checkArgument(jsonObject.has(MODIFY_INDEX_KEY));
		if(jsonObject.get(KEY_KEY).isJsonNull()) {
			throw new IllegalArgumentException("key: " + KEY_KEY + " must not be null");

		}
	}
}
