/*
 * Handles read, save and delete requests for script objects by passing them to an injected
 * persistence service. That service must be set through setPersistance before any call.
 */
package com.mitebex.foundation.interpreter.invoqscript.persistance;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectManualService;
import com.mitebex.foundation.utility.StringUtility;

public class ScriptObjectManualServiceImpl extends FoundationObject implements
        ScriptObjectManualService {

    @Override
    public void deleteScriptObjects(String internalId) {
        // Checks the id with checkEmptyString before the bulk delete, because
        // ScriptPersistanceService.deleteScriptObjects passes its id on without a check.
        StringUtility.checkEmptyString(internalId,
                logString(LogMessages.SCRIPT_OBJECT_EMPTY_ID_ERROR));

        this.getPersistance().deleteScriptObjects(internalId);
    }

    @Override
    public ScriptObject getScriptObject(String internalId) {
        // There is no id check here, because ScriptPersistanceService.getScriptObject applies the
        // same empty-id check itself.
        return this.getPersistance().getScriptObject(internalId);
    }

    @Override
    public void saveScriptObject(ScriptObject obj) {
        this.getPersistance().saveOrUpdateObject(obj);
    }

    public ScriptPersistanceService getPersistance() {
        return persistance;
    }

    private ScriptPersistanceService persistance;

    @Override
    public void deleteScriptObject(ScriptObject object) {
        // Persistence deletes by the object's key and name, so the object must not be null.
        this.getPersistance().deleteScriptObject(object);
    }

    public void setPersistance(ScriptPersistanceService persistance) {
        this.persistance = persistance;
    }
}
