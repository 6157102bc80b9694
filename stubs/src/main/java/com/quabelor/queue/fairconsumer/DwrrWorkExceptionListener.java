/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): told when a worker's
 * processing of a message throws.
 */
package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Delivery;

public interface DwrrWorkExceptionListener {

    void onWorkException(Channel channel, DwrrWork dwrrWork, Delivery delivery, Exception e);
}
