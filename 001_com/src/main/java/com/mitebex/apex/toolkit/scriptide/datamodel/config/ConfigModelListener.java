package com.mitebex.apex.toolkit.scriptide.datamodel.config;

import java.util.EventListener;

/**
 * Listener interface for changes to a ConfigModel.
 * 
 */
public interface ConfigModelListener extends EventListener {
	/**
	 * Invoked when the properties of the ConfigModel have changed.
	 * 
	 * @param event ConfigModelEvent representing the event.
	 */
	void configChanged(ConfigModelEvent event);
}
