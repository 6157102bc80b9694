/*
 * Holds the runtime state of one script interpreter: a repository of named script objects, a map
 * of loaded scripts by name, and call, jump, for and while stacks kept as lists whose element 0 is
 * the top. The current script is not stored in a field; it is looked up from the script id in the
 * top call-stack frame. So setInvoqScript (or restored stacks) must provide a frame before
 * getInvoqScript, getCurrentLine or getExecutionScript can work. startSubscript pushes a call
 * frame and a jump frame for a nested script, and endSubscript pops them to resume the caller.
 * Saving and waking interpreters go through a ScriptPersistanceService, which must be set before
 * save or wakeupInterpreters is called.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidCallStackException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptPersistanceService;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The interpreter context object, used to retain all runtime state for an
 * interpreter.
 */
public class InterpreterContext extends FoundationObject {

    /**
     * Line number each new call frame starts at; setCurrentLine asserts line numbers are positive,
     * so 1 is the first valid line.
     */
    public final static int BEGIN_LINE_NUMBER = 1;

    private String interpreterId;
    private long id;
    private String generatorId;
    private List<ScriptForStackElement> forControlStack;
    private List<ScriptCallStackElement> callControlStack;
    private List<ScriptJumpStackElement> jumpCallStack;
    /**
     * Holds Integer positions; popWhileElement returns the top one as the position to go back to.
     */
    private List<Integer> whileControlStack;
    /**
     * Starts as the construction time; setSleepTime replaces it with the current time plus the
     * sleep time.
     */
    private Date wakeupTime= new Date();
    private boolean  startNow = false;
    /**
     * Keys of objects added through addObjectVariable, created lazily by getObjectKeys;
     * getCopiedObjectKeys hands out copies of it.
     */
    private Set<String> objectKeys;

    /**
     * Scripts by name. setInvoqScript rejects a name already present, while addInvoqSubscript
     * overwrites an entry and returns the previous one.
     */
    private final Map<String, InvoqScriptImpl> scripts= new HashMap<String, InvoqScriptImpl>();
    private ObjectRepository objectRepository;
    private boolean persistent;
    private long sleepTime;
    private ScriptPersistanceService persistantService;


    /**
     * Stores the object in the repository under its own name and keeps objectKeys in step. When
     * addObject returns a non-null object, that object's key is dropped before the new object's
     * key is added.
     */
    public void addObjectVariable(ScriptObject object) {
        if (object == null) {
            // A null object is refused with an exception rather than stored.
            throw new InvalidScriptVariableException(
                logString(LogMessages.SCRIPT_OBJECT_CAN_NOT_USE_ERROR));
        }

        ScriptObject obj= getObjectRepository().addObject(object.getName(), object);

        if (obj != null) {
            getObjectKeys().remove(obj.getObjectKey());
        }
        getObjectKeys().add(object.getObjectKey());
    }

    public boolean changeObjectName(String oldName, String newName) {
        return (getObjectRepository().changeObjectName(oldName, newName));
    }

    public ScriptObject getObjectVariable(String objName) {
        // StringUtility.checkEmptyString is given the exception to use when the name fails its
        // check, so the repository is not asked about such a name.
        StringUtility.checkEmptyString(
                objName, new InvalidScriptVariableException(
                logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        return getObjectRepository().getObject(objName);
    }

    /**
     * Does this interpreter have this object repository variable defined.
     *
     * @param objName
     *            the object name
     * @return true if the object is defined, otherwise false
     */
    public boolean isObjectVariable(String objName) {
        StringUtility.checkEmptyString(
                objName, new InvalidScriptVariableException(
                logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        return getObjectRepository().isObject(objName);
    }

    /**
     * Remove a object from the object repository.
     *
     * @param objName
     *            the object's name to remove
     */
    public void removeObjectVariable(String objName) {
        StringUtility.checkEmptyString(
                objName, new InvalidScriptVariableException(
                logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        getObjectRepository().removeObject(objName);

    }

    /**
     * @param invoqScript
     *            the invoqScript to set
     * @param isRestored
     *            true if the call stacks are already restored
     * @throws ScriptInterpreterException
     *             if a script is already set or the name is duplicated
     */
    public void setInvoqScript(InvoqScript invoqScript, boolean isRestored)
            throws ScriptInterpreterException {
        // Only one main script per context: once the top call frame names a registered script, a
        // second call fails.
        if (this.getInvoqScript() != null) {
            throw new ScriptInterpreterException(
                    logString(LogMessages.INTER_SCRIPT_REDEFINE_ERROR));
        }
        ensureValidParameter(invoqScript);
        // The cast means only InvoqScriptImpl instances are accepted; any other InvoqScript
        // implementation fails with ClassCastException.
        InvoqScriptImpl script= (InvoqScriptImpl) invoqScript;
        if (getScripts().containsKey(script.getName())) {
            throw new ScriptInterpreterException(
                logString(LogMessages.INTER_TRY_ADD_DUPLICATE_SCRIPT_ERROR,
                          script.getName()));
        }
        getScripts().put(script.getName(), (InvoqScriptImpl)invoqScript);

        if (!isRestored) {
            ScriptCallStackElement ele = new ScriptCallStackElement();
            ele.setCurrentLine(BEGIN_LINE_NUMBER);
            ele.setScriptId(script.getName());
            pushCallControlStack(ele);

            ScriptJumpStackElement jele= new ScriptJumpStackElement();
            jele.setExceptions(new ArrayList<>());
            jele.setLines(new ArrayList<>());
            pushJumpCallStack(jele);
        }
    }

    /**
     * Unlike setInvoqScript, this does not put the script into the scripts map. The name pushed
     * must already be registered, for example through addInvoqSubscript, or getInvoqScript returns
     * null while this frame is on top.
     */
    public void startSubscript(InvoqScript invoqScript){
        ensureValidParameter(invoqScript);
        InvoqScriptImpl script = (InvoqScriptImpl) invoqScript;
        ScriptCallStackElement ele = new ScriptCallStackElement();
        ele.setCurrentLine(BEGIN_LINE_NUMBER);
        ele.setScriptId(script.getName());
        pushCallControlStack(ele);

        ScriptJumpStackElement jele= new ScriptJumpStackElement();
        jele.setExceptions(new ArrayList<>());
        jele.setLines(new ArrayList<>());
        pushJumpCallStack(jele);
    }



    /**
     * Returns to the calling script when a subscript ends.
     *
     * @param aTask the running task.
     * @return true if execution continues in the calling script.
     */
    public boolean endSubscript(ScriptTask aTask){
        boolean goon = false;
        // The bottom frame belongs to the main script, so with one frame or fewer nothing is
        // popped and false is returned to show there is no caller to resume.
        if (getCallControlStack().size() > 1) {
            popCallControlStack();
            // The jump stack is popped only while it has more than one entry, so the main script's
            // jump frame is kept.
            if (getJumpCallStack().size() > 1) {
                popJumpCallStack();
            }
            int lastRunLine = getCurrentLine();
            setCurrentLine(BEGIN_LINE_NUMBER);
            aTask.preparseScript();
            setCurrentLine(lastRunLine);
            aTask.setState(ScriptInterpreterState.RUNNING);
            goon = true;
        }
        return(goon);
    }

    /**
     * Add an invoqScript to this interpreter, will throw exception if name is
     * duplicated.
     *
     * @param script
     *            the invoq script to add.
     * @param checkStack
     *			  check that current script is not running.
     * @return the old script or null if no script.
     * @throws ScriptInterpreterException
     *             General interpreter exceptions.
     */
    public InvoqScript addInvoqSubscript(InvoqScript script, boolean checkStack)
            throws ScriptInterpreterException {
        ensureValidParameter(script);
        InvoqScriptImpl sc= (InvoqScriptImpl) script;
        // With checkStack set, a name used by any frame on the call stack is refused, so a script
        // that is running or waiting for a subscript is not replaced.
        if (checkStack) {
            checkValidToAddRemoveScript(sc.getName());
        }
        // Map.put returns the script previously stored under this name, or null if there was none.
        return getScripts().put(sc.getName(), sc);
    }

    /**
     * Gets current invoq script.
     *
     * @return the current invoq script.
     */
    public InvoqScript getInvoqScript() {
        InvoqScript script = null;
        // An empty call stack yields null here instead of the InvalidCallStackException that
        // peekCallControlStack would throw.
        if(getCallControlStack().size() > 0){
            ScriptCallStackElement ele = peekCallControlStack();
            script = getScripts().get(ele.getScriptId());
        }
        return script;
    }

    /**
     * Gets the script to interpret.
     *
     * @return the scriptValue
     */
    public List<String> getExecutionScript() {
        // Throws when there is no current script, for example when the top frame names a script
        // missing from the map.
        InvoqScriptImpl script= (InvoqScriptImpl)getInvoqScript();
        if (script == null) {
            throw new ScriptInterpreterException(
                    logString(LogMessages.INTER_NO_SCRIPT_ERROR));
        }
        return script.getExecutionScript();
    }

    /**
     * @return the importedClasses
     */
    public List<String> getImportedClasses() {
        InvoqScriptImpl script= (InvoqScriptImpl)getInvoqScript();
        if (script == null) {
            throw new ScriptInterpreterException(
                    logString(LogMessages.INTER_NO_SCRIPT_ERROR));
        }
        return script.getImportedClasses();
    }



    public void setCurrentLine(int lineNumber) {
        // The positivity check is an assert, so it is enforced only when assertions are enabled.
        // An empty call stack makes peekCallControlStack throw InvalidCallStackException.
        assert (lineNumber > 0);
        peekCallControlStack().setCurrentLine(lineNumber);
    }

    public int getCurrentLine() {
        return (peekCallControlStack().getCurrentLine());
    }

    /**
     * Marks the context persistent and wraps it in a new ScriptTask and a
     * PersistentScriptInterpreter flagged as restored. The stacks already in this context are used
     * as they are, which matches the isRestored path of setInvoqScript.
     */
    public PersistentScriptInterpreter restore(String identifier) {

        setPersistent(true);

        ScriptTask aTask = new ScriptTask();
        aTask.setInterpreterContext(this);

        PersistentScriptInterpreter interpreter = new PersistentScriptInterpreter(aTask);
        interpreter.setRestored(true);

        return interpreter;
    }

    public void pushForElement(ScriptForStackElement ele) {

        pushForControlStack(ele);
    }

    public void popForElement() {
        popForControlStack();
    }

    public ScriptForStackElement peekCurrentForElement() {

        return peekForControlStack();
    }

    public void pushWhileElement(Integer ele) {

        pushWhileControlStack(ele);
    }

    public boolean isEmptyWhileElement() {

        boolean isEmpty = getWhileControlStack().isEmpty();
        return isEmpty;
    }

    public Integer popWhileElement() {

        Integer whilePosition = popWhileControlStack();
        return whilePosition;
    }

    public void setScriptVariable(String objectVarName, ScriptVariable variable) {
       getObjectRepository().setScriptVariable(objectVarName, variable);
    }

    public ScriptVariable getScriptVariable(String objectVarName, String varName) {
        return getObjectRepository().getScriptVariable(objectVarName, varName);
    }

    public void removeScriptVariable(String objectVarName, String varName) {
        getObjectRepository().removeScriptVariable(objectVarName, varName);
    }

    /**
     * Return whether a script variable exists on the given object.
     *
     * @param objectVarName the object variable name
     * @param varName the script variable name
     * @return true if it exists, false otherwise
     */
    public boolean isScriptVariable(String objectVarName, String varName) {
        return getObjectRepository().isScriptVariable(objectVarName, varName);
    }


    /**
     * returns wheather the given variable is a script object variable.
     * @param objectVarName the name to check.
     * @return true or false.
     */
    public boolean isScriptObject(String objectVarName) {
        return getObjectRepository().isScriptObject(objectVarName);
    }

    /**
     * Requires a current script and a non-empty call stack, since both the script name and the
     * current line are read from the top frame.
     */
    public String toPrintString() {
        StringBuffer str= new StringBuffer();
        str.append("ScriptInterpreterId: ");
        str.append(this.getInterpreterId());
        str.append("\nInvoqScript: ");
        str.append(this.getInvoqScript().getName());
        str.append("\nCurrentLine: ");
        str.append(this.getCurrentLine());
        str.append("\nObjects: \n");
        str.append(this.getObjectRepository().toPrintString());

        return str.toString();
    }

    /**
     * @return the objectRepository
     */
    public ObjectRepository getObjectRepository()  throws ScriptInterpreterException {
        if (objectRepository == null) {
            objectRepository= new ObjectRepository();
        }

        return objectRepository;
    }

    /**
     * @return the scripts
     */
    public Map<String,InvoqScriptImpl> getScripts() {
        return scripts;
    }

    public void wakeupInterpreters(Set<String> ids) {
        getPersistantService().wakeupInterpreters(ids);
    }

    /**
     * Lists the current script in square brackets, then every registered name in parentheses, e.g.
     * "[main](main)(sub)". The parenthesised order follows HashMap iteration, which is
     * unspecified.
     */
    public String getRunningScriptNames() {
        StringBuffer buffer = new StringBuffer();

        if (getInvoqScript() != null) {
            buffer.append("[");
            buffer.append(getInvoqScript().getName());
            buffer.append("]");
        }
        Set<String> keys = getScripts().keySet();
        for (String key : keys) {
            buffer.append("(");
            buffer.append(key);
            buffer.append(")");
        }
        return buffer.toString();
    }

    private void checkValidToAddRemoveScript(String scriptName){
        List<ScriptCallStackElement> callStack = getCallControlStack();
        for(ScriptCallStackElement ele: callStack){
            // The names are compared ignoring case, so "Sub" is refused while "sub" is running.
            // The duplicate check in the scripts map is case-sensitive.
            if(scriptName.equalsIgnoreCase(ele.getScriptId())){
                throw new ScriptInterpreterException(logString(
                                                         LogMessages.INTER_CAN_NOT_ADD_REMOVE,
                                                         scriptName));
            }
        }

    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistant) {
        this.persistent= persistant;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(long sleepTime) {
        // The wakeup time comes from the clock at this call. For example, a sleep of 5,000 ms set
        // at time 10,000 gives a wakeup at 15,000; sleepTime itself is stored unchanged.
        Date now = new Date();
        setWakeupTime(new Date(now.getTime() + sleepTime));
        this.sleepTime= sleepTime;
    }

    public void save() {
        // Delegates the whole context to the persistence service set through setPersistantService.
        getPersistantService().saveScriptContext(this);
    }

    public void setPersistantService(
            ScriptPersistanceService persistance) {
        this.persistantService= persistance;
    }

    private ScriptPersistanceService getPersistantService() {
        return (persistantService);
    }

	/**
	 * @return the callControlStack
	 */
	public List<ScriptCallStackElement> getCallControlStack() {
		// Created empty on first use. A list passed to setCallControlStack replaces it, and
		// passing null makes the next call create a fresh empty list.
		if(callControlStack == null){
			callControlStack = new ArrayList<ScriptCallStackElement>();
		}
		return callControlStack;
	}

	/**
	 * @param callControlStack the callControlStack to set
	 */
	public void setCallControlStack(List<ScriptCallStackElement> callControlStack) {
		this.callControlStack = callControlStack;
	}

	/**
	 * @return the forControlStack
	 */
	public List<ScriptForStackElement> getForControlStack() {
		if(forControlStack == null){
			forControlStack = new ArrayList<ScriptForStackElement>();
		}

		return forControlStack;
	}

	/**
	 * @param forControlStack the forControlStack to set
	 */
	public void setForControlStack(List<ScriptForStackElement> forControlStack) {
		this.forControlStack = forControlStack;
	}

	/**
	 * @return the whileControlStack
	 */
	public List<Integer> getWhileControlStack() {
		if(whileControlStack== null){
			whileControlStack = new ArrayList<Integer>();
		}
		return whileControlStack;
	}

	/**
	 * @param whileControlStack the whileControlStack to set
	 */
	public void setWhileControlStack(List<Integer> whileControlStack) {
		this.whileControlStack = whileControlStack;
	}

	/**
	 * @return the jumpCallStack
	 */
	public List<ScriptJumpStackElement> getJumpCallStack() {
		if(jumpCallStack == null){
			jumpCallStack= new ArrayList<ScriptJumpStackElement>();
		}
		return jumpCallStack;
	}

	/**
	 * @param gosubCallStack the jumpCallStack to set
	 */
	public void setJumpCallStack(List<ScriptJumpStackElement> gosubCallStack) {
		this.jumpCallStack = gosubCallStack;
	}

	/**
	 * @return the wakeupTime
	 */
	public Date getWakeupTime() {
		return wakeupTime;
	}

	/**
	 * @param wakeupTime the wakeupTime to set
	 */
	public void setWakeupTime(Date wakeupTime) {
		this.wakeupTime = wakeupTime;
	}

	/**
	 * @return the startNow
	 */
	public boolean isStartNow() {
		return startNow;
	}

	/**
	 * @param startNow the startNow to set
	 */
	public void setStartNow(boolean startNow) {
		this.startNow = startNow;
	}

	/**
	 * @return the generatorId
	 */
	public String getGeneratorId() {
		return generatorId;
	}

	/**
	 * @param generatorId the generatorId to set
	 */
	public void setGeneratorId(String generatorId) {
		this.generatorId = generatorId;
	}

    /**
     * @return the objectKeys
     */
    public Set<String> getObjectKeys() {
        if (objectKeys == null) {
            objectKeys= new HashSet<String>();
        }

        return objectKeys;
    }

    /**
     * @param objectKeys
     *            the objectKeys to set
     */
    public void setObjectKeys(Set<String> objectKeys) {
        this.objectKeys= objectKeys;
    }

    public Set<String> getCopiedObjectKeys() {
        Set<String> copied= new HashSet<String>();
        // Returns a new set, so callers can change it without touching objectKeys. It is empty
        // when the keys were never created.
        if (objectKeys != null) {
            copied.addAll(objectKeys);
        }

        return copied;
    }

	/**
	 * Every stack pushes and pops at index 0 of its list, so element 0 is the top and each push or
	 * pop shifts the rest. Popping an empty stack throws IndexOutOfBoundsException.
	 */
	public void pushForControlStack(ScriptForStackElement element){
		getForControlStack().add(0, element);
	}

	public ScriptForStackElement popForControlStack(){
		return getForControlStack().remove(0);
	}

    public ScriptForStackElement peekForControlStack() {
        return getForControlStack().get(0);
    }


	public void pushCallControlStack(ScriptCallStackElement element){
        getCallControlStack().add(0, element);
	}

	public ScriptCallStackElement popCallControlStack(){
        return getCallControlStack().remove(0);
	}

	/**
	 * Only this peek checks for an empty stack and throws InvalidCallStackException. The for and
	 * jump peeks throw IndexOutOfBoundsException when their stack is empty.
	 */
	public ScriptCallStackElement peekCallControlStack(){
		if(getCallControlStack() != null && getCallControlStack().size() > 0){
			return getCallControlStack().get(0);
		} else{
			throw new InvalidCallStackException(logString(LogMessages.INVALID_CALL_STACK));
		}
	}

	public void pushJumpCallStack(ScriptJumpStackElement element){
		getJumpCallStack().add(0, element);
	}

	public ScriptJumpStackElement popJumpCallStack(){
		return getJumpCallStack().remove(0);
	}

	public ScriptJumpStackElement peekJumpCallStack(){
		return getJumpCallStack().get(0);
	}

	public void pushWhileControlStack(Integer element){
		getWhileControlStack().add(0, element);
	}

	public Integer popWhileControlStack(){
		return getWhileControlStack().remove(0);
	}


    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }


    /**
     * @return the interpreterId
     */
    public String getInterpreterId() {
        return interpreterId;
    }

    /**
     * @param interpreterId the interpreterId to set
     */
    public void setInterpreterId(String interpreterId) {
        this.interpreterId = interpreterId;
    }

}
