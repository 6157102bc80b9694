package com.mitebex.foundation.interpreter.invoqscript;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.util.List;
import java.util.Map;

/**
 * A ScriptObject is a container for named script variables that wraps an
 * object. When getObject is called the wrapped object is returned.
 */
public interface ScriptObject {
    public Variable createVariable();

    public Variable createVariable(String varName);

    public Variable createVariable(String varName, Object varValue);

    public Variable createStrVariable(String varName, String varValue);

    public void saveVariable(Variable var);

    public void addVariable(Variable var) throws InvalidScriptVariableException;

    /**
     * Returns the variable with the given name
     * 
     * @param varName
     * @return the variable
     * @throws InvalidScriptVariableException
     */
    public Variable getVariable(String varName) throws InvalidScriptVariableException;

    public void removeVariable(String varName);

    public Variable duplicateVariable(String variable);

    public boolean variableExists(String variable);

    // persisted data methods
    public String save();

    public void load(String data);

    public void hydrate(List<Object> injectables);

    // getters and setters
    public Map<String, ScriptVariable> getVariableContainer();

    public void setVariableContainer(Map<String, ScriptVariable> val);

    public Object getObject();

    public void setObject(Object o);

    public void setName(String name);

    public String getName();

    public String getObjectKey();

    public void setObjectKey(String objectKey) throws InvalidScriptVariableException;

    public String toPrintString();

    public void setMutable(boolean mutable);

    public boolean isMutable();

    public void setPersistent(boolean persistent);

    public boolean isPersistent();

    public ScriptObjectProxy getProxy();

    public void setProxy(ScriptObjectProxy proxy);

    public void addVariableValue(String varName, Object varValue) throws InvalidScriptVariableException;
}
