/*
 * Buffers integration callback messages per organization in memory and publishes them to RabbitMQ
 * topic exchanges. createIntegrationCallbackMessages records the organization, asks the
 * CallbackProducer for messages when the service is enabled and connected, appends them to that
 * organization's queue, then drains every non-empty queue through publish. The lazily opened
 * connection and the map of known organizations are shared by all calls; publish needs both, since
 * a missing connection or an unknown organization leaves messages buffered for a later event.
 * setCallbackProducer and setEnableProducer must be called before events arrive, or isConfigured
 * stays false.
 */
package com.quabelor.reb.services.callbacks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.rabbitmq.client.ChannelConfig;
import com.quabelor.rabbitmq.client.PublishableMessage;
import com.quabelor.rabbitmq.client.RabbitMQConnection;
import com.quabelor.rabbitmq.client.RabbitMQConnectionFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of {@link CallbackProducerService} that publishes to RabbitMQ.
 * <p>
 * A pool of messages is kept in the buffer.  Subscribers should be active when an audit
 * event is processed.  If RabbitMQ is not available the callbacks are retained in-memory and published
 * on the next Audit Event where a subscriber exists for the current organization, or a callback
 * is retrieved for a different organization.  The queue size is unlimited.
 */
public class CallbackProducerServiceImpl implements CallbackProducerService {
    /**
     * Base of every per-organization queue and exchange name built by getQueueName.
     */
    final static String CALLBACK_QUEUE_PREFIX = "quabelor.callbacks.requests";

    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(CallbackProducerServiceImpl.class);

    private CallbackProducer callbackProducer;
    private boolean enableProducer;
    private final CallbackRabbitMQConnectionConfig connectionConfig;

    private RabbitMQConnection connection;
    /**
     * Customer id to the latest Organization seen; getQueueName needs an entry here, so publishing
     * only works for organizations that have passed through createIntegrationCallbackMessages.
     */
    private Map<UUID, Organization> organizations = new ConcurrentHashMap<>();
    /**
     * Customer id to pending messages; entries are created on the first message and never removed,
     * and a message stays queued until it has been handed to a publisher without error.
     */
    private Map<UUID, Queue<IntegrationCallbackMessage>> messageBuffer = new ConcurrentHashMap<>();

    public CallbackProducerServiceImpl(final CallbackRabbitMQConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    /**
     * Synchronized so concurrent callers open at most one connection. A failed or unconfigured
     * attempt leaves the field null, so the next call tries again; with no address it returns null
     * without contacting the broker.
     */
    private synchronized RabbitMQConnection getRabbitConnection() {
        if (connection == null) {
            RabbitMQConnection conn = null;
            if (StringUtils.isNotEmpty(connectionConfig.getAddress())) {
                final RabbitMQConnectionFactory connectionFactory = connectionConfig.newConnectionFactory();
                connectionFactory.setAutomaticRecoveryEnabled(true);
                try {
                    conn = connectionFactory.createConnection();
                } catch (Exception e) {
                    //if we cannot connect to rabbit then return null.
                    conn = null;
                }
            }
            connection = conn;
        }
        return connection;
    }

    @Override
    public boolean isConfigured() {
        // The enable flag is checked first, so a disabled service never tries to connect.
        return isEnableProducer() && getRabbitConnection() != null && callbackProducer != null;
    }

    @Override
    public boolean willProcessAuditEvent(@Nonnull final AuditEvent auditEvent) {
        return isConfigured() && auditEvent.isValidForCallbacks();
    }

    @Override
    public void createIntegrationCallbackMessages(@Nonnull final Organization organization, @Nonnull final AuditEvent auditEvent) {
        //no matter what the state, keep the list of known orgs in sync...
        organizations.put(organization.getCustomerId(), organization);

        // Messages are only built when the service is usable; otherwise nothing is buffered,
        // though the organization is still recorded above.
        if (willProcessAuditEvent(auditEvent)) {
            //this might be an empty list...but create the list of messages people want to receive.
            final List<IntegrationCallbackMessage> integrationCallbackMessages = callbackProducer.createIntegrationCallbackMessages(organization, auditEvent);
            if (!integrationCallbackMessages.isEmpty()) {
                // computeIfAbsent creates the organization's queue once even if two threads add
                // its first messages at the same time.
                final Queue<IntegrationCallbackMessage> messageQueue = messageBuffer.computeIfAbsent(organization.getCustomerId(), this::createMessageQueue);
                messageQueue.addAll(integrationCallbackMessages);
            }
            //per organization, publish the messages to rabbit mq.
            messageBuffer
                    .entrySet()
                    .stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .forEach(e -> publish(e.getKey()));
        }
    }

    private Queue<IntegrationCallbackMessage> createMessageQueue(final UUID customerId) {
        //could use LinkedBlockingDeque here if we ever wanted to add logic to process a queue that fills up too large...
        return new LinkedBlockingQueue<>();
    }

    void publish(
            final UUID customerId
    ) {
        final Queue<IntegrationCallbackMessage> messageQueue = messageBuffer.get(customerId);
        final RabbitMQConnection rabbitMQConnection = getRabbitConnection();

        // Locking the queue keeps two threads from publishing the same organization's messages at
        // once; addAll in createIntegrationCallbackMessages does not take this lock, so new
        // messages can arrive mid-loop.
        synchronized (messageQueue) {
            // The size snapshot caps the loop to messages present now, so messages added while
            // publishing wait for the next call; with size 3 the check count++ < size passes for
            // counts 0, 1 and 2.
            final int size = messageQueue.size();
            if (rabbitMQConnection != null) {
                final String queueName = getQueueName(customerId);
                // A null name means the organization is unknown, and the messages stay buffered.
                if (queueName != null) {
                    final com.quabelor.rabbitmq.client.Queue queue = rabbitMQConnection.subscribe(queueName, createChannelConfig(queueName, queueName, ChannelConfig.ExchangeType.TOPIC));
                    try (final com.quabelor.rabbitmq.client.Queue.Publisher publisher = queue.publisher()) {
                        int count = 0;
                        while (!messageQueue.isEmpty() && count++ < size) {
                            // peek rather than poll: the message is removed only after publish
                            // returns, so if publish throws the loop ends and this and later
                            // messages remain buffered; with three queued and the second failing,
                            // one is removed and two remain.
                            final IntegrationCallbackMessage message = messageQueue.peek();
                            Preconditions.checkState(message != null, "Concurrency problem detected - queue is not empty but the message that was returned is null for queue: "+messageQueue);
                            publisher.publish(new PublishableMessage()
                                    .exchange(queueName)
                                    .transformer(() -> {
                                        try {
                                            return message.toJson().getBytes();
                                        } catch (JsonProcessingException jpe) {
                                            //convert to a runtime exception - this is going to prevent the message from being sent
                                            //and that is the desired result in this case.
                                            throw new RuntimeException(jpe);
                                        }
                                    })
                            );
                            messageQueue.remove(message);
                            LOGGER.info(String.format("CALLBACK action=PUBLISH_TO_RABBIT eventId=%d event=%s audit=%s callback=%s message_queue_size=%d",
                                    message.getEventId(), message.getEventUuid(), message.getAuditEventType(), message.getCallbackDTO().getCallbackType(), messageQueue.size()));
                        }
                    } catch (Exception e) {
                        // Failures are logged, not rethrown, so a broker outage never fails the
                        // audit event being processed.
                        LOGGER.error(String.format("CALLBACK action=PUBLISH_TO_RABBIT queue=%s message_queue_size=%d message=Failed to publish callback message(s) to RabbitMQ, " +
                                        "messages will be retained in-memory in the message buffer.",
                                queueName, messageQueue.size()),
                                e
                        );
                    }
                }
            }
        }
    }

    /**
     * Returns null when the customer id has no recorded organization or that organization has no
     * customer id.
     */
    String getQueueName(final UUID customerId) {
        final Organization organization = organizations.get(customerId);
        if (organization != null && organization.getCustomerId() != null) {
            final String customerUuid = organization.getCustomerId().toString();
            final String customerHostnamePrefix = organization.getHostnamePrefix();
            // For example customer id 1234-... and prefix "acme" give
            // "quabelor.callbacks.requests.1234-....acme".
            return String.format("%s.%s.%s", CALLBACK_QUEUE_PREFIX, customerUuid, customerHostnamePrefix);
        }
        return null;
    }

    /**
     * Declares a durable exchange and a durable queue that share one name, binding them with that
     * name as key, plus a durable topic dead-letter exchange and queue; messages rejected or
     * expired on the main queue go to the exchange named in x-dead-letter-exchange. For name q
     * this gives q.DLEX and q.DLQ, with q.DLQ bound to q.DLEX by key q.
     */
    private ChannelConfig createChannelConfig(
            final String queueName,
            final String exchangeName,
            final ChannelConfig.ExchangeType exchangeType) {
        final String deadLetterQueue = queueName + ".DLQ";
        final String deadLetterExchange = exchangeName + ".DLEX";
        final Map<String, Object> args = new HashMap<>();
        return new ChannelConfig()
                .declareExchange(new ChannelConfig.ExchangeConfig()
                        .durable()
                        .type(exchangeType)
                        .args(args)
                        .exchange(exchangeName))
                .declareExchange(new ChannelConfig.ExchangeConfig()
                        .durable()
                        .type(ChannelConfig.ExchangeType.TOPIC)
                        .exchange(deadLetterExchange))
                .declareQueue(new ChannelConfig.QueueConfig()
                        .durable()
                        .queue(queueName)
                        .args(Collections.singletonMap("x-dead-letter-exchange", deadLetterExchange)))
                .declareQueue(new ChannelConfig.QueueConfig()
                        .durable()
                        .queue(deadLetterQueue))
                .bindToQueue(new ChannelConfig.BindQueueConfig()
                        .from(queueName)
                        .to(exchangeName)
                        .with(queueName))
                .bindToQueue(new ChannelConfig.BindQueueConfig()
                        .from(deadLetterQueue)
                        .to(deadLetterExchange)
                        .with(queueName));
    }

    @Override
    public void setCallbackProducer(final CallbackProducer callbackProducer) {
        this.callbackProducer = callbackProducer;
    }

    @Override
    public boolean isEnableProducer() {
        return enableProducer;
    }

    @Override
    public void setEnableProducer(boolean enableProducer) {
        this.enableProducer = enableProducer;
    }

    @Override
    public synchronized void close() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Throws NullPointerException for an organization that never had messages buffered, because
     * messageBuffer then has no entry.
     */
    int getCountMessagesForOrg(final UUID customerId) {
        return messageBuffer.get(customerId).size();
    }
}
