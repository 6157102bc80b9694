/*
 * Filters lists of property maps whose values carry an include flag, keeping flagged entries, or
 * all of them when includeEverything is set, and dropping maps left empty. For example
 * {a=(true,1), b=(false,2)} gives {a=1}, and {b=(false,2)} is dropped.
 */
package com.quabelor.reb.services.callbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class CallbackUtil {


    public static List<Map<String, Object>> convert(
            final List<Map<String, Pair<Boolean,Object>>> properties,
            final boolean includeEverything
    ) {
                final List<Map<String, Object>> results = new ArrayList<>(properties.size());
        for (Map<String, Pair<Boolean, Object>> property : properties) {
            final Map<String, Object> result = new HashMap<>();
            for (final Map.Entry<String, Pair<Boolean, Object>> propertyEntry : property.entrySet()) {
                // A null flag throws on unboxing unless includeEverything is true.
                if (includeEverything || propertyEntry.getValue().getLeft()) {
                    result.put(propertyEntry.getKey(), propertyEntry.getValue().getRight());
                }
            }
            if (!result.isEmpty()) {
                results.add(result);
            }
        }
        return results;
    }
}
