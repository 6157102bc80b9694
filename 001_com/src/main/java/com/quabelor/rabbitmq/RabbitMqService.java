package com.quabelor.rabbitmq;

import com.rabbitmq.client.AMQP;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Shared constants: the dead-letter exchange name and the queue/routing key bound to it.
 */
public interface RabbitMqService {
    String ENCODING = "UTF-8";
    String DLX = "DLX";
    String DEAD_LETTER = "dead.letter";

    default String getDLX() {
        return DLX;
    }
    default String getDeadLetter() {
        return DEAD_LETTER;
    }

    Map<String, Object> getDefaultQProperties();
    void enqueue(String queueName, AMQP.BasicProperties props, Map<String, Object> queueProperties, String message) throws IOException;
    void enqueue(String queueName, Map<String, Object> queueProperties, String message) throws IOException;
    void enqueue(String queueName, String message) throws IOException;

    /**
     * Enqueue the message with the given priority, tagging it with the customer id.
     * @param queueName The RabbitMQ queue to send to
     * @param customerId quabeLor unique customer id to use.
     * @param priority The message priority
     * @param message The message to send
     * @throws IOException if the message could not be enqueued
     */
    void enqueue(String queueName, UUID customerId, int priority, String message) throws IOException;
    void consume(String queueName, Map<String, Object> queueProperties, Consumer<String> consumer);
    void purge(String queueName) throws IOException;
    void close();
    String getServerVersion() throws IOException, TimeoutException;

    /**
     * UTF-8 is always available in the JVM, so the platform-default fallback is not expected to
     * run.
     */
    static String bytesToString(byte[] bytes) {
        try {
            return new String(bytes, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
