package com.mitebex.foundation.application;

/**
 * Interface exposed by the thread controlling the application thread
 * in order that the application thread may influence the exit codes.
 */
public interface ApplicationControl {

	/**
	 * Can be called by the any thread to set the exitCode thus allowing it 
	 * to be overridden for different condition.
	 * @param exitCode a defined exit condition
	 */
	public void setExitCode(int exitCode);
	
	/**
	 * Can be called by the main application's thread on shutdown to 
	 * indicate that the application should restart.
	 */
	public void restart();

	/**
	 * Can be called by the main application's thread on shutdown to 
	 * indicate that the application and it's controller should exit. 
	 */
	public void shutdown();

	/**
	 * Provide an override setting for whether or not an exit should use a 
	 * system exit.
	 * 
	 * @param state boolean that marks if a system exit to be used
	 */
	public void useSystemExit(boolean state);
}
