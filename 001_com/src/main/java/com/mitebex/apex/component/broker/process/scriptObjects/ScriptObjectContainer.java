/*
 * Pairs a ScriptObjectProxy with a ScriptObject through separate getters and setters; nothing in
 * the contract keeps the two consistent with each other.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;

public interface ScriptObjectContainer
{
   public ScriptObjectProxy getProxy();

   public void setProxy(ScriptObjectProxy value);

   public ScriptObject getScriptObject();

   public void setScriptObject(ScriptObject value);
}
