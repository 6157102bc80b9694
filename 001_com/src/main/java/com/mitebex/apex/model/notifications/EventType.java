/*
 * Distinguishes notification events from process events.
 */
package com.mitebex.apex.model.notifications;

public enum EventType {
	
	NOTIFICATION,
	PROCESS;

}
