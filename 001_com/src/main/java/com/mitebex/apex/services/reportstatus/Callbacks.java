package com.mitebex.apex.services.reportstatus;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The callbacks of one event, grouped by the type that triggers them. The JSON form is an object
 * keyed by {@link CallbackType#getType()} (e.g. {"status":[...],"deliveryStatus":[...]}), the
 * form stored in the event metadata.
 */
public class Callbacks extends EnumMap<CallbackType, List<Callback>> {

    private static final long serialVersionUID = 1L;

    private static final TypeReference<LinkedHashMap<String, List<Callback>>> JSON_TYPE =
            new TypeReference<LinkedHashMap<String, List<Callback>>>() {
            };

    public Callbacks() {
        super(CallbackType.class);
    }

    /**
     * Reads the JSON form. Keys that name no callback type are skipped.
     *
     * @param json the JSON text
     * @return the callbacks
     */
    public static Callbacks fromJson(String json) {
        Map<String, List<Callback>> byKey;
        try {
            byKey = Callback.OBJECT_MAPPER.readValue(json, JSON_TYPE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Callbacks callbacks = new Callbacks();
        for (Map.Entry<String, List<Callback>> entry : byKey.entrySet()) {
            CallbackType type = CallbackType.fromType(entry.getKey());
            if (type != null) {
                callbacks.put(type, entry.getValue());
            }
        }
        return callbacks;
    }

    /**
     * @return the JSON form
     */
    public String toJson() {
        Map<String, List<Callback>> byKey = new LinkedHashMap<>();
        for (Map.Entry<CallbackType, List<Callback>> entry : entrySet()) {
            byKey.put(entry.getKey().getType(), entry.getValue());
        }
        try {
            return Callback.OBJECT_MAPPER.writeValueAsString(byKey);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
