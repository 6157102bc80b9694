/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): consumes many RabbitMQ
 * queues on one channel (amqp-client) and hands their messages to its workers in deficit weighted
 * round robin order, so that a busy queue cannot starve the others: each queue in turn may hand
 * out as many messages as its weight before the next queue's turn.
 */
package com.quabelor.queue.fairconsumer;

import com.quabelor.rabbitmq.client.XMChannel;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DwrrConsumeManager {

    private final DwrrConfiguration config;
    private final ThreadFactory threadFactory;
    private final Object lock = new Object();
    private final Map<String, QueueState> queues = new LinkedHashMap<>();
    private final List<Thread> workerThreads = new CopyOnWriteArrayList<>();
    private final List<DwrrWork> works = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private volatile Channel channel;
    private int cursor;
    private int deficit;
    private int inFlight;

    public DwrrConsumeManager(DwrrConfiguration config, ThreadFactory threadFactory) {
        this.config = config;
        this.threadFactory = threadFactory;
    }

    /**
     * Consumes on the given channel from now on and starts the workers registered so far.
     */
    public void start(XMChannel dedicatedChannel) throws IOException {
        channel = dedicatedChannel.getUnderlyingChannel();
        channel.basicQos(config.getPrefetch());
        running = true;
        for (DwrrWork work : works) {
            startThread(work);
        }
    }

    void register(DwrrWork work) {
        works.add(work);
        if (running) {
            startThread(work);
        }
    }

    private void startThread(DwrrWork work) {
        Thread thread = threadFactory.newThread(work);
        workerThreads.add(thread);
        thread.start();
    }

    boolean isRunning() {
        return running;
    }

    Channel getChannel() {
        return channel;
    }

    /**
     * Starts consuming the queue with the given weight (kept between the configured minimum and
     * maximum, and at least 1). The messages come on the manager's channel.
     */
    public void startConsume(Connection connection, String queueName, int weight) throws IOException {
        int clamped = Math.max(1, Math.max(config.getMinimumWeight(), Math.min(config.getMaximumWeight(), weight)));
        QueueState state = new QueueState(queueName, clamped);
        synchronized (lock) {
            if (queues.containsKey(queueName)) {
                return;
            }
            queues.put(queueName, state);
        }
        try {
            state.consumerTag = channel.basicConsume(queueName, false, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
                        byte[] body) {
                    synchronized (lock) {
                        state.buffer.addLast(new Delivery(envelope, properties, body));
                        lock.notifyAll();
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            synchronized (lock) {
                queues.remove(queueName);
            }
            throw e;
        }
    }

    /**
     * Stops consuming the queue; the messages it still holds go back to the broker.
     */
    public void removeQueue(String queueName) throws IOException {
        QueueState state;
        synchronized (lock) {
            state = queues.remove(queueName);
        }
        if (state != null) {
            release(state);
        }
    }

    public Collection<String> getQueues() {
        synchronized (lock) {
            return new ArrayList<>(queues.keySet());
        }
    }

    public List<DwrrQueueStatistics> getStatistics() {
        long since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(config.getSampleExpiredMinutes());
        List<DwrrQueueStatistics> statistics = new ArrayList<>();
        synchronized (lock) {
            for (QueueState state : queues.values()) {
                statistics.add(new DwrrQueueStatistics(state.name, state.weight, state.buffer.size(),
                        state.processed.stream().filter(t -> t >= since).count(),
                        state.failed.stream().filter(t -> t >= since).count()));
            }
        }
        return statistics;
    }

    /**
     * Stops consuming every queue (their waiting messages go back to the broker) and waits up to
     * the given time for the messages being processed.
     */
    public void stop(long waitMillis) throws IOException {
        List<QueueState> states;
        synchronized (lock) {
            states = new ArrayList<>(queues.values());
            queues.clear();
        }
        for (QueueState state : states) {
            release(state);
        }
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (lock) {
            try {
                while (inFlight > 0 && System.currentTimeMillis() < deadline) {
                    lock.wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends the workers, waiting up to the given time for each.
     */
    public void shutdown(long waitMillis) throws IOException {
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        long deadline = System.currentTimeMillis() + waitMillis;
        for (Thread thread : workerThreads) {
            try {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void release(QueueState state) throws IOException {
        if (state.consumerTag != null && channel.isOpen()) {
            channel.basicCancel(state.consumerTag);
        }
        List<Delivery> waiting;
        synchronized (lock) {
            waiting = new ArrayList<>(state.buffer);
            state.buffer.clear();
        }
        synchronized (channel) {
            for (Delivery delivery : waiting) {
                if (channel.isOpen()) {
                    channel.basicReject(delivery.getEnvelope().getDeliveryTag(), true);
                }
            }
        }
    }

    /**
     * The next message in round robin order, or null when none came within the timeout.
     */
    Taken next(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            while (running) {
                List<QueueState> ring = new ArrayList<>(queues.values());
                for (int i = 0; i <= ring.size() && !ring.isEmpty(); i++) {
                    if (cursor >= ring.size()) {
                        cursor = 0;
                        deficit = ring.get(0).weight;
                    }
                    QueueState state = ring.get(cursor);
                    if (deficit > 0 && !state.buffer.isEmpty()) {
                        deficit--;
                        inFlight++;
                        return new Taken(state, state.buffer.pollFirst());
                    }
                    cursor = (cursor + 1) % ring.size();
                    deficit = ring.get(cursor).weight;
                }
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    return null;
                }
                lock.wait(remaining);
            }
            return null;
        }
    }

    /**
     * Acknowledges the message, or rejects it without requeueing (to the queue's dead letter
     * exchange) when processing failed.
     */
    void settle(Taken taken, boolean ack, boolean failed) {
        long deliveryTag = taken.delivery.getEnvelope().getDeliveryTag();
        try {
            synchronized (channel) {
                if (ack) {
                    channel.basicAck(deliveryTag, false);
                } else {
                    channel.basicReject(deliveryTag, !failed);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            synchronized (lock) {
                (failed ? taken.state.failed : taken.state.processed).addLast(System.currentTimeMillis());
                pruneSamples(taken.state);
                inFlight--;
                lock.notifyAll();
            }
        }
    }

    private void pruneSamples(QueueState state) {
        long since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(config.getSampleExpiredMinutes());
        while (!state.processed.isEmpty() && state.processed.peekFirst() < since) {
            state.processed.pollFirst();
        }
        while (!state.failed.isEmpty() && state.failed.peekFirst() < since) {
            state.failed.pollFirst();
        }
    }

    private static final class QueueState {
        private final String name;
        private final int weight;
        private final Deque<Delivery> buffer = new ArrayDeque<>();
        private final Deque<Long> processed = new ArrayDeque<>();
        private final Deque<Long> failed = new ArrayDeque<>();
        private volatile String consumerTag;

        QueueState(String name, int weight) {
            this.name = name;
            this.weight = weight;
        }
    }

    static final class Taken {
        private final QueueState state;
        private final Delivery delivery;

        Taken(QueueState state, Delivery delivery) {
            this.state = state;
            this.delivery = delivery;
        }

        String queueName() {
            return state.name;
        }

        Delivery delivery() {
            return delivery;
        }
    }
}
