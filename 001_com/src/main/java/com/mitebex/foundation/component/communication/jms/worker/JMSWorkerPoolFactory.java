package com.mitebex.foundation.component.communication.jms.worker;

import com.mitebex.foundation.component.communication.jms.ConnectionProvider;
import com.mitebex.foundation.component.communication.jms.MessageConsumerFactory;
import com.mitebex.foundation.component.communication.jms.MessageProducerFactory;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.component.communication.jms.sink.DispatchMessageSink;
import com.mitebex.foundation.component.communication.jms.sink.IgnoreResultHandler;
import com.mitebex.foundation.component.communication.jms.sink.JMSReplyToResultHandler;
import com.mitebex.foundation.component.communication.jms.sink.MemoryMessageSink;
import com.mitebex.foundation.component.communication.jms.sink.MessageSink;
import com.mitebex.foundation.component.communication.jms.sink.MessageSinkFactory;
import com.mitebex.foundation.component.communication.jms.sink.MethodCallMessageSink;
import com.mitebex.foundation.component.communication.jms.sink.MethodCaller;
import com.mitebex.foundation.component.communication.jms.sink.MethodMatcher;
import com.mitebex.foundation.component.communication.jms.source.JMSMessageSource;
import com.mitebex.foundation.component.communication.jms.source.MemoryMessageSource;
import com.mitebex.foundation.component.communication.jms.source.MessageSource;
import com.mitebex.foundation.component.communication.jms.source.MessageSourceFactory;
import com.mitebex.foundation.component.communication.jms.transformer.ObjectTransformer;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;

import javax.jms.Message;

/**
 * A factory used to create JMS worker pools.
 */
public class JMSWorkerPoolFactory {

    /**
     * Gets a worker pool configured to receive messages from JMS, and invoke methods based on incoming messages.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param connectionProvider    The connection provider to use.  Must not be null.
     * @param consumerFactory   A factory used to get consumers.  Must not be null.
     * @param target   The target object whose methods are called.  Must not be null.
     * @param inputTransformer  The transformer used to convert the MessageWrapper to a dispatch object.  Must not be null.
     * @param methodMatcher The matcher used to select a method.  Must not be null.
     * @param methodCaller  The method caller used to call the method.  Must not be null.
     * @param resultTransformer The transformer used to convert the provided value into a message.  May be null.
     * 
     * @return A pool for executing {@code MessageProcessingWorker} instances configured to receive and dispatch messages via JMS.
     */
    public static WorkerPool getJMSReceiverPool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            long retryDelay,
            long receiveTimeout,
            final ConnectionProvider connectionProvider,
            final MessageConsumerFactory consumerFactory,
            final Object target,
            final ObjectTransformer<? extends Object, MessageWrapper> inputTransformer,
            final MethodMatcher methodMatcher,
            final MethodCaller methodCaller,
            final ObjectTransformer<? extends Message, Object> resultTransformer) throws Exception {

        // A new source is created for each worker, so no two workers share a JMS consumer.
        MessageSourceFactory<MessageWrapper> sourceFactory = new MessageSourceFactory<MessageWrapper>() {

            public MessageSource<MessageWrapper> createSource() {
                return new JMSMessageSource(connectionProvider, consumerFactory);
            }
        };

        // A new sink is created for each worker. When resultTransformer is null, method results
        // are discarded instead of being sent back through JMSReplyTo.
        MessageSinkFactory<MessageWrapper> sinkFactory = new MessageSinkFactory<MessageWrapper>() {

            public MessageSink<MessageWrapper> createSink() {
                return new MethodCallMessageSink<MessageWrapper>(target,
                        inputTransformer, methodMatcher, methodCaller,
                        (resultTransformer != null)
                                ? new JMSReplyToResultHandler(resultTransformer)
                                : new IgnoreResultHandler<MessageWrapper>());
            }
        };

        return getMessageWrapperWorkerPool(coreSize, maxSize, idleTimeout,
                threadFactory, retryDelay, receiveTimeout, sourceFactory,
                sinkFactory);
    }

    /**
     * Gets a worker pool configured to receive messages from a queue, and invoke methods based on incoming messages.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param queue  The queue where incoming messages are obtained.  Must not be null.
     * @param target   The target object whose methods are called.  Must not be null.
     * @param inputTransformer  The transformer used to convert the MessageWrapper to a dispatch object.  Must not be null.
     * @param methodMatcher The matcher used to select a method.  Must not be null.
     * @param methodCaller  The method caller used to call the method.  Must not be null.
     * @param resultTransformer The transformer used to convert the provided value into a message.  May be null.
     * 
     * @return A pool for executing {@code MessageProcessingWorker} instances configured to receive and dispatch messages via JMS.
     */
    public static WorkerPool getJMSBlockingReceiverPool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            long retryDelay,
            long receiveTimeout,
            final BlockingQueue<MessageWrapper> queue,
            final Object target,
            final ObjectTransformer<? extends Object, MessageWrapper> inputTransformer,
            final MethodMatcher methodMatcher,
            final MethodCaller methodCaller,
            final ObjectTransformer<? extends Message, Object> resultTransformer) throws Exception {

        // Every worker's source reads from the same queue, so the workers compete for its
        // messages.
        MessageSourceFactory<MessageWrapper> sourceFactory = new MessageSourceFactory<MessageWrapper>() {

            public MessageSource<MessageWrapper> createSource() {
                return new MemoryMessageSource<MessageWrapper>(queue);
            }
        };

        // The method-call sink is built here exactly as in getJMSReceiverPool; only the source is
        // different.
        MessageSinkFactory<MessageWrapper> sinkFactory = new MessageSinkFactory<MessageWrapper>() {

            public MessageSink<MessageWrapper> createSink() {
                return new MethodCallMessageSink<MessageWrapper>(target,
                        inputTransformer, methodMatcher, methodCaller,
                        (resultTransformer != null)
                                ? new JMSReplyToResultHandler(resultTransformer)
                                : new IgnoreResultHandler<MessageWrapper>());
            }
        };

        return getMessageWrapperWorkerPool(coreSize, maxSize, idleTimeout,
                threadFactory, retryDelay, receiveTimeout, sourceFactory,
                sinkFactory);
    }

    /**
     * Gets a worker pool configured to receive messages from an in-memory queue and forward the resulting messages to JMS.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param sourceQueue  The source queue.  Must not be null.
     * @param connectionProvider    The connection provider used to produce messages via JMS.  Must not be null.
     * @param producerFactory   The factory used to get producers.  Must not be null.
     * 
     * @return A pool for executing {@code MessageProcessingWorker} instances configured to receive messages from memory and publish them via JMS.
     */
    public static WorkerPool getJMSDispatcherPool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            long retryDelay,
            long receiveTimeout,
            final BlockingQueue<Message> sourceQueue,
            final ConnectionProvider connectionProvider,
            final MessageProducerFactory producerFactory) {

        // All workers take from the same sourceQueue. Each worker gets its own dispatch sink, so
        // each has its own producer.
        MessageSourceFactory<Message> sourceFactory = new MessageSourceFactory<Message>() {

            public MessageSource<Message> createSource() {
                return new MemoryMessageSource<Message>(sourceQueue);
            }
        };

        MessageSinkFactory<Message> sinkFactory = new MessageSinkFactory<Message>() {

            public MessageSink<Message> createSink() {
                return new DispatchMessageSink(connectionProvider, producerFactory);
            }
        };

        return getMessageWorkerPool(coreSize, maxSize, idleTimeout,
                threadFactory, retryDelay, receiveTimeout, sourceFactory,
                sinkFactory);
    }

    /**
     * Gets a worker pool optimized to pull messages from a JMS source and queue them for processing by another pool.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param connectionProvider    The connection provider.  Must not be null.
     * @param consumerFactory   A factory used to produce consumers.  Must not be null.
     * @param queue The queue where the messages are outsourced.  Must not be null.
     * 
     * @return A {@code WorkerPool} for executing {@code MessageProcessingWorker} instances configured to receive messages from JMS and place them in memory.
     */
    public static WorkerPool getJMSAggregatePool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            long retryDelay,
            long receiveTimeout,
            final ConnectionProvider connectionProvider,
            final MessageConsumerFactory consumerFactory,
            final BlockingQueue<MessageWrapper> queue) throws Exception {

        MessageSourceFactory<MessageWrapper> sourceFactory = new MessageSourceFactory<MessageWrapper>() {

            public MessageSource<MessageWrapper> createSource() {
                return new JMSMessageSource(connectionProvider, consumerFactory);
            }
        };

        // Every worker writes into the same queue. Another pool, for example one from
        // getJMSBlockingReceiverPool, can take messages from it.
        MessageSinkFactory<MessageWrapper> sinkFactory = new MessageSinkFactory<MessageWrapper>() {

            public MessageSink<MessageWrapper> createSink() {
                return new MemoryMessageSink<MessageWrapper>(queue);
            }
        };

        return getMessageWrapperWorkerPool(coreSize, maxSize, idleTimeout,
                threadFactory, retryDelay, receiveTimeout, sourceFactory,
                sinkFactory);
    }

    /**
     * Gets a worker pool configured to move messages from a source to a target, and perform any required transformations.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param sourceFactory The factory used to produce message sources.  Must not be null.
     * @param sinkFactory   The factory used to produce message sinks.  Must not be null.
     * 
     * @return A pool for executing {@code MessageProcessingWorker} instances configured to process messages using the provided source and sink factories.
     */
    public static WorkerPool getMessageWorkerPool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            final long retryDelay,
            final long receiveTimeout,
            final MessageSourceFactory<Message> sourceFactory,
            final MessageSinkFactory<Message> sinkFactory) {

        // Only the factories are checked here. Checks for the sizes, timeouts and thread factory
        // happen in VariableWorkerPool and MessageProcessingWorker.
        if (sourceFactory == null) {
            throw new FoundationNullArgumentException("sourceFactory");
        }

        if (sinkFactory == null) {
            throw new FoundationNullArgumentException("sinkFactory");
        }

        // Each created worker calls both factories, so a new source and sink are made every time
        // the pool starts a worker, including replacements.
        WorkerFactory workerFactory = new WorkerFactory() {

            @SuppressWarnings("unchecked")
            public Worker createWorker(Supervisor supervisor) {
                return new MessageProcessingWorker<Message>(supervisor,
                        retryDelay, receiveTimeout, sourceFactory
                                .createSource(), sinkFactory.createSink());
            }
        };

        return new VariableWorkerPool(coreSize, maxSize, idleTimeout,
                workerFactory, threadFactory);
    }

    /**
     * Gets a worker pool configured to move message wrappers from a source to a target, and perform any required transformations.
     * 
     * @param coreSize  The minimum size of the pool.  Must be greater or equal to zero.
     * @param maxSize   The maximum size of the pool.  Must be greater or equal to the core size.
     * @param idleTimeout  The amount of time in milliseconds before an idle worker may be stopped by the pool.
     * @param threadFactory    The thread factory used to create threads for each worker.  Must not be null.
     * @param retryDelay    The delay in milliseconds after encountering a failure.  Must not be negative.
     * @param receiveTimeout    The number of milliseconds to wait before timing out waiting for a message.  Must be greater than zero.
     * @param sourceFactory The factory used to produce message sources.  Must not be null.
     * @param sinkFactory   The factory used to produce message sinks.  Must not be null.
     * 
     * @return A pool for executing {@code MessageProcessingWorker} instances configured to process message wrappers using the provided source and sink factories.
     */
    public static WorkerPool getMessageWrapperWorkerPool(
            int coreSize,
            int maxSize,
            long idleTimeout,
            ThreadFactory threadFactory,
            final long retryDelay,
            final long receiveTimeout,
            final MessageSourceFactory<MessageWrapper> sourceFactory,
            final MessageSinkFactory<MessageWrapper> sinkFactory) {

        // This matches getMessageWorkerPool, but carries MessageWrapper instead of Message.
        if (sourceFactory == null) {
            throw new FoundationNullArgumentException("sourceFactory");
        }

        if (sinkFactory == null) {
            throw new FoundationNullArgumentException("sinkFactory");
        }

        // The factories are called only when a worker is created, so a failure there happens on
        // the pool's schedule, not while this method runs.
        WorkerFactory workerFactory = new WorkerFactory() {

            @SuppressWarnings("unchecked")
            public Worker createWorker(Supervisor supervisor) {
                return new MessageProcessingWorker<MessageWrapper>(supervisor,
                        retryDelay, receiveTimeout, sourceFactory
                                .createSource(), sinkFactory.createSink());
            }
        };

        return new VariableWorkerPool(coreSize, maxSize, idleTimeout,
                workerFactory, threadFactory);
    }
}
