/*
 * Executes a call statement. It resolves a script name from either a literal name or the value of
 * a named variable, then looks that name up in the context's script map. If no script matches, it
 * throws. Otherwise it advances the caller's line pointer and then starts the script as a
 * subscript. Finally it sets the task state to INITIALIZED.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.utility.StringUtility;

public class CallProcessor extends AbstractStatementProcessor {
    private String scriptName;
    private String scriptVarName;
    
    public CallProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) throws FailedToParseScriptException {
        this.ensureValidParameter(task);
        InterpreterContext context = this.getInterpreterContext();
        
        // The map is keyed by the resolved name, and the result is cast to InvoqScriptImpl, so the
        // map must hold that implementation.
        InvoqScriptImpl script = (InvoqScriptImpl) context.getScripts().get(this.getRealScriptName());
        if(script == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.SCRIPT_NOT_FOUND_ERROR, this.getScriptName()));
        }
        
        // The line is advanced before the subscript starts, so the caller's pointer already sits
        // on the statement after the call while the subscript runs.
        this.moveToNextLine();
        context.startSubscript(script);
        task.setState(ScriptInterpreterState.INITIALIZED);
    }
    
    /**
     * A literal name wins over a variable name. For example, scriptName "a" with scriptVarName "v"
     * gives "a". With only "v" set and v holding 42, the result is "42". If v holds null, the name
     * stays empty and the method throws FailedToExecuteScriptException. A variable name that is
     * not defined at all throws a different error before the value is read.
     */
    private String getRealScriptName() {
        String name = "";
        if(!StringUtility.isEmptyString(this.getScriptName())) {
            name = this.getScriptName();
        } else if(!StringUtility.isEmptyString(this.getScriptVarName())) {
            if(!this.getNodeVariable().isScriptVariable(this.getScriptVarName())) {
                throw new FailedToExecuteScriptException(this.logString(LogMessages.STAMENT_CALL_NOVAR_ERROR, this.getScriptVarName()));
            }
            ScriptVariable var = this.getNodeVariable().getScriptVariable(this.getScriptVarName());
            if(var.getValue() != null) {
                name = var.getValue().toString();
            }
        }
        if(StringUtility.isEmptyString(name)) {
            throw new FailedToExecuteScriptException(this.logString(LogMessages.STAMENT_CALL_NONAME_ERROR));
        }
        return name;
    }
    
    private String getScriptName() {
        return scriptName;
    }
    
    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }
    
    private String getScriptVarName() {
        return scriptVarName;
    }
    
    public void setScriptVarName(String scriptVarName) {
        this.scriptVarName = scriptVarName;
    }
}
