package com.mitebex.apex.component.broker.process.scriptObjects;

/**
 * Interface used to represent a notification's content.
 * 
 */

public interface ContentScriptObject extends AlarmPointScriptObject {

}
