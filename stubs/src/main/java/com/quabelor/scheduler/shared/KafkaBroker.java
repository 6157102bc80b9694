/*
 * Stand-in for the scheduling service client library (scheduler.shared): a Kafka broker address
 * ("host:port") that the scheduling service SDK connects to.
 */
package com.quabelor.scheduler.shared;

import java.util.Objects;

public final class KafkaBroker {

    private final String address;

    public KafkaBroker(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KafkaBroker && Objects.equals(address, ((KafkaBroker) other).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    @Override
    public String toString() {
        return address;
    }
}
