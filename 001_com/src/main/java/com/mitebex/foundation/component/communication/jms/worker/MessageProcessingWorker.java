package com.mitebex.foundation.component.communication.jms.worker;

import com.mitebex.foundation.component.communication.jms.sink.MessageSink;
import com.mitebex.foundation.component.communication.jms.source.MessageSource;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.concurrent.TimeoutException;

/**
 * Processes messages from a source to a target using an implementation of {@code MessageSink}.
 */
public class MessageProcessingWorker<T> extends AbstractWorker<T> {

    /**
     * The source for messages.  Must not be null.
     */
    private MessageSource<T> source;

    /**
     * The sink for messages.  Must not be null.
     */
    private MessageSink<T> sink;

    /**
     * The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     */
    private long receiveTimeout;

    /**
     * Creates a new instance of {@code MessageProcessingWorker}.
     * 
     * @param supervisor   The supervisor for this instance.  Must not be null.
     * @param retryDelay   The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout   The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param source   The source for messages.  Must not be null.
     * @param sink The sink for messages.  Must not be null.
     */
    public MessageProcessingWorker(Supervisor supervisor, long retryDelay,
            long receiveTimeout, MessageSource<T> source, MessageSink<T> sink) {

        // The supervisor and retry delay are checked by the superclass before source, sink and
        // timeout are checked here.
        super(supervisor, retryDelay);

        if (source == null) {
            throw new FoundationNullArgumentException("source");
        }

        if (sink == null) {
            throw new FoundationNullArgumentException("sink");
        }

        // A timeout of zero is rejected, so getMessage always waits for a limited time, and the
        // loop can check for stop between waits.
        if (receiveTimeout <= 0) {
            throw new FoundationInvalidArgumentException("receiveTimeout");
        }

        this.setReceiveTimeout(receiveTimeout);
        this.setSource(source);
        this.setSink(sink);
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#initialize()
     */
    @Override
    protected void initialize() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#cleanup()
     */
    @Override
    protected void cleanup() {

        // The sink is cleaned up even if source cleanup throws. An exception from the sink's
        // cleanup replaces the one from the source.
        try {
            this.getSource().cleanup();
        } finally {
            this.getSink().cleanup();
        }
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#getTask()
     */
    @Override
    protected T getTask() throws InterruptedException, Exception {

        try {
            // A receive timeout is treated as having no work, which leads to an idle call rather
            // than a retry delay.
            return this.getSource().getMessage(this.getReceiveTimeout());
        } catch (TimeoutException ex) {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#commitTask(java.lang.Object)
     */
    @Override
    protected void commitTask(T job) throws Exception {
        this.getSource().commitMessage(job);
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#rollbackTask(java.lang.Object)
     */
    @Override
    protected void rollbackTask(T job) throws Exception {
        this.getSource().rollbackMessage(job);
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.AbstractWorker#process(java.lang.Object)
     */
    @Override
    protected void process(T job) throws InterruptedException, Exception {
        this.getSink().process(job);
    }

    /**
     * Sets the timeout for receiving a message in milliseconds.
     * 
     * @param receiveTimeout   The timeout in milliseconds.  Must be greater than zero.
     */
    private void setReceiveTimeout(long receiveTimeout) {

        assert receiveTimeout > 0;

        this.receiveTimeout = receiveTimeout;
    }

    /**
     * Sets the source for this instance.
     * 
     * @param source   The source for this instance.  Must not be null.
     */
    private void setSource(MessageSource<T> source) {

        assert source != null;

        this.source = source;
    }

    /**
     * Sets the sink for this instance.
     * 
     * @param sink The sink for this instance.  Must not be null.
     */
    private void setSink(MessageSink<T> sink) {

        assert sink != null;

        this.sink = sink;
    }

    /**
     * Gets the timeout for receiving a message in milliseconds.
     * 
     * @return The timeout in milliseconds.  Guaranteed to be greater than zero.
     */
    private long getReceiveTimeout() {

        assert this.receiveTimeout > 0;

        return this.receiveTimeout;
    }

    /**
     * Gets the source for this instance.
     * 
     * @return The source.  Guaranteed not to be null.
     */
    private MessageSource<T> getSource() {

        assert this.source != null;

        return this.source;
    }

    /**
     * Gets the sink for this instance.
     * 
     * @return The sink.  Guaranteed not to be null.
     */
    private MessageSink<T> getSink() {

        assert this.sink != null;

        return this.sink;
    }
}
