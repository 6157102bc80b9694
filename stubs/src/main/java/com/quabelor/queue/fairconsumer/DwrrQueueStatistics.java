/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): what a consume
 * manager knows of one queue: its weight, the messages waiting in the manager and those
 * processed and failed within the sampling window.
 */
package com.quabelor.queue.fairconsumer;

public class DwrrQueueStatistics {

    private final String queueName;
    private final int weight;
    private final int buffered;
    private final long processed;
    private final long failed;

    DwrrQueueStatistics(String queueName, int weight, int buffered, long processed, long failed) {
        this.queueName = queueName;
        this.weight = weight;
        this.buffered = buffered;
        this.processed = processed;
        this.failed = failed;
    }

    @Override
    public String toString() {
        return queueName + "[weight=" + weight + ", buffered=" + buffered + ", processed=" + processed + ", failed="
                + failed + "]";
    }
}
