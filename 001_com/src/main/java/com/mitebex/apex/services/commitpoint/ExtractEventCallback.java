package com.mitebex.apex.services.commitpoint;

import com.mitebex.apex.model.event.Event;

/**
 * A callback that provides on the fly processing of expired events.
 * Keeps the implementation opaque for the service. 
 *
 */
@FunctionalInterface
public interface ExtractEventCallback {

	
	/**
	 * Called for each event encountered. 
	 * @param event
	 * @return Return true to keep iterating over events, false to stop.
	 */
	public boolean onReceiveEvent(Event event);
	
}
