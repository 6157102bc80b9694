package com.mitebex.foundation.application;

/**
 * Runnable run by the controller on its own thread; a controller may get a fresh instance from its
 * factory for each restart.
 */
public interface Application extends Runnable {

	/**
	 * Set the application control to be used to shutdown or restart the 
	 * application thread.
	 * @param applicationControl interface implemented by the controlling thread
	 */
	public void setApplicationControl(ApplicationControl applicationControl);

	/**
	 * Provides descriptive name of the application for use in naming threads
	 * @return the application name (or ID)
	 */
	public String getName();

}
