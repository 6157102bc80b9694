package com.mitebex.foundation.application;

import com.mitebex.foundation.exceptions.ThreadDeathMonitor;

/**
 * Base class for program entry based classes to launch the application thread
 */
public abstract class ApplicationLauncher {

	private static ApplicationFactory applicationFactory;
	
	/**
	 * Starts the required controller and main application threads
	 */
	public static void start() {
		// Installed before any thread starts, so uncaught errors in the controller and application
		// threads reach the monitor.
		Thread.setDefaultUncaughtExceptionHandler(new ThreadDeathMonitor());
		ApplicationController ac = new ApplicationController();
		// The factory is read here, so setApplicationFactory must be called before start;
		// otherwise the controller fails on a null factory.
		ac.setApplicationFactory(getApplicationFactory());
		new Thread(ac).start();
	}
	
	private static ApplicationFactory getApplicationFactory() {
		return ApplicationLauncher.applicationFactory;
	}
	
	public static void setApplicationFactory(
			ApplicationFactory applicationFactory) {
		ApplicationLauncher.applicationFactory = applicationFactory;
	}
}
