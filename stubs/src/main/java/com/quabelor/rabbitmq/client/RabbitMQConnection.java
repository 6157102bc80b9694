/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): a connection to the
 * broker, giving channels and queues declared by a ChannelConfig.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;

import java.io.IOException;
import java.io.UncheckedIOException;

public class RabbitMQConnection implements AutoCloseable {

    private final Connection connection;
    private final boolean autoRecoveryEnabled;

    RabbitMQConnection(Connection connection, boolean autoRecoveryEnabled) {
        this.connection = connection;
        this.autoRecoveryEnabled = autoRecoveryEnabled && connection instanceof Recoverable;
    }

    public boolean isAutoRecoveryEnabled() {
        return autoRecoveryEnabled;
    }

    public void addRecoveryListener(RecoveryListener listener) {
        ((Recoverable) connection).addRecoveryListener(listener);
    }

    public XMChannel createChannel() throws IOException {
        return new XMChannel(connection.createChannel());
    }

    public Connection getUnderlyingConnection() {
        return connection;
    }

    /**
     * Declares the exchanges, queues and bindings of the config on a new channel and gives the
     * queue to publish to; a failure to declare is thrown unchecked.
     */
    public Queue subscribe(String queueName, ChannelConfig config) {
        try {
            Channel channel = connection.createChannel();
            config.declare(channel);
            return new Queue(channel, queueName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Closes the broker connection; a failure to close is thrown unchecked.
     */
    @Override
    public void close() {
        try {
            connection.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
