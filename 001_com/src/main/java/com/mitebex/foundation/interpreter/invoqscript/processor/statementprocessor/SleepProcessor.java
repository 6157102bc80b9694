/*
 * Handles the sleep statement by turning its seconds argument into milliseconds, storing that
 * interval on the interpreter context, marking the task suspended, and then advancing the current
 * line past the statement.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * @invoq
 * The SleepProcessor.java suspends the task it is running on for a duration specified by @sleepTime.
 * @sleep 5 
 * [status:suspended]
 * 
 */
public class SleepProcessor extends AbstractStatementProcessor {
    
    String sleepTime = "";
    public SleepProcessor(NodeVariable var) {
        setNodeVariable(var);
    }

    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        long interval = -1;
        try {
            // Seconds are scaled by 1000, so @sleep 5 gives 5000; text that is not a whole number,
            // such as 5.5, makes parseLong throw, and that is reported as a duration error.
            interval = Long.parseLong(getSleepTime()) * 1000;
        } catch (Exception ex) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_DURATION_ERROR, getSleepTime()));
        }
        // Zero and negative counts are rejected after parsing, so @sleep 0 or @sleep -3 fails with
        // a duration error.
        if (interval <= 0) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_DURATION_ERROR, getSleepTime()));
        }
        getInterpreterContext().setSleepTime(interval);
        task.setState(ScriptInterpreterState.SUSPENDED);
        moveToNextLine();
    }
    
    private String getSleepTime() {
        if (sleepTime == null) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_SLEEP_PARAM_NOT_SET_ERROR));
        }
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        ensureValidParameter(sleepTime);
        this.sleepTime = sleepTime;
    }
    
    
}
