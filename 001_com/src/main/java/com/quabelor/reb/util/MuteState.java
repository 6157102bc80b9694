/*
 * Mutable holder pairing a muted flag with a success flag, both false until set.
 */
package com.quabelor.reb.util;

/**
 * Holder of muted state
 *
 */
public class MuteState {

	boolean success;
	boolean muted;
	
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isMuted() {
		return muted;
	}

	public boolean isSuccess() {
		return success;
	}

}
