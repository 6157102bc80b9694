/*
 * Handles the until statement. It checks that both arguments name script variables, reads the
 * timeout variable's value as seconds and stores it in milliseconds as the context's sleep time.
 * It then subscribes the task as an observer of the watched variable. Unlike the sleep and wait
 * statements, it does not set the task state here.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * @invoq The UntilProcessor.java suspends the task until either the value of variable changes
 *        or until @timeout seconds has elapsed. @timeout must be a variable.
 * @until $finishedTest, $timeout
 */
public class UntilProcessor extends AbstractStatementProcessor {

  private String variableName = "";
  private String timeout = "";

  public UntilProcessor(NodeVariable var) {
    super();
    setNodeVariable(var);
  }

  @Override
  public void process(ScriptTask task) {
    ensureValidParameter(task);
    long timeoutValue = -1;
    // These temporary ScriptVariable objects carry only names, so isScriptVariable can test each
    // name before the stored variable is fetched.
    ScriptVariable var = new ScriptVariable(getVariableName());
    if (!isScriptVariable(var)) {
      throw new FailedToParseScriptException(logString(LogMessages.STMENT_UNTIL_VAR_ERROR, var.getName()));
    }

    ScriptVariable timeoutVar = new ScriptVariable(getTimeout());
    if (!isScriptVariable(timeoutVar)) {
      throw new FailedToParseScriptException(logString(LogMessages.STMENT_UNTIL_VAR_ERROR, timeoutVar.getName()));
    }
    ScriptVariable timeoutVariable = getScriptVariable(timeoutVar);
    try {
      // The timeout comes from the variable's current value, not from the literal argument, so a
      // $timeout holding 30 gives 30000.
      timeoutValue = Long.parseLong(timeoutVariable.getValueString()) * 1000;
    } catch (Exception ex) {
      throw new FailedToParseScriptException(logString(LogMessages.STMENT_DURATION_ERROR, timeoutVar.getName()));
    }
    getInterpreterContext().setSleepTime(timeoutValue);
    ScriptVariable variable = getScriptVariable(var);
    // The line is advanced before the observer is added, so the task's position already points
    // past the until statement once it is subscribed.
    moveToNextLine();
    variable.addObserver(task);
  }

  private String getTimeout() {
    if (timeout == null) {
      throw new FailedToParseScriptException(logString(LogMessages.STMENT_UNTIL_PARAM_NOT_SET_ERROR));
    }
    return timeout;
  }

  /**
   * Both arguments pass through ensureValidParameter on the way in and are checked again for null
   * when process reads them.
   */
  public void setTimeout(String timeout) {
    ensureValidParameter(timeout);
    this.timeout = timeout;
  }

  private String getVariableName() {
    if (variableName == null) {
      throw new FailedToParseScriptException(logString(LogMessages.STMENT_UNTIL_PARAM_NOT_SET_ERROR));
    }
    return variableName;
  }

  public void setVariableName(String variableName) {
    ensureValidParameter(variableName);
    this.variableName = variableName;
  }

}
