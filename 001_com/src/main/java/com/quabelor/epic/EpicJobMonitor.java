/*
 * Per-thread abort detection for an EPIC synchronization job. Each thread holds its own monitor in
 * a ThreadLocal, so the service, synchronizer name and counters one thread sets are invisible to
 * other threads. The expected order on one thread is: setEpicSerivce, initMonitor with the
 * synchronizer name, calculateAbortCheckInterval, then checkIfJobAborted once per processed row.
 * The job status is fetched only on every interval-th call. Once ABORTED is seen, true is returned
 * until initMonitor runs again.
 */
package com.quabelor.epic;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

/**
 * Monitor the EPIC job status change in every fixed interval, currently only monitor if the job is aborted 
 *
 */
public class EpicJobMonitor 
{
    private static final int MAXIMUM_CHECK_SIZE = 100;
    private static ThreadLocal<EpicJobMonitor> MONITOR_HOLDER = ThreadLocal.withInitial(EpicJobMonitor::new);
	private EpicJobService epicJobService;
	private String synchronizerName;
	private int abortCheckInterval;
	private int abortCheckCounter;
	private boolean jobAborted;

    private EpicJobMonitor()
    {
    }

    public static void initMonitor(String synchronizerName)
    {
    	resetMonitor();
        EpicJobMonitor instance = MONITOR_HOLDER.get();
    	instance.synchronizerName = synchronizerName;
    }

    /**
     * Half the row count, capped at 100; it also restarts the call counter. For example, 50 rows
     * gives 25, 1000 gives 100, and 0 or 1 row gives 0, which turns polling off.
     */
    public static int calculateAbortCheckInterval(int numberOfRows)
    {
    	EpicJobMonitor instance = MONITOR_HOLDER.get();
    	resetAbortCheckInterval();
    	int initialCheckSize = numberOfRows / 2;
    	if (initialCheckSize > MAXIMUM_CHECK_SIZE)
    	{
    		instance.abortCheckInterval = MAXIMUM_CHECK_SIZE;
    	} 
    	else 
    	{
    		instance.abortCheckInterval = initialCheckSize;
		}
    	return instance.abortCheckInterval;
    }

    public static boolean checkIfJobAborted()
    {
    	EpicJobMonitor instance = MONITOR_HOLDER.get();
        if (instance.jobAborted) {
            return true;
        }
        
        // The counter starts at 0, so the first call polls. With an interval of 25, the service is
        // queried on calls 1, 26, 51 and so on.
        if (instance.abortCheckInterval != 0 && instance.abortCheckCounter % instance.abortCheckInterval == 0) {
            EpicJob epicJob = instance.epicJobService.getJobBySyncName(instance.synchronizerName);
            if (epicJob == null) {
                throw new AlarmPointRuntimeException("Cannot find EPIC Job with synchronizer name " + instance.synchronizerName);
            }
            if (epicJob.getStatus() == SynchronizationJobStatus.ABORTED) {
            	instance.jobAborted = true;
            }
        }
        instance.abortCheckCounter++;
        return instance.jobAborted;
    }

    private static void resetAbortCheckInterval() 
    {
    	EpicJobMonitor instance = MONITOR_HOLDER.get();
		instance.abortCheckCounter = 0;
		instance.abortCheckInterval = 0;
	}
    
    private static void resetMonitor() {
    	resetAbortCheckInterval();
    	MONITOR_HOLDER.get().jobAborted = false;
	}

	public static void setEpicSerivce(EpicJobService epicJobService) {
	    MONITOR_HOLDER.get().epicJobService = epicJobService;
	}
}
