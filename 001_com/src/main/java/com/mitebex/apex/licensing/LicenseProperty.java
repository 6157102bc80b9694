/*
 * Pairs a key with a value and sorts such pairs by the licensed component that each key names.
 */
package com.mitebex.apex.licensing;

import java.util.Arrays;
import java.util.Comparator;

class LicenseProperty {

    private Object key = null;
    private Object value = null;

    public LicenseProperty(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * sorts the licensed components in preferred order: version components first, then by name.
     */
    public static LicenseProperty[] order(LicenseProperty[] properties) {
        if (properties == null) {
            return null;
        }
        // No copy is made: the array passed in is sorted in place and that same array is returned.
        LicenseProperty[] ordered = properties;
        Arrays.sort(ordered, new SortComparator());
        return ordered;
    }

    private static class SortComparator implements Comparator<LicenseProperty> {

        public int compare(LicenseProperty o1, LicenseProperty o2) {

            // Each key must be a String naming a LicensedComponent; a key of any other type throws
            // ClassCastException.
            LicensedComponent component1 = LicensedComponent.valueOf((String) o1.getKey());
            LicensedComponent component2 = LicensedComponent.valueOf((String) o2.getKey());

            // Version components sort before all other components. Two components of the same kind
            // fall through to a case-insensitive name comparison, so "alpha" sorts before "Beta".
            if (component1.isVersionComponent() && !component2.isVersionComponent()) {
                return -1;
            }
            if (!component1.isVersionComponent() && component2.isVersionComponent()) {
                return 1;
            }
            return component1.getName().compareToIgnoreCase(component2.getName());
        }
    }
}
