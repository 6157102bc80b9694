package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Flags that the error tallies have exceeded the limits specified in the configuration file.
 * Carries the ReportKeeper holding those tallies.
 *
 */
public class AlarmPointErrorLimitExceededException extends AlarmPointRuntimeException {
	
	private static final long serialVersionUID = -2729369679787496087L;
	/**
	 * Stored by reference, so a handler sees the same tallies the thrower held, and can act on the
	 * totals.
	 */
	private ReportKeeper reportKeeper;

	/**
	 * The report keeper is required at construction, along with a message and cause, so every
	 * throw carries its tallies.
	 */
	public AlarmPointErrorLimitExceededException(String msg, Throwable wrappedException, ReportKeeper reportKeeper) {
		super(msg, wrappedException);
		setReportKeeper(reportKeeper);
	}

	public ReportKeeper getReportKeeper() {
		return reportKeeper;
	}

	public void setReportKeeper(ReportKeeper reportKeeper) {
		this.reportKeeper = reportKeeper;
	}

}
