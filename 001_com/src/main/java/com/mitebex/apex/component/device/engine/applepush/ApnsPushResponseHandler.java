package com.mitebex.apex.component.device.engine.applepush;

import java.util.Map;

/**
 * An interface to handle responses of the Apple Push Engine.
 */
public interface ApnsPushResponseHandler {
	
	/**
	 * The string key for the id collection of disabled devices in a response map
	 */
	public static final String DISAPLE_APPLE_DEVICES = "DISAPLE_APPLE_DEVICES";

	/**
	 * 
	 * @param responseMap the response map to handle
	 */
	void handle(Map<String, Object> responseMap);
}
