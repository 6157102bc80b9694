/*
 * Publishes to, polls from and purges queues over connections from
 * RabbitMqRoutingConnectionFactory, so each operation lands on the current tenant's virtual host.
 * Every operation opens its own channel on the cached connection and closes it in finally. Before
 * publishing or polling, declareQueue sets up a durable direct DLX exchange bound to the
 * dead.letter queue. It then declares the target queue, usually with getDefaultQProperties, whose
 * TTL and dead-letter arguments route expired or rejected messages there. After Spring sets
 * properties, credentials can be loaded from Consul.
 */
package com.quabelor.rabbitmq;

import com.google.common.collect.ImmutableMap;
import com.mitebex.apex.AlarmPointObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.quabelor.consul.ConsulCredentialsUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.springframework.beans.factory.InitializingBean;

public class RabbitMqServiceImpl extends AlarmPointObject implements RabbitMqService, InitializingBean {
    private static final String CREDENTIALS_PATH = "secrets/v1/%s/resolution/credentials";
    /**
     * Header that carries the customer id on priority messages.
     */
    private static final String CUSTOMER_ID = "X-CUSTOMER-ID";

    /**
     * 24 hours is 86,400,000 ms. This value is applied per queue through the x-message-ttl
     * argument.
     */
    private long messageTtl = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS); // 24hr
    /**
     * Caps how many messages one consume call takes before returning.
     */
    private int maxBatchSize = 10;
    /**
     * Milliseconds passed to Connection.close when close shuts connections down.
     */
    private int closeTimeout = 1000;
    private boolean credentialsInConsul = false;
    private RabbitMqRoutingConnectionFactory connectionFactory;
    private ConsulCredentialsUtil consulCredentialsUtil;

    @Override
    public void enqueue(String queueName, String message) throws IOException {
        enqueue(queueName, getDefaultQProperties(), message);
    }

    @Override
    public void enqueue(String queueName, UUID customerId, int priority, String message) throws IOException {
        Map<String, Object> props = getDefaultQProperties();
        // Declares the queue with a maximum priority of 2, so the broker treats higher priorities
        // as 2. RabbitMQ refuses to redeclare an existing queue with different arguments, so a
        // given queue must always be used either with or without this overload.
        props.put("x-max-priority", 2);
        // A null customerId throws NullPointerException here, before anything is published.
        AMQP.BasicProperties basicProps = new AMQP.BasicProperties.Builder().priority(priority)
                .headers(ImmutableMap.of(CUSTOMER_ID, customerId.toString())).build();
        enqueue(queueName, basicProps, props, message);
    }

    @Override
    public void enqueue(String queueName, AMQP.BasicProperties props, Map<String, Object> queueProperties,
            String message) throws IOException {
        logInfo(LogMessages.ENQUEUE, queueName, "" + message.length() + " bytes");
        Channel channel = null;
        try {
            channel = createConnection().createChannel();
            declareQueue(channel, queueName, queueProperties);

            // The empty exchange name is the default exchange, which routes by queue name.
            channel.basicPublish("", queueName, props, message.getBytes(ENCODING));
        } catch (IOException | RuntimeException ex) {
            // I/O and runtime failures surface as IOException. The message names the configured
            // base virtual host, not the routed one.
            String errorMessage = MessageFormat.format(
                    "Failed to enqueue to RabbitMQ [{0}] connecting to {1}:{2} with vhost: {3} and user: {4}", queueName,
                    connectionFactory.getHost(), connectionFactory.getPort(), connectionFactory.getVirtualHost(),
                    connectionFactory.getUsername());
            throw new IOException(errorMessage, ex);
        } catch (Exception ex) {
            // Remaining checked exceptions, such as TimeoutException from opening the connection,
            // are wrapped unchecked because the signature declares only IOException.
            String errorMessage = MessageFormat.format(
                    "Failed to enqueue to RabbitMQ [{0}] connecting to {1}:{2} with vhost: {3} and user: {4}", queueName,
                    connectionFactory.getHost(), connectionFactory.getPort(), connectionFactory.getVirtualHost(),
                    connectionFactory.getUsername());
            throw new RuntimeException(errorMessage, ex);
        } finally {
            closeChannelQuietly(channel);
        }
    }

    @Override
    public void enqueue(String queueName, Map<String, Object> queueProperties, String message) throws IOException {
        // Null BasicProperties means the message is published with no priority or headers.
        enqueue(queueName, null, queueProperties, message);
    }

    @Override
    public void consume(String queueName, Map<String, Object> props, Consumer<String> consumer) {
        logDebug(LogMessages.CONSUME, queueName, consumer);

        Channel channel = null;
        try {
            channel = createConnection().createChannel();

            // Declares the queue and returns early when its message count is 0, so an empty queue
            // costs no basicGet calls.
            if (!shouldContinue(channel, queueName, props)) {
                return;
            }

            for (int i = 0; i < maxBatchSize; i++) {
                // autoAck is false, so a message is removed only after the consumer returns and
                // basicAck runs. If the consumer throws, the message stays unacknowledged and the
                // broker requeues it when the channel closes.
                GetResponse response = channel.basicGet(queueName, false);
                if (response == null) { // means queue is empty
                    return;
                }

                consumer.accept(RabbitMqService.bytesToString(response.getBody()));
                channel.basicAck(response.getEnvelope().getDeliveryTag(), false);
            }
        } catch (IOException | RuntimeException ex) {
            // Consumer and broker failures are logged, not thrown. Messages already acknowledged
            // earlier in this batch stay removed.
            this.getLogger().error("Failed to get items from the queue [" + queueName + "] in RabbitMQ", ex);
        } catch (Exception ex) {
            // Only checked exceptions other than IOException, such as TimeoutException, escape,
            // wrapped as RuntimeException.
            throw new RuntimeException("Failed to consume message from RabbitMQ [" + queueName + "] ", ex);
        } finally {
            closeChannelQuietly(channel);
        }
    }

    @Override
    public void purge(String queueName) throws IOException {
        Channel channel = null;
        try {
            channel = createConnection().createChannel();
            channel.queuePurge(queueName);
        } catch (IOException | RuntimeException ex) {
            throw new IOException("Failed to purge to RabbitMQ [" + queueName + "]", ex);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to purge to RabbitMQ [" + queueName + "]", ex);
        } finally {
            closeChannelQuietly(channel);
        }
    }

    @Override
    public String getServerVersion() throws IOException, TimeoutException {
        // Reads the version entry the broker sent when the connection opened. No channel is
        // needed.
        return createConnection().getServerProperties().get("version").toString();
    }

    protected boolean shouldContinue(Channel channel, String queueName, Map<String, Object> queueProperties)
            throws IOException {
        // A queue that does not exist yet is created here, and its message count of 0 ends consume
        // early.
        return declareQueue(channel, queueName, queueProperties).getMessageCount() > 0;
    }

    protected AMQP.Queue.DeclareOk declareQueue(Channel channel, String queueName, Map<String, Object> queueProperties)
            throws IOException {
        // Declared on every call so that publishing and polling work on a new virtual host.
        // Redeclaring with identical settings has no effect in RabbitMQ.
        channel.exchangeDeclare(DLX, "direct", true);
        channel.queueDeclare(DEAD_LETTER, true, false, false, Collections.<String, Object>emptyMap());
        channel.queueBind(DEAD_LETTER, DLX, DEAD_LETTER);

        // Declared durable, non-exclusive and not auto-deleted. The arguments must match any
        // existing declaration of this queue.
        return channel.queueDeclare(queueName, true, false, false, queueProperties);
    }

    protected boolean queueExists(Channel channel, String queue) {
        try {
            // A passive declare fails when the queue is missing, and any exception counts as
            // absent. RabbitMQ closes the channel on that failure, so it cannot be reused.
            channel.queueDeclarePassive(queue);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Deprecated
    protected ConnectionFactory getConnectionFactory() {
        throw new UnsupportedOperationException("Internal RabbitMQ connection factories are not exposed to other beans.");
    }

    @Override
    public synchronized void close() {
        // Failures are logged rather than thrown, so shutdown goes on.
        try {
            connectionFactory.close(closeTimeout);
            this.getLogger().info("RabbitMQ connections closed");
        } catch (Exception e) {
            this.getLogger().error("Failed to gracefully close connection to RabbitMQ", e);
        }
    }

    protected Connection createConnection() throws IOException, TimeoutException {
        return connectionFactory.getConnection();
    }

    protected void closeChannelQuietly(Channel channel) {
        // Tries up to 10 times while the channel still reports open. A null or already closed
        // channel is left alone.
        for (int i = 0; channel != null && channel.isOpen() && i < 10; i++) {
            try {
                channel.close();
            } catch (Exception ex) {
                getLogger().warn("Failed to close rabbitmq channel on attempt=" + i, ex);
            }
        }
    }

    public void setHost(String host) {
        // These setters write into the routing factory, so setConnectionFactory must run first.
        // The values apply only to virtual hosts whose holder has not been created yet.
        connectionFactory.setHost(host);
    }

    public void setPort(int port) {
        connectionFactory.setPort(port);
    }

    public void setUserName(String userName) {
        connectionFactory.setUsername(userName);
    }

    public void setPassword(String password) {
        connectionFactory.setPassword(password);
    }

    public void setVirtualHost(String virtualHost) {
        connectionFactory.setVirtualHost(virtualHost);
    }

    public void setCloseTimeout(int closeTimeout) {
        this.closeTimeout = closeTimeout;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public void setConnectionFactory(RabbitMqRoutingConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public boolean isCredentialsInConsul() {
        return credentialsInConsul;
    }

    public void setCredentialsInConsul(boolean credentialsInConsul) {
        this.credentialsInConsul = credentialsInConsul;
    }

    public long getMessageTtl() {
        return messageTtl;
    }

    public ConsulCredentialsUtil getConsulCredentialsUtil() {
        return consulCredentialsUtil;
    }

    public void setConsulCredentialsUtil(ConsulCredentialsUtil consulCredentialsUtil) {
        this.consulCredentialsUtil = consulCredentialsUtil;
    }

    @Override
    public Map<String, Object> getDefaultQProperties() {
        // A new map on every call, so the priority enqueue can add x-max-priority without changing
        // other callers' arguments.
        Map<String, Object> props = new HashMap<>();
        props.put("x-message-ttl", messageTtl); // time to live (in milliseconds) for messages
        props.put("x-dead-letter-exchange", DLX); // routes messages when consumption failed, exceeded message life cycle
        props.put("x-dead-letter-routing-key", DEAD_LETTER);
        return props;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs only when a ConsulCredentialsUtil is set and the flag is on. It passes the path
        // format and the setUserName and setPassword setters as callbacks. Whatever they receive
        // reaches only holders created afterwards.
        if (consulCredentialsUtil != null && isCredentialsInConsul()) {
            consulCredentialsUtil.setCredentials(credentialsInConsul, CREDENTIALS_PATH, this::setUserName,
                    this::setPassword);
        }
    }
}
