/*
 * Handles the wait statement in the same way as sleep: it converts its seconds argument to
 * milliseconds, stores it as the context's sleep time, marks the task suspended and advances the
 * current line.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * @invoq
 * The WaitProcessor.java suspends the task it is running on for a duration specified by @waitTime.
 * @wait 5 
 * [status:suspended]
 * 
 */
public class WaitProcessor extends AbstractStatementProcessor {
    
    String waitTime = "";
    public WaitProcessor(NodeVariable var) {
        setNodeVariable(var);
    }

    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        long interval = -1;
        try {
            // Seconds are multiplied by 1000, so @wait 5 becomes 5000; text that parseLong cannot
            // read, such as 2s, is reported as a duration error naming the given text.
            interval = Long.parseLong(getWaitTime()) * 1000;
        } catch (Exception ex) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_DURATION_ERROR, getWaitTime()));
        }
        // A parsed value of zero or below is rejected, so @wait 0 raises the same duration error
        // instead of suspending.
        if (interval <= 0) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_DURATION_ERROR, getWaitTime()));
        }
        getInterpreterContext().setSleepTime(interval);
        task.setState(ScriptInterpreterState.SUSPENDED);
        moveToNextLine();
    }
    
    private String getWaitTime() {
        if (waitTime == null) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_WAIT_PARAM_NOT_SET_ERROR));
        }
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        ensureValidParameter(waitTime);
        this.waitTime = waitTime;
    }
    
    
}
