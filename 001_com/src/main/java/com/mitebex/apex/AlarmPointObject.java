/*
 * Supplies this package's exception types to FoundationObject's factory hooks, with null
 * arguments, bad-state arguments and incomplete initialization each mapped to a dedicated
 * AlarmPoint exception returned as FoundationRuntimeException.
 */
package com.mitebex.apex;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;

public class AlarmPointObject extends FoundationObject {

    /**
     * Static state shared by all users; SmartEncodingInputStream's constructor inverts it whenever
     * its guard is nonzero.
     */
    public static boolean flag;

    public static boolean z;

    public FoundationRuntimeException createNullParameterException() {
        return new AlarmPointNullArgumentException();
    }

    public FoundationRuntimeException createInvalidParameterException() {
        return new AlarmPointBadStateArgumentException();
    }

    public FoundationRuntimeException createInvalidStateException() {
        return new AlarmPointIncompleteInitializationException();
    }

}
