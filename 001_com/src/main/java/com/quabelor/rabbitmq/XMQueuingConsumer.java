package com.quabelor.rabbitmq;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Consumer that buffers received deliveries in a {@link BlockingQueue} for the application to take.
 **/
public class XMQueuingConsumer extends DefaultConsumer {
	/**
	 * Sentinel compared by identity to wake a waiting taker after shutdown or cancel.
	 */
	private static final Delivery POISON = new Delivery(null, null, null);

    private static FormattedLogging LOGGER = FormattedLogging.getLogger(XMQueuingConsumer.class);

    /** Stores the received packets. */
    private final BlockingQueue<Delivery> _queue;

    /** Stores the {@link ShutdownSignalException}. */
    private volatile ShutdownSignalException _shutdown;

    /** Stores the {@link ConsumerCancelledException}. */
    private volatile ConsumerCancelledException _cancelled;

    /**
     * Creates a new instance of this consumer using the given {@link Channel} instance and the default implementation.
     *
     * @param ch the {@link Channel} used by this consumer
     */
    public XMQueuingConsumer(Channel ch) {
        this(ch, new LinkedBlockingQueue<Delivery>());
    }

    /**
     * Creates a new instance of this consumer using the given {@link Channel} and {@link BlockingQueue} instances.
     *
     * @param ch the {@link Channel} used by the consumer
     * @param q  the {@link BlockingQueue} used to store messages locally in the consumer
     */
    public XMQueuingConsumer(Channel ch, BlockingQueue<Delivery> q) {
        super(ch);
        _queue = q;
    }

    /**
     * Stores the most recently passed-in Throwable in {@link #_shutdown}.
     * {@inheritDoc}
     * @see com.rabbitmq.client.Consumer#handleShutdownSignal
     */
    @Override
    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
        LOGGER.debug("Received a disconnect signal ", StructuredArgument.v("signal", sig));
        _shutdown = sig;
        _queue.add(POISON);
    }

    /**
     * Stores a new {@link ConsumerCancelledException} in {@link #_cancelled}.
     * {@inheritDoc}
     * @see com.rabbitmq.client.Consumer#handleCancel
     */
    @Override
    public void handleCancel(String consumerTag) throws IOException {
        LOGGER.debug("Received a cancel signal: " + consumerTag);
        _cancelled = new ConsumerCancelledException();
        _queue.add(POISON);
    }

    /**
     * Stores the most recently passed-in message in the queue.
     * {@inheritDoc}
     * @see com.rabbitmq.client.Consumer#handleDelivery
     */
    @Override
    public void handleDelivery(String consumerTag,
                               Envelope envelope,
                               AMQP.BasicProperties properties,
                               byte[] body)
        throws IOException {

        // Deliveries with a null body are dropped after logging and are never acked through this
        // buffer.
        if (body == null) {
            LOGGER.warn("Received a package with empty body", StructuredArgument.v("envelope", envelope));
        } else {
            LOGGER.debug("Received a package: " + RabbitMqService.bytesToString(body));
            _queue.add(new Delivery(envelope, properties, body));
        }
    }

    /**
     * Main application-side API: wait for the next message delivery and return it.
     * @return the next message, or the poison marker after a shutdown or cancel
     * @throws InterruptedException if an interrupt is received while waiting
     */
    public Delivery nextDelivery()
        throws InterruptedException, ShutdownSignalException, ConsumerCancelledException
    {
    	return handle(_queue.take());
    }

    /**
     * Main application-side API: wait for the next message delivery and return it.
     * @param timeout timeout in millisecond
     * @return the next message, the poison marker after a shutdown or cancel, or null on timeout
     * @throws InterruptedException if an interrupt is received while waiting
     */
    public Delivery nextDelivery(long timeout)
        throws InterruptedException, ShutdownSignalException, ConsumerCancelledException
    {
    	return handle(_queue.poll(timeout, TimeUnit.MILLISECONDS));
    }

    /**
     * Returns the sentinel itself to the caller rather than throwing; callers must check for it.
     */
    private Delivery handle(Delivery delivery) {
    if ((delivery == POISON) ||
	        (delivery == null && (_shutdown != null || _cancelled != null))) {
	        if (delivery == POISON) {
	            if (_shutdown == null && _cancelled == null) {
	                throw new IllegalStateException(
	                                    "POISON in queue, but null _shutdown and null _cancelled. "+
	                                    "This should never happen");
	            }

	            // re-queue the marker so later callers see it too
	            if (_cancelled != null)
	                _queue.add(POISON);
	            // On shutdown the marker is kept only while the channel is closed; if recovery
	            // reopened it, normal deliveries resume.
	            if (_shutdown != null && !getChannel().isOpen())
	                _queue.add(POISON);
	        }
	    }
	    // A null after timeout with a stored shutdown or cancel falls through and returns null as
	    // well.
	    return delivery;
    }

}
