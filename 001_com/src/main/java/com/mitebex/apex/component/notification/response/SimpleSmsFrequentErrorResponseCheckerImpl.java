/*
 * Rate-limits invalid SMS responses per phone number. isAllowableError reduces the address to its
 * digits and keys a per-device ErrorSummary by that number. Each summary keeps per-minute
 * ErrorCount buckets, oldest first, plus a running total; updateTotal drops buckets older than the
 * window before each new error is added. The Timer started by start() periodically runs cleanup,
 * which drops devices whose buckets have all aged out; stop() cancels it.
 */
package com.mitebex.apex.component.notification.response;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.notification.LogMessages;

import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 *
 *	Allows the notification adapter to determine if too many invalid response errors have
 *	occurred in quick succession on the same phone number.
 *
 */

public  class SimpleSmsFrequentErrorResponseCheckerImpl extends AlarmPointObject implements SimpleSmsFrequentErrorResponseChecker {
    /**
     * Matches any single non-digit, so removing all matches keeps only the digits, e.g. "+1 (555)
     * 0100" becomes "15550100".
     */
    private static final String NONE_NUN_PATTERN = "[^\\d]";

    final Map<Long, ErrorSummary> errorResponseTimes = new ConcurrentHashMap<>();
    
    /**
     * With the defaults of 60 minutes and 3 errors, a device's fourth error within the window is
     * the first one refused.
     */
    private long errorDurationInMinutes = TimeUnit.HOURS.toMinutes(1);
    private long numOfErrorsPerDuration = 3;


	private long timerIntervalInMilliseconds = TimeUnit.HOURS.toMillis(1);
    private Timer agingTimer;

    public SimpleSmsFrequentErrorResponseCheckerImpl() {
	}

    /**
     * Takes the window directly in minutes, unlike setErrorDuration, which takes hours; the timer
     * interval keeps its one-hour default.
     */
    SimpleSmsFrequentErrorResponseCheckerImpl(long errorDuration, long numOfErrorsPerDuration){
    	this.errorDurationInMinutes = errorDuration;
    	this.numOfErrorsPerDuration = numOfErrorsPerDuration;
    }

    @Override
    public SimpleSmsFrequentErrorCheckResult isAllowableError(String deviceString) {
    	if (deviceString == null) {
    		return new SimpleSmsFrequentErrorCheckResult(false, null);
    	}
        deviceString = deviceString.replaceAll(NONE_NUN_PATTERN, StringUtils.EMPTY);
        if (StringUtils.isEmpty(deviceString)) {
            return new SimpleSmsFrequentErrorCheckResult(false, null);
        }
        // Digit strings too long for a long, such as 20 digits, make parseLong throw
        // NumberFormatException.
        long device = Long.parseLong(deviceString);
		logDebug(LogMessages.SIMPLE_SMS_FREQ_ERR_CHECK, toString());
    	
    	ErrorSummary pastErrors = errorResponseTimes.get(device);

    	// A device's first error always counts as allowed; the new summary already holds one
    	// error, so the next call computes a total of 2.
    	if (pastErrors == null) {
    		pastErrors = new ErrorSummary();
    		errorResponseTimes.put(device, pastErrors);
    		return new SimpleSmsFrequentErrorCheckResult(true, null);
    	} 

    	SimpleSmsFrequentErrorCheckResult result;
    	synchronized (pastErrors) {
    		pastErrors.updateTotal();
    		pastErrors.add();
    		result = new SimpleSmsFrequentErrorCheckResult(pastErrors.total <= numOfErrorsPerDuration, 
    				pastErrors.total <= numOfErrorsPerDuration ? null : pastErrors.getNextResponseTime());
    	}

    	return result;
    }

    Long getCurrentMinutes() {
    	return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
    }

    @Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("Total number of devices =").append(errorResponseTimes.size()).append("\n");
    	
    	for (Map.Entry<Long, ErrorSummary> curr : errorResponseTimes.entrySet()) {
    		builder.append("Device=").append(curr.getKey()).append("; error count=").append(curr.getValue().total).append("\n");
    	}
    	
    	return builder.toString();
    }

    void cleanup() {
    	Iterator<Map.Entry<Long, ErrorSummary>> it = errorResponseTimes.entrySet().iterator();
    	while (it.hasNext()) {
    		Map.Entry<Long, ErrorSummary> curr = it.next();
    		if (curr.getValue().updateTotal() == 0) {
    			it.remove();
    		}
    	}
    }

    public void start() {
        // The first run comes one hour after start, and later runs use the interval as it stands
        // here, so setErrorDuration must be called before start to change it.
        agingTimer = new Timer("Simple SMS frequent errors cleanup timer");
        agingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    cleanup();
                } catch (Exception e) {
                    getLogger().error("Could not cleanup SMS frequent errors", e);
                }
            }
        }, TimeUnit.HOURS.toMillis(1), timerIntervalInMilliseconds);
    }
    
    public void stop() {
    	if (agingTimer != null) {
    		agingTimer.cancel();
    	}
    }

    @Override
	public void setErrorDuration(long errorDuration) {
    	// Takes hours: for example, 2 gives a 120-minute window and a 7,200,000 ms cleanup
    	// interval.
    	this.errorDurationInMinutes = TimeUnit.HOURS.toMinutes(errorDuration);
    	this.timerIntervalInMilliseconds = TimeUnit.HOURS.toMillis(errorDuration);
	}

	@Override
	public void setNumOfErrorsPerDuration(long numOfErrorsPerDuration) {
		this.numOfErrorsPerDuration = numOfErrorsPerDuration;
	}
	class ErrorSummary {
		int total = 0;
		
		Deque<ErrorCount> errors = new LinkedList<>();
		
		ErrorSummary() {
			errors.add(new ErrorCount());
			total = 1;
		}
		
		private synchronized int updateTotal() {
			while (!errors.isEmpty()) {
				ErrorCount curr = errors.getFirst();
				// The comparison is strict, so a bucket exactly errorDurationInMinutes old still
				// counts; a minute later it is dropped and its count is subtracted.
				if (getCurrentMinutes() - curr.minutes > errorDurationInMinutes) {
					errors.removeFirst();
					total -= curr.count;
				} else {
					break;
				}
			}
			return total;
		}
		
		private synchronized void add() {
			ErrorCount count = errors.peekLast();
			// Errors within the same clock minute share one bucket, so the deque holds at most one
			// entry per minute.
			if (count != null && count.sameMinutesAsNow()) {
				count.add();
			} else {
				errors.add(new ErrorCount());
			}
			total++;
		}

		private synchronized Date getNextResponseTime() {
			assert (total > numOfErrorsPerDuration);
			if (total <= numOfErrorsPerDuration) {
				logWarn(LogMessages.SIMPLE_SMS_FREQ_ERR_CHECK_INTERNAL_ERROR);
			}
			
			int localTotal = total;//should be greater than numOfErrorsPerDuration
			
			for (ErrorCount curr : errors) {
				localTotal -= curr.count;
				// Finds the oldest bucket whose removal brings the total below the limit and
				// returns one minute after that bucket leaves the window. For a 60-minute window,
				// a limit of 3 and buckets at minute 100 (2 errors), 110 (1) and 120 (1), the
				// total is 4; subtracting 2 gives 2, so the result is minute 161 as epoch
				// milliseconds.
				if (localTotal < numOfErrorsPerDuration) {
					return new Date(TimeUnit.MINUTES.toMillis(curr.minutes + errorDurationInMinutes + 1));
				}
			}
			
			//Shouldn't ever happen
			logWarn(LogMessages.SIMPLE_SMS_FREQ_ERR_CHECK_INTERNAL_ERROR);
			return new Date();
		}
	}
	
	class ErrorCount implements Comparable<ErrorCount> {
		final Long minutes;
		int count = 1;
		
		private ErrorCount() {
			this.minutes = getCurrentMinutes();
		}

		@Override
		public int compareTo(ErrorCount o) {
			return minutes.compareTo(o.minutes);
		}

		private boolean sameMinutesAsNow() {
			return Objects.equals(minutes, getCurrentMinutes());
		}

		private void add() {
			count++;
		}
	}
}
