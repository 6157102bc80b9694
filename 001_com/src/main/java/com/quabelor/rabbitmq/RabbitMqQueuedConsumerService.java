/*
 * A pull-style consumer contract over RabbitMQ: startConsume opens consumption on a queue,
 * getPacket takes a timeout, and each delivery is settled with commit, rollback or deadLetter.
 */
package com.quabelor.rabbitmq;

import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.RecoveryListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public interface RabbitMqQueuedConsumerService extends RabbitMqService, Serializable {

    void startConsume(String queueName, Map<String, Object> props, RecoveryListener listener);
    Delivery getPacket(long timeout);
    void commit(Delivery packet) throws IOException;
    void rollback(Delivery packet) throws IOException;
    void deadLetter(Delivery packet) throws IOException;
}
