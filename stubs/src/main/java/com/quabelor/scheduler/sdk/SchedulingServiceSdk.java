/*
 * Stand-in for the scheduling service client library (scheduler.sdk): submits jobs to the separate
 * scheduling service by publishing them, as JSON keyed by the customer id, on the service's Kafka
 * job topic through kafka-clients.
 */
package com.quabelor.scheduler.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;

import java.util.Collection;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

public class SchedulingServiceSdk implements AutoCloseable {

    /** The Kafka topic on which the scheduling service takes submitted jobs. */
    public static final String JOB_TOPIC = "scheduler.jobs";

    private static final Gson GSON = new Gson();

    private final Producer<String, String> producer;

    public SchedulingServiceSdk(Collection<KafkaBroker> kafkaBrokers) {
        Properties properties = new Properties();
        properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG,
                kafkaBrokers.stream().map(KafkaBroker::getAddress).collect(Collectors.joining(",")));
        properties.put(ProducerConfig.ACKS_CONFIG, "all");
        this.producer = new KafkaProducer<>(properties, new StringSerializer(), new StringSerializer());
    }

    public SchedulingServiceSdk(Producer<String, String> producer) {
        this.producer = producer;
    }

    /**
     * Publishes the job and waits until the broker has taken it; a failure is thrown as an
     * IllegalStateException.
     */
    public void submit(ScheduledJob job, UUID customerId) {
        try {
            producer.send(new ProducerRecord<>(JOB_TOPIC, String.valueOf(customerId), toJson(job, customerId))).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while submitting job " + job.getId(), e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Could not submit job " + job.getId(), e.getCause());
        }
    }

    static String toJson(ScheduledJob job, UUID customerId) {
        JsonObject message = new JsonObject();
        message.addProperty("type", job.getClass().getSimpleName());
        message.addProperty("customerId", String.valueOf(customerId));
        message.add("job", GSON.toJsonTree(job));
        return GSON.toJson(message);
    }

    @Override
    public void close() {
        producer.close();
    }
}
