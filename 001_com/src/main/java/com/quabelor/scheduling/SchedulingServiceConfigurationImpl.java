package com.quabelor.scheduling;

import com.google.common.collect.ImmutableSet;
import com.quabelor.scheduler.shared.KafkaBroker;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Holds the Kafka brokers parsed from a comma-separated host list. The configuration values are immutable.
 *
 */
public class SchedulingServiceConfigurationImpl {

    private ImmutableSet<KafkaBroker> kafkaBrokers;

    public SchedulingServiceConfigurationImpl(String kafkaBrokers) {
        // Each comma-separated entry is trimmed, so "a:9092, b:9092" yields two brokers. A null
        // argument throws NullPointerException.
        this.kafkaBrokers = ImmutableSet.copyOf(
            Arrays.stream(kafkaBrokers.split(",")).map(name -> new KafkaBroker(name.trim()))
                .collect(Collectors.toSet()));
    }

    /**
     * Callers cannot modify the returned set.
     */
    public ImmutableSet<KafkaBroker> getKafkaBrokers() {
        return kafkaBrokers;
    }

}
