/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): a queue declared on
 * its own channel, with a publisher that sends to an exchange under the queue's name as routing
 * key.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Queue {

    private final Channel channel;
    private final String name;

    Queue(Channel channel, String name) {
        this.channel = channel;
        this.name = name;
    }

    /**
     * The publisher owns the queue's channel: closing it closes the channel.
     */
    public Publisher publisher() {
        return new Publisher();
    }

    public class Publisher implements AutoCloseable {

        public void publish(PublishableMessage message) throws IOException {
            channel.basicPublish(message.getExchange(), name, MessageProperties.PERSISTENT_BASIC, message.getBody());
        }

        @Override
        public void close() throws IOException, TimeoutException {
            if (channel.isOpen()) {
                channel.close();
            }
        }
    }
}
