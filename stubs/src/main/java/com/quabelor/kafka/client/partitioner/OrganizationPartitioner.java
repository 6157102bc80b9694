/*
 * Stand-in for the Kafka client library (kafka.client.partitioner): maps an organization (its
 * customer id, the record key) to the partition of a topic that its records go to, the way
 * kafka-clients' default partitioner places a keyed record (murmur2 of the key's string bytes).
 */
package com.quabelor.kafka.client.partitioner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.kafka.common.utils.Utils;

public class OrganizationPartitioner {

    private final int numberOfPartitions;

    public OrganizationPartitioner(int numberOfPartitions) {
        if (numberOfPartitions <= 0) {
            throw new IllegalArgumentException("numberOfPartitions must be positive");
        }
        this.numberOfPartitions = numberOfPartitions;
    }

    public Integer organizationToPartition(UUID customerId) {
        return Utils.toPositive(Utils.murmur2(customerId.toString().getBytes(StandardCharsets.UTF_8))) % numberOfPartitions;
    }
}
