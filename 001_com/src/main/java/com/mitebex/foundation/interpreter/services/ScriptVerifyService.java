/*
 * Declares a check of script text that reports a parse failure by throwing
 * FailedToParseScriptException.
 */
package com.mitebex.foundation.interpreter.services;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

public interface ScriptVerifyService {
    void verify(String script) throws FailedToParseScriptException;
}
