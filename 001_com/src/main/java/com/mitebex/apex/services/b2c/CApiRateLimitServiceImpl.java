package com.mitebex.apex.services.b2c;

import com.mitebex.apex.model.b2c.CnsRegistry;
import com.mitebex.apex.services.view.GlobalConstantsService;

import java.util.concurrent.TimeUnit;

/**
 * Chooses either a shared maximum rate or a per-client rate, depending on the last job counts
 * sampled by the timer.
 */
public class CApiRateLimitServiceImpl extends CApiCapacityCommon<String, Integer> implements CApiRateLimitService {

    /**
     * These are gauge values: 0 means the client's own limit was applied, 1 means the shared
     * maximum was applied.
     */
    static final int CLIENT_CAPACITY_METRICS_VALUE = 0;
    private static final int MAX_CAPACITY_METRICS_VALUE = 1;

    // Latest active job counts, refreshed by doPeriodJob
    int totalNumOutgoingJobs;
    int totalNumCallbackJobs;

    JobQueueService jobQueueService;
    CnsRegistryService cnsRegistryService;

    //Value to use when we have no stored rate limit for the clientId
    private int defaultLimit = 1;

    // These values are set from the configuration settings
    private int maxActiveOutgoingCapacity = 4500;
    private int maxActiveCallbackCapacity = 4500;

    //max rate is calulated as half of max allowable capacity
    int maxRate = maxActiveOutgoingCapacity / 2;

    @Override
    public int getRateLimit(String apiKey) {
        CnsRegistry cnsRegistry = cnsRegistryService.findByApiKey(apiKey);

        // An unknown API key falls back to defaultLimit.
        int clientRate = cnsRegistry == null ? defaultLimit : cnsRegistry.getRateLimit();

        // If the system has capacity for the notification then give the max rate
        if ((totalNumOutgoingJobs < maxActiveOutgoingCapacity) && (totalNumCallbackJobs < maxActiveCallbackCapacity)) {
            getMetrics().gauge("notifications.rate.client", MAX_CAPACITY_METRICS_VALUE);
            return maxRate;
        }
        getMetrics().gauge("notifications.rate.client", CLIENT_CAPACITY_METRICS_VALUE);
        return clientRate;
    }

    /*
        Collection task that runs periodically to pull in
        the number of outstanding jobs in the system.
    */
    @Override
    void doPeriodJob() {
        long start = System.nanoTime();
        totalNumOutgoingJobs = jobQueueService.getTotalNumberOfActiveOutgoingJobs();
        totalNumCallbackJobs = jobQueueService.getNumberOfActiveCallbackJobs();
        getLogger().debug("GetJobsFromRedis (micro): " + TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - start));
    }

    public void setJobQueueService(JobQueueService jobQueueService) {
        this.jobQueueService = jobQueueService;
    }

    public void setCnsRegistryService(CnsRegistryService cnsRegistryService) {
        this.cnsRegistryService = cnsRegistryService;
    }

    public void setDefaultLimit(int defaultLimit) {
        this.defaultLimit = defaultLimit;
    }

    public void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    public void setMaxActiveOutgoingCapacity(int maxActiveOutgoingCapacity) {
        this.maxActiveOutgoingCapacity = maxActiveOutgoingCapacity;
    }

    public void setMaxActiveCallbackCapacity(int maxActiveCallbackCapacity) {
        this.maxActiveCallbackCapacity = maxActiveCallbackCapacity;
    }

    public void setGlobalConstantsService(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    GlobalConstantsService getGlobalConstantsService() {
        return globalConstantsService;
    }

    private GlobalConstantsService globalConstantsService;

}
