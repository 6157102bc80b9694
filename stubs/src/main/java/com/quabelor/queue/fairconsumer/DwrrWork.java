/*
 * Stand-in for the fair queue consumer library (queue.fairconsumer): one worker thread
 * of a consume manager; it registers itself with the manager, which starts it, and processes the
 * messages the manager hands out until the manager stops.
 */
package com.quabelor.queue.fairconsumer;

public class DwrrWork implements Runnable {

    private final DwrrConsumeManager manager;
    private final DwrrWorkExceptionListener exceptionListener;
    private final MessageConsumer consumer;

    public DwrrWork(DwrrConsumeManager manager, DwrrWorkExceptionListener exceptionListener, MessageConsumer consumer) {
        this.manager = manager;
        this.exceptionListener = exceptionListener;
        this.consumer = consumer;
        manager.register(this);
    }

    @Override
    public void run() {
        while (manager.isRunning() && !Thread.currentThread().isInterrupted()) {
            DwrrConsumeManager.Taken taken;
            try {
                taken = manager.next(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (taken == null) {
                continue;
            }
            try {
                MessageConsumer.ProcessingResult result = consumer.consume(taken.queueName(), taken.delivery());
                manager.settle(taken, result.isAck(), false);
            } catch (Exception e) {
                manager.settle(taken, false, true);
                exceptionListener.onWorkException(manager.getChannel(), this, taken.delivery(), e);
            }
        }
    }
}
