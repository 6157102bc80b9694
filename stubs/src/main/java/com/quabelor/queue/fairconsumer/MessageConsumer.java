/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): processes one
 * message taken from a queue and says what to do with it.
 */
package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Delivery;

@FunctionalInterface
public interface MessageConsumer {

    ProcessingResult consume(String queueName, Delivery delivery) throws Exception;

    final class ProcessingResult {
        private final boolean ack;

        private ProcessingResult(boolean ack) {
            this.ack = ack;
        }

        /** The message was handled and is acknowledged. */
        public static ProcessingResult createAck() {
            return new ProcessingResult(true);
        }

        boolean isAck() {
            return ack;
        }
    }
}
