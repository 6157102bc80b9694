/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): opens connections
 * to the configured broker through amqp-client.
 */
package com.quabelor.rabbitmq.client;

import com.quabelor.rabbitmq.client.config.RabbitMQConfigurationData;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeoutException;

public class RabbitMQConnectionFactory {

    private final ConnectionFactory factory = new ConnectionFactory();

    public RabbitMQConnectionFactory(RabbitMQConfigurationData data) {
        factory.setHost(data.getHost());
        if (data.getPort() > 0) {
            factory.setPort(data.getPort());
        }
        if (data.getVirtualHost() != null) {
            factory.setVirtualHost(data.getVirtualHost());
        }
        if (data.getUsername() != null) {
            factory.setUsername(data.getUsername());
        }
        if (data.getPassword() != null) {
            factory.setPassword(data.getPassword());
        }
    }

    public void setAutomaticRecoveryEnabled(boolean automaticRecovery) {
        factory.setAutomaticRecoveryEnabled(automaticRecovery);
    }

    /**
     * Connects to the broker; a failure to connect is thrown unchecked.
     */
    public RabbitMQConnection createConnection() {
        try {
            return new RabbitMQConnection(factory.newConnection(), factory.isAutomaticRecoveryEnabled());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (TimeoutException e) {
            throw new IllegalStateException("Timed out connecting to RabbitMQ at " + factory.getHost(), e);
        }
    }
}
