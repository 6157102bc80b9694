package com.mitebex.foundation.ui;

/**
 * Interface for doing callback to UIs to update status.
 * 
 */
public interface ProgressCallback {
	/**
	 * Lets a long task report progress text and poll whether the user asked to stop.
	 */
	void setNote(String note);

	boolean isCanceled();
}
