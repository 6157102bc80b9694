/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): a failed call on
 * the broker's management API; the cause is the HTTP client's exception.
 */
package com.quabelor.rabbitmq.client;

public class RabbitMQAdminException extends Exception {

    private static final long serialVersionUID = 1L;

    public RabbitMQAdminException(String message, Throwable cause) {
        super(message, cause);
    }
}
