/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): a message to
 * publish: the exchange, and what makes its body (run when it is sent).
 */
package com.quabelor.rabbitmq.client;

import java.util.function.Supplier;

public class PublishableMessage {

    private String exchange = "";
    private Supplier<byte[]> transformer;

    public PublishableMessage exchange(String exchange) {
        this.exchange = exchange;
        return this;
    }

    public PublishableMessage transformer(Supplier<byte[]> transformer) {
        this.transformer = transformer;
        return this;
    }

    String getExchange() {
        return exchange;
    }

    byte[] getBody() {
        return transformer.get();
    }
}
