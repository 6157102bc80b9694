/*
 * Turns a Jsonable into one comma-separated line of key="value" fields, taking primitive entries
 * from its "properties" block first and then from its "metrics" block. For example,
 * {"properties":{"service":"a"},"metrics":{"timeMs":12}} becomes service="a", timeMs="12".
 */
package com.mitebex.apex.component.scheduling.metrics.splunk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitebex.apex.component.scheduling.metrics.Jsonable;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * Thread safety relies on the thread safety of the supplied Jsonable. The
 * target method calls exactly one method: {@link Jsonable#toJsonObject()}.
 */
@Immutable
@ThreadSafe
class FormatToSplunkMetrics implements Function<Jsonable, String>
{

    static FormatToSplunkMetrics create()
    {
        return new FormatToSplunkMetrics();
    }

    /**
     * Keeps only primitive values; nested objects and arrays are dropped, not flattened.
     */
    private static boolean shouldIncludeEntry(final Map.Entry<String, JsonElement> entry)
    {
        final JsonElement value = entry.getValue();

        return value != null
               && value.isJsonPrimitive()
               && !value.isJsonNull();
    }

    private static String entryToFieldString(final Map.Entry<String, JsonElement> entry)
    {
        final String key = entry.getKey();
        final JsonElement value = entry.getValue();
        // getAsString renders numbers and booleans as text, so every value is quoted whatever its
        // JSON type.
        return key + "=\"" + value.getAsString() + "\"";
    }

    private FormatToSplunkMetrics()
    {
    }

    @Override
    public String apply(@NotNull final Jsonable jsonable)
    {
        final JsonObject json = jsonable.toJsonObject();
        final JsonObject properties = this.getSubBlock(json, "properties");
        final JsonObject metrics = this.getSubBlock(json, "metrics");

        return Stream.concat(properties.entrySet().stream(), metrics.entrySet().stream())
                .filter(FormatToSplunkMetrics::shouldIncludeEntry)
                .map(FormatToSplunkMetrics::entryToFieldString)
                .collect(Collectors.joining(", "));
    }

    private JsonObject getSubBlock(final JsonObject container, final String field)
    {
        // A missing block, or one that is not an object, is treated as empty, so it contributes no
        // fields instead of failing.
        if(!container.has(field) || !container.get(field).isJsonObject())
        {
            return new JsonObject();
        }
        return container.get(field).getAsJsonObject();
    }

}
