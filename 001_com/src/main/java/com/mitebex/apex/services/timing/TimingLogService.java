/*
 * Declares the single entry point for submitting a TimingLog.
 */
package com.mitebex.apex.services.timing;

public interface TimingLogService {

	/**
	 * Accepts one TimingLog, such as those TimingLogMapper builds.
	 */
	public void inject(TimingLog injectTimingLog);
}
