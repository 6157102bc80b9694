package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Map;
import java.util.Set;

public interface NotificationContentGenerator {

  /**
   * Generates the content by running the presentation script, its sub scripts and the script objects through the
   * interpreter.
   */
  public abstract void generateContent();

  /**
   * Clears out all fields. The interpreter needs to be set again through a call to setInterpreter()
   */
  public abstract void clear();

  public abstract void setInterpreter(ScriptInterpreter interpreter);

  public abstract void setPresentationScript(Script presentationScript);

  public abstract void setScriptObjects(Map<String, ScriptObject> scriptObjects);

  public abstract void addScriptObject(ScriptObject scriptObject);

  public abstract void setSubScripts(Set<Script> subScripts);

  public abstract void addSubScript(Script subScript);

  public abstract ScriptObject getScriptObject(String scriptObjectName);

  /**
   * Returns true if the event script object has been defined. (has at least one variable)
   */
  public abstract boolean isEventScriptObjectValid();
}
