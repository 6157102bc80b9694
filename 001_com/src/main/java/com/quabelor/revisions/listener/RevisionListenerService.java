/*
 * Runs a Kafka consumer container on the revisions topic and passes each decoded record to
 * registered listeners whose selector accepts it. serviceStart builds a consumer factory under a
 * fresh random consumer group, creates the container with this object as its message listener and
 * starts it; serviceStop stops it. onMessage runs on the container's consumer threads and tries
 * every registration in order. It then acknowledges the record manually, which it also does for
 * records that failed to deserialize. The registration list is shared between
 * registerRevisionListener and those threads.
 */
package com.quabelor.revisions.listener;

import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.kafka.client.partitioner.OrganizationPartitioner;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.services.ServiceWithStatus;

import fj.data.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.support.TopicPartitionOffset;

/**
 * Manages listeners for revisions read from the revisions topic.
 * Listeners are registered together with a selector and each incoming revision is passed to the interested ones.
 */
public class RevisionListenerService extends ServiceWithStatus implements AcknowledgingMessageListener<UUID, Either<XAvroGenericRecord, SerializationException>> {

    /**
     * Topic name used both for whole-topic subscription and for building explicit partition
     * offsets.
     */
    private static final String REVISIONS_TOPIC = "revisions";

    private final OrganizationService organizationService;

    /**
     * serviceStart overwrites the group id entry in this map, so the map must be mutable and the
     * caller's copy changes. A second start appends another suffix to the already suffixed id,
     * e.g. "x-<uuid1>" becomes "x-<uuid1>-<uuid2>".
     */
    private final Map<String, Object> consumerConfigs;
    private final boolean serviceEnabled;
    private final OrganizationPartitioner partitioner;
    private final int listenerThreadCount;
    private ConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> kafkaConsumerFactory;
    private ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> concurrentContainer = null;
    /**
     * Read by consumer threads in onMessage; this class only ever adds to it.
     */
    private List<ListenerRegistration> listeners = new ArrayList<>();

    public RevisionListenerService(OrganizationService organizationService,
                                Map<String, Object> consumerConfigs,
                                boolean serviceEnabled,
                                OrganizationPartitioner partitioner,
                                int listenerThreadCount)
    {
        this.organizationService = organizationService;
        this.consumerConfigs = consumerConfigs;
        this.serviceEnabled = serviceEnabled;
        this.partitioner = partitioner;
        this.listenerThreadCount = listenerThreadCount;
    }

    /**
     * Listeners are notified in registration order; registering the same listener twice makes it
     * receive each matching revision twice.
     */
    public void registerRevisionListener(RevisionListener listener, RevisionSelector selector) {
        listeners.add(new ListenerRegistration(listener, selector));
    }

    /**
     * This is the incoming Kafka Listener handler.
     */
    @Override
    public void onMessage(ConsumerRecord<UUID, Either<XAvroGenericRecord, SerializationException>> data,
                          Acknowledgment acknowledgment)
    {
        // The right side carries the SerializationException from decoding; such records are
        // acknowledged and dropped so the consumer moves past them without notifying any listener.
        if(data.value().isRight()){
            // deserialize failed
            acknowledgment.acknowledge();
            return;
        }
        for(ListenerRegistration listener : listeners) {
            // Each registration is guarded on its own, so an exception from a selector or listener
            // is logged and the remaining registrations still run.
            try {
                if(listener.getSelector().isInterestedInRevision(data.key(), data.value().left().value())) {
                    listener.getListener().acceptRevision(data.key(), data.value().left().value());
                }
            } catch (Exception e) {
                getLogger().error("Failed to notify listener of revision", e);
            }

        }
        // With MANUAL ack mode the record is acknowledged only here, after every registration has
        // been tried, whether or not any of them threw.
        acknowledgment.acknowledge();
    }

    @Override
    protected Status serviceStart()
    {
        // Returns before any factory or container is made, which leaves concurrentContainer null.
        if (!this.serviceEnabled) {
            return Status.DISABLED;
        }

        // The random suffix gives every start its own consumer group, so this instance receives
        // the records of every partition instead of sharing them with other instances. A
        // configured id "audit" becomes "audit-" plus a UUID, and a missing id falls back to
        // "revision-listener" plus a suffix.
        String consumerGroup = String.format(
                "%s-%s",
                consumerConfigs.getOrDefault(ConsumerConfig.GROUP_ID_CONFIG, "revision-listener"),
                UUID.randomUUID().toString()
        );
        consumerConfigs.put(ConsumerConfig.GROUP_ID_CONFIG, consumerGroup);
        kafkaConsumerFactory = new DefaultKafkaConsumerFactory<>(consumerConfigs);
        // Passing false selects whole-topic subscription, with Kafka assigning partitions among
        // the consumer threads.
        concurrentContainer = createConcurrentContainer(
                this.listenerThreadCount,
                false
        );
        this.concurrentContainer.setBeanName("revision-cntnr");
        concurrentContainer.start();

        return Status.STARTED;
    }

    @Override
    protected boolean serviceStop()
    {
        concurrentContainer.stop();

        return true;
    }

    private static class ListenerRegistration {
        private final RevisionListener listener;
        private final RevisionSelector selector;

        ListenerRegistration(RevisionListener listener, RevisionSelector selector) {
            this.listener = listener;
            this.selector = selector;
        }

        RevisionListener getListener() {
            return listener;
        }

        RevisionSelector getSelector() {
            return selector;
        }
    }

    /**
     * Parses each active org UUID string with UUID.fromString into a set, so duplicates collapse
     * and a malformed string throws IllegalArgumentException.
     */
    private Set<UUID> getOrgUuids()
    {
        return getOrganizationService()
                .getAllActiveOrgUuids()
                .stream()
                .map(UUID::fromString)
                .collect(Collectors.toSet());
    }

    /**
     * Create a concurrent container of the nominated number of threads.  If subscribeToPartitions is not true then the
     * topic will be used with the container and kafka will manage the partitions assigned to each consumer.  If
     * subscribeToPartitions is true then the organization will be mapped to the partition using the OrganizationPartitioner
     * and subscribe to those specific partitions.  i.e., only process the partition for those organizations.
     */
    private ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> createConcurrentContainer(int numThreads, boolean subscribeToPartitions) {
        ContainerProperties props;
        int consumerThreads;
        if (subscribeToPartitions){
            // Keyed by partition number, so several organizations mapped to one partition add only
            // a single entry.
            Map<Integer, TopicPartitionOffset> tpios = new HashMap<>();
            for (UUID customerId : getOrgUuids()) {
                Integer part = partitioner.organizationToPartition(customerId);
                if (!tpios.containsKey(part)) {
                    // Offset 0 with relativeToCurrent set to true means the consumer begins from
                    // its current position on that partition.
                    TopicPartitionOffset tpio = new TopicPartitionOffset(REVISIONS_TOPIC, part, 0L, true);
                    tpios.put(part, tpio);
                }
            }

            int distinctPartitions = tpios.values().size();
            props = new ContainerProperties(
                    tpios.values().toArray(new TopicPartitionOffset[distinctPartitions])
            );
            // Caps the thread count at the number of partitions, because any extra consumer would
            // get nothing to read; e.g. 8 threads over 3 distinct partitions gives a concurrency
            // of 3.
            consumerThreads = numThreads > distinctPartitions ? distinctPartitions : numThreads;
        } else {
            props = new ContainerProperties(REVISIONS_TOPIC);
            consumerThreads = numThreads;
        }

        // MANUAL mode leaves acknowledgement to the acknowledgment.acknowledge calls in onMessage.
        props.setAckMode(ContainerProperties.AckMode.MANUAL);

        ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> newContainer = new ConcurrentMessageListenerContainer<>(
                kafkaConsumerFactory,
                props
        );

        // Registers this object, so its onMessage receives every record the container consumes.
        newContainer.setupMessageListener(this);
        newContainer.setConcurrency(consumerThreads);

        return newContainer;
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }
}
