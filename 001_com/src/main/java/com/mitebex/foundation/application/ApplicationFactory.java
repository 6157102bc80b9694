package com.mitebex.foundation.application;

/**
 * Called again by the controller on every restart and must return a fully initialized Application
 * each time.
 */
public interface ApplicationFactory {

	/**
	 * Returns an implemented and initialized instance of Application
	 * 
	 * @return Application that implements the lifecycle thread 
	 */
	public Application getApplication();
}
