/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): a channel on a
 * connection.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class XMChannel implements AutoCloseable {

    private final Channel channel;

    XMChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getUnderlyingChannel() {
        return channel;
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

    @Override
    public void close() throws IOException, TimeoutException {
        channel.close();
    }
}
