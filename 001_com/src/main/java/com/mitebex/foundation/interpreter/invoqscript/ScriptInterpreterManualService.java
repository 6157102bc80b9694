/*
 * Declares direct maintenance calls over persisted interpreters: list every stored interpreter ID,
 * or delete one.
 */
package com.mitebex.foundation.interpreter.invoqscript;

import java.util.Collection;

public interface ScriptInterpreterManualService {
    public Collection<String> getAllPersistedInterpreterIDs();

    public void deleteInterpreter(String interpreterId);
}
