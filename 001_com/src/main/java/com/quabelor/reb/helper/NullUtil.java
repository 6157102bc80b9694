/*
 * Guava-based null helpers: assertNotNull throws IllegalArgumentException with "<name> cannot be
 * null", null strings become "", and a null Boolean reads as false.
 */
package com.quabelor.reb.helper;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public class NullUtil {
    
    private NullUtil() {
        
    }
    
    public static void assertNotNull( Object argument, String argumentName) {
        Preconditions.checkArgument(argument != null, argumentName + " cannot be null");
    }
    
    public static String nullCleanString(String value) {
        return MoreObjects.firstNonNull(value, "");
    }
    
    public static String nullSafeToString(Object value) {
        return (value  == null) ? "" : value.toString();
    }
    
    public static boolean falseIfNull(Boolean value) {
        return (value == null) ? false : value;
    }
    
    public static boolean equals(Object a, Object b) {
        // Any null argument gives false, so two nulls compare unequal here, unlike Objects.equal.
        return a != null && b != null && Objects.equal(a, b);
    }

}
