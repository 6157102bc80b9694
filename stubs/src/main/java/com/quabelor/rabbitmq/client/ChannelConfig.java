/*
 * Stand-in for the RabbitMQ client library (rabbitmq.client): the exchanges,
 * queues and bindings to declare on a channel before use.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelConfig {

    public enum ExchangeType {
        TOPIC(BuiltinExchangeType.TOPIC);

        private final BuiltinExchangeType type;

        ExchangeType(BuiltinExchangeType type) {
            this.type = type;
        }
    }

    private final List<ExchangeConfig> exchanges = new ArrayList<>();
    private final List<QueueConfig> queues = new ArrayList<>();
    private final List<BindQueueConfig> bindings = new ArrayList<>();

    public ChannelConfig declareExchange(ExchangeConfig exchange) {
        exchanges.add(exchange);
        return this;
    }

    public ChannelConfig declareQueue(QueueConfig queue) {
        queues.add(queue);
        return this;
    }

    public ChannelConfig bindToQueue(BindQueueConfig binding) {
        bindings.add(binding);
        return this;
    }

    void declare(Channel channel) throws IOException {
        for (ExchangeConfig exchange : exchanges) {
            channel.exchangeDeclare(exchange.exchange, exchange.type.type, exchange.durable, false, exchange.args);
        }
        for (QueueConfig queue : queues) {
            channel.queueDeclare(queue.queue, queue.durable, false, false, queue.args);
        }
        for (BindQueueConfig binding : bindings) {
            channel.queueBind(binding.from, binding.to, binding.with);
        }
    }

    public static class ExchangeConfig {
        private String exchange;
        private ExchangeType type = ExchangeType.TOPIC;
        private boolean durable;
        private Map<String, Object> args;

        public ExchangeConfig exchange(String exchange) {
            this.exchange = exchange;
            return this;
        }

        public ExchangeConfig type(ExchangeType type) {
            this.type = type;
            return this;
        }

        public ExchangeConfig durable() {
            this.durable = true;
            return this;
        }

        public ExchangeConfig args(Map<String, Object> args) {
            this.args = args;
            return this;
        }
    }

    public static class QueueConfig {
        private String queue;
        private boolean durable;
        private Map<String, Object> args;

        public QueueConfig queue(String queue) {
            this.queue = queue;
            return this;
        }

        public QueueConfig durable() {
            this.durable = true;
            return this;
        }

        public QueueConfig args(Map<String, Object> args) {
            this.args = args;
            return this;
        }
    }

    public static class BindQueueConfig {
        private String from;
        private String to;
        private String with;

        /** The queue. */
        public BindQueueConfig from(String queue) {
            this.from = queue;
            return this;
        }

        /** The exchange. */
        public BindQueueConfig to(String exchange) {
            this.to = exchange;
            return this;
        }

        /** The routing key. */
        public BindQueueConfig with(String routingKey) {
            this.with = routingKey;
            return this;
        }
    }
}
