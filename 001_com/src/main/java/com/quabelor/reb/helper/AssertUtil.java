/*
 * Static argument checks that throw IllegalArgumentException with the given message when an
 * assertion is false.
 */
package com.quabelor.reb.helper;

public class AssertUtil {

    private AssertUtil() {
    }

    public static void assertArgument(boolean assertion, String failureMessage) {
        if (!assertion)
            throw new IllegalArgumentException(failureMessage);
    }

}
