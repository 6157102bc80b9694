/*
 * Stand-in for the scheduling service client library (scheduler.shared): where the scheduling
 * service delivers a fired job's payload (a transport and a destination on it).
 */
package com.quabelor.scheduler.shared.domain.common;

public final class VectorDO {

    /** The Kafka topic on which the scheduling service publishes fired reminders. */
    public static final String KAFKA_REMINDER_TOPIC = "scheduler.reminders";

    private final String transport;
    private final String destination;

    private VectorDO(String transport, String destination) {
        this.transport = transport;
        this.destination = destination;
    }

    public static VectorDO kafkaReminderTopicVector() {
        return new VectorDO("kafka", KAFKA_REMINDER_TOPIC);
    }

    @Override
    public String toString() {
        return transport + ":" + destination;
    }
}
