/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): settings of a
 * deficit weighted round robin consume manager.
 */
package com.quabelor.queue.fairconsumer;

public class DwrrConfiguration {

    private int maximumWeight = 10;
    private int minimumWeight;
    private int numberWorkers = 1;
    private int prefetch = 1;
    private int sampleExpiredMinutes = 15;

    /** Weights are the number of messages a queue may hand out in one round. */
    public DwrrConfiguration withMaximumAndMinimumWeight(int maximumWeight, int minimumWeight) {
        this.maximumWeight = maximumWeight;
        this.minimumWeight = minimumWeight;
        return this;
    }

    public DwrrConfiguration withNumberWorkers(int numberWorkers) {
        this.numberWorkers = numberWorkers;
        return this;
    }

    /** Unacknowledged messages the broker may push per queue. */
    public DwrrConfiguration withPrefetch(int prefetch) {
        this.prefetch = prefetch;
        return this;
    }

    /** Minutes after which a processing sample no longer counts in a queue's statistics. */
    public DwrrConfiguration withSampleExpiredMinutes(int sampleExpiredMinutes) {
        this.sampleExpiredMinutes = sampleExpiredMinutes;
        return this;
    }

    int getMaximumWeight() {
        return maximumWeight;
    }

    int getMinimumWeight() {
        return minimumWeight;
    }

    int getNumberWorkers() {
        return numberWorkers;
    }

    int getPrefetch() {
        return prefetch;
    }

    int getSampleExpiredMinutes() {
        return sampleExpiredMinutes;
    }
}
