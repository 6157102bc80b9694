/*
 * Implements a script object whose name, object key, ID and variable map live in a lazily built
 * ScriptObjectProxy, while the wrapped object and the mutable, sharable and persistent flags stay
 * in transient fields of this class. Lookups by variable name lowercase the name before reading
 * the proxy's map, and the create, save, add and addVariableValue paths throw
 * InvalidScriptVariableException when the object is immutable. The wrapped object is turned into a
 * string by save() or, when that returns null, by the shared XStream, and setObjectString reverses
 * it before calling load. Subclasses can override save, load and hydrate to change this behaviour.
 * The public methods that read or change the variable map are synchronized on the instance.
 */
package com.mitebex.foundation.interpreter.invoqscript;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ScriptObjectImpl extends FoundationObject implements ScriptObject {
    /**
     * Defaults to this, so an object built without a wrapped value wraps itself until setObject
     * replaces it.
     */
    private transient Object object = this;
    private transient ScriptObjectProxy proxy;
    private transient boolean sharable; // Not persisted
    private transient boolean inmutable; // Not persisted

    private transient boolean persistent = true; // Not persisted

    public ScriptObjectImpl() {
        setObject(this);
        setObjectKey(UUID.randomUUID().toString());
    }

    public ScriptObjectImpl(String name) {
        setName(name.toLowerCase());
        setObject(this);
        setObjectKey(UUID.randomUUID().toString());
    }

    /**
     * The name is stored lowercased, so "Order" becomes "order", and each instance gets a fresh
     * random UUID as its object key.
     */
    public ScriptObjectImpl(String name, Object object) {
        setName(name.toLowerCase());
        setObject(object);
        setObjectKey(UUID.randomUUID().toString());
    }

    /**
     * Returns a new, unnamed variable that is not stored in the map, so no mutability check
     * applies.
     */
    @Override
    public Variable createVariable() {
        return new ScriptVariable();
    }

    @Override
    public Variable createVariable(String varName) {

        ScriptVariable svar = null;

        // Mutability is checked here and again inside saveVariable; the new variable goes in under
        // the lowercased name and replaces any existing variable with that name.
        if (isMutable()) {
            svar = new ScriptVariable(varName.toLowerCase());
            saveVariable(svar);
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), varName));
        }

        return svar;
    }

    @Override
    public Variable createVariable(String varName, Object varValue) {
        ensureValidParameter(varValue);
        // The empty-name check is an assert, so it runs only when assertions are enabled with -ea.
        assert !StringUtility.isEmptyString(varName);

        ScriptVariable svar = null;
        if (isMutable()) {
            svar = new ScriptVariable(varName.toLowerCase(), varValue);
            saveVariable(svar);
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), varName));
        }

        return svar;
    }

    @Override
    public Variable createStrVariable(String varName, String varValue) {
        ensureValidParameter(varValue);
        assert !StringUtility.isEmptyString(varName);

        ScriptVariable svar = null;
        if (isMutable()) {
            svar = new ScriptVariable(varName.toLowerCase(), varValue, true);
            saveVariable(svar);
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), varName));
        }

        return svar;
    }

    /**
     * Stores the variable under its own getName() without lowercasing it and overwrites any entry
     * with that key. The callers in this class lowercase names first, so the key matches later
     * lookups. The cast means any Variable that is not a ScriptVariable fails with
     * ClassCastException.
     */
    @Override
    public synchronized void saveVariable(Variable var) {
        ensureValidParameter(var);

        Map<String, ScriptVariable> vars = getVariableContainerWitoutLock();
        ScriptVariable svar = (ScriptVariable) var;
        svar.checkValidation();
        if (isMutable()) {
            vars.put(svar.getName(), svar);
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), var.getName()));
        }
    }

    /**
     * Unlike saveVariable, this refuses to replace an entry: a second add under the same key
     * throws with DUPLI_VAR and leaves the first variable in place.
     */
    @Override
    public synchronized void addVariable(Variable var) throws InvalidScriptVariableException {
        ensureValidParameter(var);

        Map<String, ScriptVariable> vars = getVariableContainerWitoutLock();
        ScriptVariable svar = (ScriptVariable) var;
        svar.checkValidation();
        if (isMutable()) {
            if (vars.containsKey(svar.getName())) {
                throw new InvalidScriptVariableException(logString(LogMessages.DUPLI_VAR, var.getName()));
            }
            vars.put(svar.getName(), svar);
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), var.getName()));
        }
    }

    /**
     * Finds the variable by its lowercased name, then sets the stored variable's name to the
     * caller's spelling and its mutability to this object's. For example, with key "count",
     * getVariable("Count") returns the stored instance, now named "Count", while the key stays
     * "count". A missing name throws EMPTY_VAR instead of returning null.
     */
    @Override
    public synchronized Variable getVariable(String varName) throws InvalidScriptVariableException {
        ScriptVariable var = getVariableContainerWitoutLock().get(varName.toLowerCase());
        if (var == null) {
            throw new InvalidScriptVariableException(logString(LogMessages.EMPTY_VAR, varName));
        }

        var.setName(varName);
        var.setMutable(isMutable());
        return var;
    }

    /**
     * Returns a copy made by makeCopy that is not put back in the map, so it must be passed to
     * saveVariable to be stored. Unlike getVariable, the stored variable's name is left as it is.
     */
    @Override
    public synchronized Variable duplicateVariable(String varName) {
        ScriptVariable var = getVariableContainerWitoutLock().get(varName.toLowerCase());
        if (var == null) {
            throw new InvalidScriptVariableException(logString(LogMessages.EMPTY_VAR, varName));
        }

        var = var.makeCopy();
        var.setMutable(isMutable());
        return var;
    }

    @Override
    public synchronized boolean variableExists(String varName) {
        Map<String, ScriptVariable> vars = getVariableContainerWitoutLock();
        return vars.containsKey(varName.toLowerCase());
    }

    /**
     * Removing an absent name does nothing, and there is no mutability check, so variables can be
     * removed even from an immutable object.
     */
    @Override
    public synchronized void removeVariable(String varName) {
        Map<String, ScriptVariable> vars = getVariableContainerWitoutLock();

        vars.remove(varName.toLowerCase());
    }

    /*
     * Returns null by default, so the object is serialized with XStream.
     */
    @Override
    public String save() {
        return null;
    }

    /**
     * Empty by default. setObjectString calls it after XStream has rebuilt the object, so an
     * override receives the same string to restore any further state.
     */
    @Override
    public void load(String container) {
    }

    /**
     * Builds a separator line, the object's name, the wrapped object's class name, and then one
     * line per variable, each indented by four spaces.
     */
    @Override
    public synchronized String toPrintString() {

        Map<String, ScriptVariable> variables = getVariableContainer();
        StringBuffer buf = new StringBuffer();

        buf.append("==================================================");
        buf.append("\n");
        buf.append("Object Variable: ");
        buf.append(getName());
        buf.append("\n");
        buf.append("  Type: ");
        buf.append(getObject().getClass().getName());
        buf.append("\n");
        for (ScriptVariable var : variables.values()) {
            buf.append("    ");
            buf.append(var.toPrintString());
            buf.append("\n");
        }
        return buf.toString();
    }

    @Override
    public synchronized Map<String, ScriptVariable> getVariableContainer() {
        return getVariableContainerWitoutLock();
    }

    /**
     * Refills the proxy's existing map instead of replacing it. It clears the map, then copies
     * each non-null entry under its lowercased key and renames the variable to match. For example,
     * {"Total"=v, "x"=null} leaves only "total"=v, with v named "total". There is no mutability
     * check.
     */
    @Override
    public synchronized void setVariableContainer(Map<String, ScriptVariable> container) {
        ensureValidParameter(container);
        getProxy().getVariableContainer().clear();

        Set<Map.Entry<String, ScriptVariable>> entries = container.entrySet();
        for (Map.Entry<String, ScriptVariable> entry : entries) {
            ScriptVariable var = entry.getValue();
            String varname = entry.getKey().toLowerCase();
            if (var != null) {
                var.setName(varname);
                getProxy().getVariableContainer().put(varname, var);
            }
        }
    }

    /**
     * Used by methods that are already synchronized on this instance; getVariableContainer is the
     * locked route to the same map.
     */
    private Map<String, ScriptVariable> getVariableContainerWitoutLock() {
        return getProxy().getVariableContainer();
    }

    /**
     * @return the actual object
     */
    @Override
    public synchronized Object getObject() {
        return object;
    }

    /**
     * Set the actual object
     */
    @Override
    final public synchronized void setObject(Object object) {
        this.object = object;
    }

    @Override
    final public void setName(String name) {
        ensureValidParameter(name);
        assert !StringUtility.isEmptyString(name);

        getProxy().setName(name);
    }

    @Override
    public String getName() {
        return getProxy().getName();
    }

    @Override
    public void setObjectKey(String objectKey) throws InvalidScriptVariableException {
        assert !StringUtility.isEmptyString(objectKey);
        getProxy().setObjectKey(objectKey);
    }

    @Override
    public String getObjectKey() {
        return getProxy().getObjectKey();
    }

    @Override
    public void hydrate(List<Object> injectables) {

        // does nothing by default

    }

    protected XStream getXStream() {
        return ScriptObjectXmlStreamFactory.getXStream();
    }

    /**
     * Uses a subclass's save() output when there is one; with the default save() returning null,
     * it falls back to the XStream XML of the wrapped object.
     */
    private String getObjectString() {
        String saveString = save();
        if (saveString == null) {
            saveString = getXStream().toXML(object);
        }
        return saveString;
    }

    /**
     * Rebuilds the wrapped object from XStream XML, then passes the same string to load so a
     * subclass can restore extra state.
     */
    public void setObjectString(String objectString) {
        object = getXStream().fromXML(objectString);
        load(objectString);
    }

    public void setObjectId(ScriptObjectId id) {
        getProxy().setObjectId(id);
    }

    public ScriptObjectId getObjectId() {
        return getProxy().getObjectId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.foundation.interpreter.invoqscript.ScriptObject#
     * getProxy()
     */
    @Override
    public ScriptObjectProxy getProxy() {
        // Builds the proxy only on first access. The XML snapshot, class name and sharable flag
        // are captured at that moment, and setObject does not update them afterwards. The
        // constructors reach this through setName or setObjectKey, so it runs during construction.
        // setProxy replaces the whole proxy, including the name, key and variables it holds.
        if (proxy == null) {
            proxy = new ScriptObjectProxy();
            proxy.setObjectXmlString(getObjectString());
            proxy.setClassPath(getClass().getCanonicalName());
            proxy.setSharable(sharable);
        }
        return proxy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.foundation.interpreter.invoqscript.ScriptObject#
     * setProxy
     * (com.mitebex.foundation.interpreter.invoqscript.persistance.
     * ScriptObjectProxy)
     */
    @Override
    public void setProxy(ScriptObjectProxy wrapper) {
        this.proxy = wrapper;
    }

    /**
     * Objects start mutable because the inmutable flag defaults to false; the field holds the
     * inverse of the public setting.
     */
    @Override
    public boolean isMutable() {
        return !inmutable;
    }

    @Override
    public void setMutable(boolean mutable) {
        this.inmutable = !mutable;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * For an unknown name, this creates a new variable holding the value. For an existing one, it
     * appends the value through the list add and stores the variable again, so adding 5 and then 7
     * to "n" leaves a single variable n with 7 appended. The nested saveVariable call re-enters
     * the lock this thread already holds, which Java monitors allow.
     */
    @Override
    public synchronized void addVariableValue(String varName, Object varValue) throws InvalidScriptVariableException {
        ensureValidParameter(varValue);
        assert !StringUtility.isEmptyString(varName);
        if (isMutable()) {
            Map<String, ScriptVariable> vars = getVariableContainerWitoutLock();
            ScriptVariable oldVar = vars.get(varName.toLowerCase());
            if (oldVar == null) {
                ScriptVariable svar = new ScriptVariable(varName.toLowerCase(), varValue);
                saveVariable(svar);
            }
            else {
                oldVar.add(varValue);
                saveVariable(oldVar);
            }
        }
        else {
            throw new InvalidScriptVariableException(logString(LogMessages.INMUTALBE_SCRIPT_OBJECT, getName(), varName));
        }

    }
}
