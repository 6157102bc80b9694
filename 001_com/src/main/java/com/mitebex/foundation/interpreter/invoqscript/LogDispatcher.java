/*
 * Gives out one shared LogDispatcher, created lazily inside the synchronized getInstance; because
 * the constructor is public, callers can still create separate instances.
 */
package com.mitebex.foundation.interpreter.invoqscript;

import com.mitebex.foundation.FoundationObject;

public class LogDispatcher extends FoundationObject {

    private static LogDispatcher instance;

    public LogDispatcher() {
    }

    public static synchronized LogDispatcher getInstance() {

        if (instance == null) {
            instance = new LogDispatcher();
        }
        return instance;
    }
}
