/*
 * Processes an assignment by storing a pre-evaluated variable under the assignee name. If a
 * variable of that name already exists, that instance is reused and reset from the evaluated one;
 * otherwise the evaluated variable itself is stored. When the resulting value is a Boolean,
 * observers of the variable are notified. For persistent tasks, the interpreters whose ids come
 * back from that notification are woken. The line pointer always advances by one afterwards.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Set;

public class AssignProcessor extends AbstractStatementProcessor {
    
    private ScriptVariable evalVariable;
    private String assigneeName;
    
    public AssignProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) throws FailedToParseScriptException {
        this.ensureValidParameter(task);
        ScriptVariable var = null;
        // Renaming the evaluated variable first makes the lookups below use the assignee's name
        // rather than whatever name the evaluated variable carried.
        this.getEvalVariable().setName(this.getAssigneeName());
        if(this.isScriptVariable(this.getEvalVariable())) {
            var = this.getScriptVariable(this.getEvalVariable());
            // The existing instance is kept rather than replaced, so any holder of a reference to
            // it sees the new contents.
            var.resetScriptVariable(this.getEvalVariable(), true);
            
        }
        else {
            var = this.getEvalVariable();
        }
        this.setScriptVariable(var);
        // Notification happens only for Boolean values; assignments of any other type skip it
        // entirely.
        if(var.getValue() instanceof Boolean) {
            if(task.isPersistant()) {
                Set<String> interpreterIds = var.notifyObservers(task.isPersistant());
                // A null or empty id set means there is nothing to wake, so wakeupInterpreters is
                // called only when at least one id is returned.
                if(interpreterIds != null && interpreterIds.size() > 0) {
                    task.wakeupInterpreters(interpreterIds);
                }
            } else {
                // The non-persistent path still notifies observers, but it ignores the returned
                // ids and wakes no interpreter.
                var.notifyObservers(task.isPersistant());
            }
        }
        this.moveToNextLine();
    }
    
    
    
    /**
     * Throws FailedToParseScriptException for a null or empty name, so process fails before any
     * variable changes if the setter was never called.
     */
    private String getAssigneeName() {
        if(StringUtility.isEmptyString(assigneeName)) {
            throw new FailedToParseScriptException(this.logString(LogMessages.EMPTY_ASSIGNEE_NAME_ERROR));
        }
        return assigneeName;
    }
    
    public void setAssigneeName(String assigneeName) {
        assert(!StringUtility.isEmptyString(assigneeName));
        this.assigneeName = assigneeName;
    }
    
    private ScriptVariable getEvalVariable() {
        if(evalVariable == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.SCRIPT_VARIALBE_INVALID_ERROR));
        }
        return evalVariable;
    }
    
    public void setEvalVariable(ScriptVariable evalVariable) {
        this.ensureValidParameter(evalVariable);
        this.evalVariable = evalVariable;
    }
    
}
