package com.mitebex.foundation.exceptions;

/**
 * Uncaught exception handler for threads. When a thread dies because of an
 * uncaught exception, this class logs that the thread died together with the
 * exception that caused it. If the cause is an OutOfMemoryError, the JVM is
 * halted with {@link #OUT_OF_MEMORY_EXIT_CODE} so the server can be restarted.
 */
public class ThreadDeathMonitor implements Thread.UncaughtExceptionHandler {

	public static final int OUT_OF_MEMORY_EXIT_CODE = 24;
	
	@Override
	/**
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	public void uncaughtException(Thread t, Throwable e) {
		// Writes straight to System.err so the report does not depend on the logging setup.
		System.err.println("Thread " + t.getName() + " died due to the following exception/error:");
		e.printStackTrace(System.err);
		
		if (e instanceof OutOfMemoryError) {
			// The finally block makes sure halt runs even if printing fails while memory is
			// exhausted.
			try {
				System.err.println("Since the thread death was caused by an out of memory, we are restarting the server (exit code " + OUT_OF_MEMORY_EXIT_CODE + ")");
				System.err.flush();
			} finally {
				// halt skips shutdown hooks and finalizers, which could need memory that is no
				// longer available; the exit code lets the supervisor recognise this case.
				Runtime.getRuntime().halt(OUT_OF_MEMORY_EXIT_CODE);
			}
			
		}
	}
	
}
