package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

/**
 * AlarmPointScriptObject is the base interface for all script objects that are related to AlarmPoint.
 * 
 */
public interface AlarmPointScriptObject extends ScriptObject {

    /* These Constants are sent in Strings */
    final static String       ERROR_MESSAG_VAR_NAME = "error_msg";

    /**
     * Type of message factory that createMessageScriptObjects
     * 
     * @return
     */
    public AlarmPointScriptObjectFactory getAlarmPointScriptObjectFactory();

    /**
     * Sets the MessageScriptObject factory
     * 
     * @param factory
     */
    public void setAlarmPointScriptObjectFactory(AlarmPointScriptObjectFactory factory);

    /**
     * Catalyst Node component context, for the event relative to this script object.
     * 
     */
    public NodeComponentContext getNodeComponentContext();

    /**
     * Sets the catalyst NodeComponentContext for the event relative to this script object.
     * 
     */
    public void setNodeComponentContext(NodeComponentContext nodeComponentContext);
}
