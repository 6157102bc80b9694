/*
 * Lists and deletes persisted interpreters by forwarding each call to an injected persistence
 * service, adding no logic of its own.
 */
package com.mitebex.foundation.interpreter.invoqscript.persistance;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterManualService;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;

import java.util.Collection;

public class InterpreterManualServiceImpl extends FoundationObject implements ScriptInterpreterManualService {

    @Override
    public Collection<String> getAllPersistedInterpreterIDs() throws ScriptPersistanceException {
        return this.getPersistance().getAllPersistedInterpreterIDs();
    }

    @Override
    public void deleteInterpreter(String interpreterId) {
        this.getPersistance().deleteInterpreter(interpreterId);
    }

    /**
     * Must be set through setPersistance before either service method runs. While it is null, both
     * calls throw NullPointerException.
     */
    private ScriptPersistanceService persistance;

    private ScriptPersistanceService getPersistance() {
        return persistance;
    }

    public void setPersistance(ScriptPersistanceService persistance) {
        this.persistance = persistance;
    }

}
