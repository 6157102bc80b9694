package com.mitebex.apex.toolkit.scriptide.datamodel.config;

import java.util.EventObject;

/**
 * A ConfigModelEvent is an event which indicates that the properties of a
 * ConfigModel have changed.
 */
public class ConfigModelEvent extends EventObject {
	private static final long serialVersionUID = 1822731582108888592L;

	/**
	 * Constructs a new ConfigModelEvent from a ConfigModel 
	 * @param source The source of the event.
	 */
	public ConfigModelEvent(Object source) {
		super(source);
	}
}
