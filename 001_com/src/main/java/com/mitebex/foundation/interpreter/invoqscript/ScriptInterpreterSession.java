/*
 * Declares one query: whether an interpreter session is persisted.
 */
package com.mitebex.foundation.interpreter.invoqscript;

public interface ScriptInterpreterSession {

    public boolean isSessionPersistent();
}
