package com.mitebex.apex.model.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one parameter per key; because a parameter carries its own key, the map key and
 * the parameter key should match.
 */
public class Configuration extends HashMap<ConfigurationParameterKey, ConfigurationParameter> {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the parameters that are new or changed in the fresh map, plus an empty-valued
     * parameter for every key that the fresh map no longer contains.
     */
    public Configuration getDelta(Configuration freshMap) {
        Configuration delta = new Configuration();
        for (ConfigurationParameterKey key : freshMap.keySet()) {
            // Keys that are new in the fresh map go into the delta as is.
            if (!containsKey(key)) {
                delta.put(key, freshMap.get(key));
                continue;
            }
            // Changes are found by comparing the value lists, so a reorder of the same values
            // counts as a change.
            if (!get(key).getValues().equals(freshMap.get(key).getValues())) {
                delta.put(key, freshMap.get(key));
            }
        }
        // A key missing from the fresh map is sent as an empty list, which applyDeltaWithRemove
        // reads as removal.
        for (ConfigurationParameterKey key : this.keySet()) {
            if(!freshMap.containsKey(key)) {
                List<String> values = new ArrayList<String>();
                ConfigurationParameter param = new ConfigurationParameter(key, values);
                delta.put(key, param);
            }
        }
        return delta;
    }

    /**
     * Does NOT remove parameters, just overwrites existing values and adds new ones.
     */
    public void applyDelta(Configuration delta) {
        // An empty-valued entry is stored as is, so a removal marker from getDelta stays as an
        // empty parameter.
        putAll(delta);
    }

    /**
     * Removes parameters whose delta entry is null or empty, then applies the remaining delta.
     * The given delta is modified.
     */
    public void applyDeltaWithRemove(Configuration delta) {

        // Find the parameters to remove based on {parameter name:empty/null}
        Map<ConfigurationParameterKey, ConfigurationParameter> removedElems = new HashMap<ConfigurationParameterKey, ConfigurationParameter>();
        for (ConfigurationParameterKey key : delta.keySet()) {
            ConfigurationParameter param = delta.get(key);
            // A null parameter, a null list and an empty list all mean remove the key.
            if (param == null || param.getValues() == null || param.getValues().size() == 0) {
                removedElems.put(key, param);
                this.remove(key);
            }
        }

        // Remove the empty elems
        for (ConfigurationParameterKey key : removedElems.keySet()) {
            // Removal markers are taken out of the delta in a second loop because removing them
            // while iterating over delta.keySet() would throw ConcurrentModificationException.
            delta.remove(key);
        }

        this.putAll(delta);

    }

}
