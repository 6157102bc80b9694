/*
 * Runs applications one after another, each on its own thread, and after each one ends decides
 * whether to build another or stop. Every pass gets a fresh Application from the factory, which
 * must be set before run, hands this controller to it as its ApplicationControl, and waits for its
 * thread to end. restart() and shutdown() called during that time choose the next step, and
 * setExitCode and useSystemExit shape the final exit.
 */
package com.mitebex.foundation.application;

import org.apache.log4j.Logger;

public class ApplicationController implements ApplicationControl, Runnable {

	private static final Logger logger = Logger.getLogger(ApplicationController.class);
	
	private boolean exit;
	private boolean restart;	
	private ApplicationFactory applicationFactory;
	private int exitCode = 0;
	private boolean useSystemExit = true;	

	protected ApplicationController() {
		// No default initialization needed
	}

	@Override
	public void run() {
		while (!isExit()) {
			Application application = getApplicationFactory().getApplication();
			Thread.currentThread().setName(application.getName() + "-controller");
			application.setApplicationControl(this);
			
			Thread applicationThread = new Thread(application, application.getName() + "-main");			
			applicationThread.start();

			// Wait until application's main thread has ended
			while (applicationThread.isAlive()) {
				// Polls the application thread's liveness every five seconds; an interrupt is
				// logged and waiting simply continues.
				synchronized (Thread.currentThread()) {
					try {
						Thread.currentThread().wait(5000);
					} catch (InterruptedException ex) {
						logger.error(ex.toString(), ex);
					}
				}
			}

			// The restart flag is not cleared here, so after one restart every later application
			// must call shutdown for the loop to end.
			if (!isRestart()) {
				setExit(true);
			}
			
			application.setApplicationControl(null);
		}
		ApplicationLauncher.setApplicationFactory(null);
		if (isUseSystemExit()) {
			System.exit(getExitCode());
		}
	}

	public void restart() {
		setRestart(true);
	}

	public void shutdown() {
		setRestart(false);
	}

	private ApplicationFactory getApplicationFactory() {
		return applicationFactory;
	}

	protected void setApplicationFactory(ApplicationFactory applicationFactory) {
		this.applicationFactory = applicationFactory;
	}

	private boolean isExit() {
		return exit;
	}

	private void setExit(boolean exit) {
		this.exit = exit;
	}

	private boolean isRestart() {
		return restart;
	}

	private void setRestart(boolean restart) {
		this.restart = restart;
	}

	@Override
	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	private boolean isUseSystemExit() {
		return useSystemExit;
	}

	private void setUseSystemExit(boolean useSystemExit) {
		this.useSystemExit = useSystemExit;
	}

	private int getExitCode() {
		return exitCode;
	}

	@Override
	public void useSystemExit(boolean state) {
		setUseSystemExit(state);
	}
}
