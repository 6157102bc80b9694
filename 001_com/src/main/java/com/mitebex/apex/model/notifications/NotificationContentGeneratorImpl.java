/*
 * Produces notification content by loading a presentation script, its sub scripts and the named
 * script objects into a ScriptInterpreter and running it. The setters and add methods collect the
 * inputs, generateContent checks them, feeds the interpreter and interprets, and clear resets
 * everything so the instance can be reused. Only an interpreter failure caused by a database error
 * is raised as an exception; other outcomes of interpret() are not reported to the caller.
 * isDatabaseError walks the cause chain to spot SQL or Hibernate failures.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointExecutionException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.StateEvent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public class NotificationContentGeneratorImpl extends AlarmPointObject implements NotificationContentGenerator {

    // This is on the interpreter side a symbolic name used to look up this
    // particular script object.
    private static final String EVENT_OBJ_NAME = "event";

    /**
     * Caps the cause-chain walk in isDatabaseError at ten throwables, the given exception
     * included.
     */
    private static final int EXCEPTION_SEARCH_DEPTH = 10;

    private ScriptInterpreter interpreter;

    private Script presentationScript;

    private Set<Script> subScripts;

    /**
     * Keyed by each object's own name, so adding a second object with the same name replaces the
     * first.
     */
    private Map<String, ScriptObject> scriptObjects;

    public ScriptInterpreter getInterpreter() {
        return interpreter;
    }

    @Override
    public void setInterpreter(ScriptInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    public Script getPresentationScript() {
        return presentationScript;
    }

    @Override
    public void setPresentationScript(Script presentationScript) {
        this.presentationScript = presentationScript;
    }

    public Map<String, ScriptObject> getScriptObjects() {
        if (scriptObjects == null) {
            scriptObjects = new HashMap<String, ScriptObject>();
        }
        return scriptObjects;
    }

    @Override
    public void setScriptObjects(Map<String, ScriptObject> scriptObjects) {
        this.scriptObjects = scriptObjects;
    }

    public Set<Script> getSubScripts() {
        if (subScripts == null) {
            subScripts = new HashSet<Script>();
        }
        return subScripts;
    }

    @Override
    public void setSubScripts(Set<Script> subScripts) {
        this.subScripts = subScripts;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationContentGenerator#generateContent()
     */
    @Override
    public void generateContent() throws AlarmPointIncompleteInitializationException {
        // All three inputs must be present before anything is passed to the interpreter; an empty
        // script-object map counts as missing.
        if (getInterpreter() == null) {
            throw new AlarmPointIncompleteInitializationException("Interpreter has not been set.");
        }
        if (getPresentationScript() == null) {
            throw new AlarmPointIncompleteInitializationException("Presentation script has not been set.");
        }
        if (getScriptObjects().size() <= 0) {
            throw new AlarmPointIncompleteInitializationException("No Input script objects have been set.");
        }

        // Feed the interpreter with the appropriate InvoQScript artifacts
        getInterpreter().setScript(getPresentationScript().getInvoqScript());
        // The script is set before objects and subscripts are added, and all of them are in place
        // before interpret() runs; the objects arrive in HashMap order, which is not fixed.
        for (Map.Entry<String, ScriptObject> entry : getScriptObjects().entrySet()) {
            getInterpreter().addScriptObject(entry.getValue());
        }
        for (Script subscript : getSubScripts()) {
            getInterpreter().addSubscript(subscript.getInvoqScript());
        }

        // Interpret the script/scriptObjects with the interpreter
        StateEvent event = getInterpreter().interpret();

        // Only TERMINATED_WITH_ERROR with a SQL or Hibernate cause is thrown; any other error
        // state returns normally.
        if (event.getState().equals(ScriptInterpreterState.TERMINATED_WITH_ERROR) && isDatabaseError(event.getErrorException())) {
            throw new AlarmPointExecutionException(logString(LogMessages.INTERPRETER_HALT_DUE_TO_DATABASE_ERROR, event.getErrorException().getMessage()));
        }
    }

    @Override
    public ScriptObject getScriptObject(String scriptObjectName) {
        return getScriptObjects().get(scriptObjectName);
    }

    @Override
    public void addScriptObject(ScriptObject scriptObject) {
        // The object's name becomes its lookup key, the same key getScriptObject and
        // isEventScriptObjectValid use.
        getScriptObjects().put(scriptObject.getName(), scriptObject);
    }

    @Override
    public void addSubScript(Script subScript) {
        getSubScripts().add(subScript);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationContentGenerator#isEventScriptObjectValid()
     */
    @Override
    public boolean isEventScriptObjectValid() {
        // The script object registered under the name event must exist and hold at least one
        // variable for this to be true.
        ScriptObject obj = getScriptObjects().get(EVENT_OBJ_NAME);
        if (obj == null) {
            return false;
        }

        return !obj.getVariableContainer().isEmpty();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationContentGenerator#clear()
     */
    @Override
    public void clear() {
        // The lazy getters rebuild empty collections after this, but the interpreter stays null,
        // so generateContent throws until setInterpreter is called again.
        setInterpreter(null);
        setPresentationScript(null);
        setSubScripts(null);
        setScriptObjects(null);
    }

    /**
     * check whether the exception is related to the database related errors
     *
     * @param ex
     * @return true if the given error is database related error
     */
    public static boolean isDatabaseError(Exception ex) {
        // A null exception falls straight through to false.
        int depth = EXCEPTION_SEARCH_DEPTH;
        Throwable tb = ex;
        // The post-decrement lets ten throwables through: depth goes from 10 to 0 while ex and
        // nine causes are checked.
        while (tb != null && depth-- > 0) {
            if (tb instanceof SQLException || tb instanceof HibernateException) {
                return true;
            }
            tb = tb.getCause();
        }
        return false;
    }


}
