/*
 * Runs a message bus on an embedded ActiveMQ broker. start() names and starts the broker with a
 * discovery-driven network connector and a filter that tracks peer buses, then launches five
 * internal worker pools and three timer tasks. Posts are serialized with XStream, stamped with JMS
 * properties and routed by the pending-post handler to listeners, a ranked consumer, a named queue
 * or a parking queue, reaching components through per-bus inbound queues. Subscriptions are kept
 * per exact message class and kept in step across buses by control messages on a shared topic.
 * Consumer deliveries of non-transient messages stay tracked until consumed, failed or overdue.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.communication.jms.AggregateMessageConsumerFactory;
import com.mitebex.foundation.component.communication.jms.ConnectionProvider;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.component.communication.jms.MessageWrapperImpl;
import com.mitebex.foundation.component.communication.jms.NotificationDispatchStrategy;
import com.mitebex.foundation.component.communication.jms.SimpleMessageConsumerFactory;
import com.mitebex.foundation.component.communication.jms.SimpleMessageProducerFactory;
import com.mitebex.foundation.component.communication.jms.SingleConnectionProvider;
import com.mitebex.foundation.component.communication.jms.sink.DynamicMethodMatcher;
import com.mitebex.foundation.component.communication.jms.sink.MethodCaller;
import com.mitebex.foundation.component.communication.jms.sink.SimpleMethodCaller;
import com.mitebex.foundation.component.communication.jms.sink.StaticMethodMatcher;
import com.mitebex.foundation.component.communication.jms.transformer.JMSUnwrapTransformer;
import com.mitebex.foundation.component.communication.jms.transformer.JMSWrapTransformer;
import com.mitebex.foundation.component.communication.jms.transformer.PassThroughTransformer;
import com.mitebex.foundation.component.communication.jms.worker.JMSWorkerPoolFactory;
import com.mitebex.foundation.component.communication.jms.worker.VariableWorkerPool;
import com.mitebex.foundation.component.communication.jms.worker.WorkerPool;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.thread.NamedThreadFactory;
import com.mitebex.foundation.thread.ProtectedTimerTask;
import com.mitebex.foundation.utility.AMQUtility;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidClientIDException;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.Connection;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.Connector;
import org.apache.activemq.broker.TransportConnection;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.command.BrokerInfo;
import org.apache.activemq.command.ConnectionInfo;
import org.apache.activemq.command.DiscoveryEvent;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;
import org.apache.activemq.transport.discovery.DiscoveryAgent;
import org.apache.activemq.transport.discovery.DiscoveryListener;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * A message bus based on Apache ActiveMQ.
 *
 */
public class MessageBusImpl extends FoundationObject implements
                                                     MessageBus
{
    /**
     * Written as text into the targeted_component_type property so that the selectors in
     * unsubscribeConsumer and unsubscribeListener can delete queued deliveries of one kind only;
     * only CONSUMER deliveries raise the delivery-attempt count in forwardToMessageBus.
     */
    protected enum SubscriberType
    {
        CONSUMER,
        LISTENER
    }

    // Separator for brokerName segments (e.g. "broker-mbus-100")
    private static final char BROKER_NAME_ID_DELIMITER = '-';

    /**
     * Formatted with a bus id passed as a String, e.g. 100 gives broker-mbus-100;
     * extractMessageBusId reverses it by parsing what follows the last hyphen, and the
     * has*Communication checks compare peer broker names against it.
     */
    private static final String BROKER_NAME_TEMPLATE = "broker-mbus-{0}";

    /**
     * Used by getBridgeFailureCounter to strip the scheme, so counters keyed from differently
     * written URLs of the same broker end up as one entry.
     */
    private static final String PROTOCOL_DELIMITER = "://";

    /**
     * Publisher descriptors per exact message class; the sets come from Collections.newSetFromMap
     * over a ConcurrentHashMap, so iteration stays valid while other threads add or remove.
     */
    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> publishers = new ConcurrentHashMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> ();

    /**
     * Every known consumer descriptor per exact message class, local and remote alike;
     * rankConsumers picks from it, the broadcast timer advertises the local entries, and the
     * expiry timer drops remote entries whose timestamp has gone stale.
     */
    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> consumers = new ConcurrentHashMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> ();

    /**
     * Every known listener descriptor per exact message class; getEligibleListeners filters it by
     * routing score, and it is advertised and expired exactly like the consumer map.
     */
    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> listeners = new ConcurrentHashMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> ();

    /**
     * Filled and drained only by addLocalMessage and removeLocalMessage, keyed by message id; a
     * second message with the same id replaces the first one.
     */
    private ConcurrentMap<Long, MessageBusMessage> messagesInProcess = new ConcurrentHashMap<Long, MessageBusMessage> ();

    /**
     * Names the broker and this bus's control and inbound queues; ids reaching getMbusQueue or the
     * has*Communication checks must be positive, as those assert or throw on non-positive values.
     */
    private long messageBusId;

    /**
     * Embedded broker configured and started by startJmsBroker and stopped last by the shutdown
     * thread; it is also handed to AMQUtility for queue moves, deletes and sends.
     */
    private BrokerService localJmsBrokerService;

    /**
     * Created in start() only after the broker is running, and shared by every worker pool built
     * afterwards, including the per-component pools.
     */
    private ConnectionProvider localJmsConnectionProvider;

    /**
     * Its broker URL is overwritten by startJmsBroker with the in-VM URL of the embedded broker,
     * so any URL configured on it beforehand is replaced.
     */
    private ActiveMQConnectionFactory localJmsConnectionFactory;

    /**
     * Bridges this broker to remote brokers; configureDiscoveryAgent wraps its discovery agent
     * before it is added to the broker, and credentials are copied onto it when authenticating.
     */
    private DiscoveryNetworkConnector jmsNetworkConnector;

    /**
     * Holds, once the broker has started, the broker's own instance of the TCP connector on
     * localJmsBrokerUrl; connections whose context reports this exact object are treated as
     * inbound bridges from peer buses.
     */
    private Connector inboundBridgeConnector;

    /**
     * Bridge failure counts keyed by broker URL with its scheme or one leading slash removed; the
     * wrapped discovery agent's serviceFailed increments them and getNetworkInterruptedTimes reads
     * and resets them.
     */
    private ConcurrentMap<String, AtomicLong> bridgeFailureCounters = new ConcurrentHashMap<String, AtomicLong> ();

    /**
     * Passed to every worker pool this class creates; the getter asserts it is positive.
     */
    private long jmsWorkerRetryDelay;

    /**
     * Passed to every worker pool this class creates; the getter asserts it is positive.
     */
    private long jmsWorkerReceiveTimeout;

    /**
     * TTL in milliseconds that sendToPendingPostQueue applies to a transient message without its
     * own time to live; the getter asserts it is positive.
     */
    private long defaultTransientMessageTimeout;

    /**
     * TTL in milliseconds that sendToPendingPostQueue applies to a non-transient message without
     * its own time to live; the getter asserts it is positive.
     */
    private long defaultNontransientMessageTimeout;

    /**
     * This and the next four sizes each set both the initial and the maximum thread count of one
     * internal pool in startInternalMessageProcessing, so those pools have fixed size; each getter
     * asserts a positive value.
     */
    private int controlMessageReceiveThreadPoolSize;

    private int controlMessageDispatchThreadPoolSize;

    private int pendingPostReceiveThreadPoolSize;

    private int pendingPostDispatchThreadPoolSize;

    private int componentMessageReceiveThreadPoolSize;

    /**
     * Invokes component methods inside every per-component worker pool; it must be set before
     * startMessageProcessing, whose pool creation reads it through an asserting getter.
     */
    private MethodCaller componentMethodCaller;

    // Machine qualified URL of the local JMS broker.
    // This should be of the form: tcp://{machine name}:{port}.
    private String localJmsBrokerUrl;

    /**
     * Each entry is registered with the unwrapped discovery agent during start, so the network
     * connector is asked for a bridge to every one; the array must be non-null at start, though it
     * may be empty.
     */
    private String[] remoteJmsBrokerUrls;

    /**
     * Reads this bus's control queue and calls onControlMessage for each message.
     */
    private WorkerPool controlMessageReceiveWorkerPool;

    /**
     * Takes messages from controlMessageDispatchQueue and sends them to CONTROL_MESSAGE_TOPIC.
     */
    private WorkerPool controlMessageDispatchWorkerPool;

    /**
     * Reads PENDING_POST_QUEUE and calls onPendingPostMessage for each message.
     */
    private WorkerPool pendingPostReceiveWorkerPool;

    /**
     * Takes messages from pendingPostDispatchQueue and sends them to PENDING_POST_QUEUE, so
     * posting itself ends with an in-memory add.
     */
    private WorkerPool pendingPostDispatchWorkerPool;

    /**
     * Reads this bus's own inbound queue and calls onLocalComponentMessage, which relays each
     * message to its component's queue.
     */
    private WorkerPool componentMessageReceiveWorkerPool;

    /**
     * Worker pools per started component, keyed by pool name: <subscription>-process, plus
     * <subscription>-aggregator for aggregate subscriptions. Components are the keys, so their
     * equals and hashCode decide what counts as a duplicate start.
     */
    private ConcurrentMap<MessageBusComponent, Map<String, WorkerPool>> componentWorkerPoolMap = new ConcurrentHashMap<MessageBusComponent, Map<String, WorkerPool>> ();

    /**
     * Inbound queue objects cached by bus id; names follow MBUS_QUEUE_NAME_TEMPLATE.
     */
    private ConcurrentMap<Long, Queue> mbusQueueMap = new ConcurrentHashMap<Long, Queue> ();

    /**
     * Component inbound queues cached by component id; names follow COMPONENT_QUEUE_NAME_TEMPLATE.
     */
    private ConcurrentMap<String, Queue> componentQueueMap = new ConcurrentHashMap<String, Queue> ();

    /**
     * Unbounded hand-off from sendControlMessage to the control dispatch pool, so the caller never
     * waits for JMS.
     */
    private BlockingQueue<javax.jms.Message> controlMessageDispatchQueue = new LinkedBlockingQueue<javax.jms.Message> ();

    /**
     * Unbounded hand-off from sendToPendingPostQueue to the pending-post dispatch pool.
     */
    private BlockingQueue<javax.jms.Message> pendingPostDispatchQueue = new LinkedBlockingQueue<javax.jms.Message> ();

    /**
     * Non-transient consumer deliveries waiting for consumed() or failed(); poll hands out an
     * entry only after its TTL has passed since tracking began, which is what drives redelivery in
     * onExpireUnconsumedMessagesEvent.
     */
    private DelayQueue<UnconsumedMessage> unconsumedMessageQueue = new DelayQueue<UnconsumedMessage> ();

    /**
     * The same entries indexed by message-bus message id, so consumed(), failed() and
     * unsubscribeConsumer can find them; addUnconsumedMessage and removeUnconsumedMessage keep
     * this map and the delay queue in step.
     */
    private ConcurrentMap<Long, UnconsumedMessage> unconsumedMessageMap = new ConcurrentHashMap<Long, UnconsumedMessage> ();

    /**
     * Queues cached by the verbatim value of a message's TARGET_DESTINATION routing property.
     */
    private ConcurrentMap<String, Queue> targetQueueMap = new ConcurrentHashMap<String, Queue> ();

    /**
     * Shared serializer for message bodies and for the XML dumped into log lines; its security
     * setup limits which types unwrapMessage will rebuild.
     */
    private XStream xstream = createXStream ();

    /**
     * Receives persist, depersist and tag calls for non-transient messages; it must be set before
     * such a message is posted, expired, found unconsumable or consumed.
     */
    private PersistenceService persistenceService;

    /**
     * Flipped once by start(), so any later call returns without doing anything; it is never
     * reset, so a start that throws cannot be retried on the same instance.
     */
    private AtomicBoolean started = new AtomicBoolean (
                                                       false);

    /**
     * Set to true under the shutdown thread's monitor when shutdown has finished; awaitTermination
     * waits on that same monitor and returns this flag.
     */
    private boolean terminated;

    /**
     * Runs the three periodic tasks on its single thread; the shutdown sequence cancels it first,
     * which also ends any other tasks scheduled on the same timer.
     */
    private Timer internalEventTimer;

    /**
     * Period of re-advertising local subscribers; each broadcast makes peers refresh the
     * timestamps they hold for this bus's subscribers.
     */
    private long broadcastSubscribersPeriod;

    /**
     * How often remote subscribers are checked against subscriberTimeout.
     */
    private long expireSubscribersPeriod;

    /**
     * How often tracked deliveries whose TTL has passed are reposted.
     */
    private long expireUnconsumedMessagesPeriod;

    /**
     * Age in milliseconds after which a remote subscriber's timestamp counts as stale; remote
     * entries are refreshed only by their bus's broadcasts, so a value below the peers' broadcast
     * period expires live subscribers between refreshes.
     */
    private long subscriberTimeout;

    /**
     * Used only when authenticating is true: copied to the network connector, the in-VM connection
     * factory and the single broker user added in startJmsBroker.
     */
    private String userName;
    private String password;
    /**
     * Read once in startJmsBroker, so it must be set before start() to take effect.
     */
    private boolean authenticating = false;

    /**
     * When true, an inbound bridge from a peer broker makes this bus register the peer's broker
     * URL with its discovery agent, asking for a bridge back.
     */
    private boolean reflexNetworkConnections = true;

    /**
     * Optional; every call site checks it for null, so leaving it unset only skips the
     * notifications.
     */
    private NetworkListener networkListener;

    /**
     * Used by reconnectWithNode and shut down by the shutdown thread; it must be set before either
     * runs.
     */
    private ReconnectNodeAgent reconnectAgent;

    /**
     * Carries out the whole shutdown on its own thread: graceful pool shutdown and waits, then
     * forced pool shutdown, broker stop and the terminated signal. It is a daemon thread, so it
     * does not by itself keep the JVM alive.
     */
    private final Thread shutdownThread = new Thread (
                                                      "messageBus-shutdown")
    {
        {
            // Set in the instance initializer because a thread's daemon flag can only be changed
            // before the thread is started.
            setDaemon (
                       true);
        }

        // Inside this thread, the calls to shutdown() and shutdownNow() resolve to the thread's
        // own private methods below, not to the bus's public ones, so the sequence neither starts
        // nor interrupts itself again.
        @Override
        public void run ()
        {
            // The finally block runs even when a wait throws, so pools are forced down, the broker
            // stops and awaitTermination waiters are released on every path.
            try
            {
                try
                {
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_BEGIN,
                             getLocalJmsBrokerUrl ());
                    // Every pool is asked to stop before any waiting begins, so all of them drain
                    // at the same time while the waits below complete one after another.
                    shutdown ();
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_CONTROL_RECEIVE_WORKER_POOL);
                    // Long.MAX_VALUE makes each wait effectively unbounded; only an interrupt from
                    // shutdownNow, where the pool's wait responds to it, cuts the sequence short.
                    getControlMessageReceiveWorkerPool ().awaitTermination (
                                                                            Long.MAX_VALUE);
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_CONTROL_DISPATCH_WORKER_POOL);
                    getControlMessageDispatchWorkerPool ().awaitTermination (
                                                                             Long.MAX_VALUE);
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_PENDING_RECEIVE_WORKER_POOL);
                    getPendingPostReceiveWorkerPool ().awaitTermination (
                                                                         Long.MAX_VALUE);
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_PENDING_DISPATCH_WORKER_POOL);
                    getPendingPostDispatchWorkerPool ().awaitTermination (
                                                                          Long.MAX_VALUE);
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_LOCAL_RECEIVE_WORKER_POOL);
                    getComponentMessageReceiveWorkerPool ().awaitTermination (
                                                                              Long.MAX_VALUE);

                    // Pools of components still registered are awaited as well; pools removed
                    // earlier by stopMessageProcessing are no longer in this map.
                    for (Map.Entry<MessageBusComponent, Map<String, WorkerPool>> entry : getComponentWorkerPoolMap ().entrySet ())
                    {
                        logInfo (
                                 LogMessages.SHUTDOWN_MESSAGE_BUS_COMPONENT_WORKER_POOL,
                                 entry.getKey ().getComponentId ());
                        Map<String, WorkerPool> workerPools = entry.getValue ();
                        for (Map.Entry<String, WorkerPool> workerPool : workerPools.entrySet ())
                        {
                            workerPool.getValue ().awaitTermination (
                                                                     Long.MAX_VALUE);
                        }
                    }

                    // The reconnect agent is shut down here and again by shutdownNow in the
                    // finally block, so on a normal run its shutdown is called twice.
                    reconnectAgent.shutdown ();
                }
                finally
                {
                    // Forces any pool that has not finished, and only then stops the broker that
                    // the pools' workers were using.
                    shutdownNow ();
                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_BROKER);
                    getLocalJmsBrokerService ().stop ();

                    // Locks the thread object itself, which is the monitor awaitTermination waits
                    // on, so notifyAll wakes every waiter after terminated is set.
                    synchronized (this)
                    {
                        terminated = true;
                        notifyAll ();
                    }

                    logInfo (
                             LogMessages.SHUTDOWN_MESSAGE_BUS_SUCCESS,
                             getLocalJmsBrokerUrl ());
                }
            }
            catch (Exception ex)
            {
                // Rethrown unchecked; as it leaves run(), it ends this thread through the thread's
                // uncaught-exception handling.
                throw ExceptionUtility.recastToRuntime (
                                                        ex);
            }
        }

        // Graceful phase: cancels the timer and asks every pool, internal and per component, to
        // stop taking work, without waiting for any of them.
        private void shutdown ()
        {
            getInternalEventTimer ().cancel ();
            getControlMessageReceiveWorkerPool ().shutdown ();
            getControlMessageDispatchWorkerPool ().shutdown ();
            getPendingPostReceiveWorkerPool ().shutdown ();
            getPendingPostDispatchWorkerPool ().shutdown ();
            getComponentMessageReceiveWorkerPool ().shutdown ();

            for (Map<String, WorkerPool> workerPools : getComponentWorkerPoolMap ().values ())
            {
                for (Map.Entry<String, WorkerPool> workerPool : workerPools.entrySet ())
                {
                    workerPool.getValue ().shutdown ();
                }
            }
        }

        // Forced phase: calls shutdownNow on every pool, internal and per component, and shuts
        // down the reconnect agent.
        private void shutdownNow ()
        {
            getControlMessageReceiveWorkerPool ().shutdownNow ();
            getControlMessageDispatchWorkerPool ().shutdownNow ();
            getPendingPostReceiveWorkerPool ().shutdownNow ();
            getPendingPostDispatchWorkerPool ().shutdownNow ();
            getComponentMessageReceiveWorkerPool ().shutdownNow ();

            for (Map<String, WorkerPool> workerPools : getComponentWorkerPoolMap ().values ())
            {
                for (Map.Entry<String, WorkerPool> workerPool : workerPools.entrySet ())
                {
                    workerPool.getValue ().shutdownNow ();
                }
            }

            reconnectAgent.shutdown ();
        }
    };

    // Assists in tracking "unconsumed" messages for the purpose of ultimately redelivering said messages to other components.
    private class UnconsumedMessage implements Delayed
    {
        /**
         * Fixed when the entry is created, so the delay counts from when tracking began, not from
         * when the message was first posted.
         */
        private long enqueueMillis = System.currentTimeMillis ();

        /**
         * Key of this entry in unconsumedMessageMap.
         */
        private long messageBusMessageId;

        /**
         * The very JMS message object that was forwarded to the consumer, still carrying its
         * targeting and delivery-attempt properties; redelivery resends this object as it stands.
         */
        private javax.jms.Message jmsMessage;

        /**
         * Full application TTL of the message, not the remaining part, as passed by
         * deliverToConsumer.
         */
        private long ttl;

        UnconsumedMessage (long messageBusMessageId,
                           javax.jms.Message jmsMessage,
                           long ttl)
        {
            this.messageBusMessageId = messageBusMessageId;
            this.jmsMessage = jmsMessage;
            this.ttl = ttl;
        }

        /**
         * Remaining wait, e.g. ttl 30000 tracked 10000 ms ago gives 20000 ms; it turns zero or
         * negative once due, and only then does DelayQueue.poll return the entry.
         */
        @Override
        public long getDelay (TimeUnit unit)
        {
            return unit.convert (ttl - (System.currentTimeMillis () - enqueueMillis), TimeUnit.MILLISECONDS);
        }

        /**
         * Orders entries by remaining delay, so the head of the DelayQueue is always the entry
         * that becomes due soonest.
         */
        @Override
        public int compareTo (Delayed rhs)
        {
            return Long.valueOf (getDelay (TimeUnit.MILLISECONDS)).compareTo (rhs.getDelay (TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Every bus sends its control messages to this one topic, so each bus also receives its own.
     */
    private static final Topic CONTROL_MESSAGE_TOPIC = new ActiveMQTopic (
                                                                          "shared.control.mbus");

    /**
     * Name of the queue this bus's control receive pool reads, e.g.
     * Consumers.7.shared.control.mbus for bus 7.
     */
    private static final String CONTROL_MESSAGE_QUEUE_NAME_TEMPLATE = "Consumers.{0}.shared.control.mbus";

    /**
     * Every new post is queued here and read back by the pending-post receive pool, which routes
     * it; redeliveries, reposts and messages moved back from parking also land here.
     */
    private static final Queue PENDING_POST_QUEUE = new ActiveMQQueue (
                                                                       "post.pending");

    /**
     * Parks non-transient messages that found no consumer; each successful consume() moves those
     * of the consumed class back to PENDING_POST_QUEUE.
     */
    private static final Queue NO_CONSUMER_QUEUE = new ActiveMQQueue (
                                                                      "post.no_consumer");

    /**
     * Receives failed messages from failed(), sent with repostDelay as their JMS time to live.
     */
    private static final Queue DELAYED_POST_QUEUE = new ActiveMQQueue (
                                                                       "post.delayed");

    /**
     * Per-bus inbound queue: deliveries for a component on bus N go to shared.inbound.mbus.N, and
     * this bus's own queue is read by the component receive pool.
     */
    private static final String MBUS_QUEUE_NAME_TEMPLATE = "shared.inbound.mbus.{0}";

    /**
     * Per-component queue name, e.g. component id billing gives inbound.billing;
     * onLocalComponentMessage relays messages there.
     */
    private static final String COMPONENT_QUEUE_NAME_TEMPLATE = "inbound.{0}";

    /* Message property names */
    protected static final String JMS_PROPERTY_MESSAGE_ID = "message_id";

    /**
     * Holds the message's simple class name; the selectors in consume, unsubscribeConsumer and
     * unsubscribeListener match on it, so two classes with the same simple name in different
     * packages are selected together.
     */
    public static final String JMS_PROPERTY_MESSAGE_CLASS = "message_class";

    /**
     * Boolean copied from the message when posted; it decides whether expiry, unconsumability and
     * missing consumers are merely logged or also handled.
     */
    protected static final String JMS_PROPERTY_MESSAGE_TRANSIENT = "message_transient";

    /**
     * Epoch milliseconds stamped when a message is queued for posting; isExpired and
     * calcRemainingTTL measure age from it.
     */
    protected static final String JMS_PROPERTY_MESSAGE_TIME_POSTED = "message_time_posted";

    /**
     * Application TTL in milliseconds, separate from JMS expiration; it decides expiry and the
     * remaining TTL given to each forwarded copy.
     */
    protected static final String JMS_PROPERTY_MESSAGE_TTL = "message_ttl";

    protected static final String JMS_PROPERTY_SOURCE_COMPONENT_NAME = "source_component";

    protected static final String JMS_PROPERTY_SOURCE_MBUS_ID = "source_mbus_id";

    protected static final String JMS_PROPERTY_SOURCE_MBUS_URL = "source_mbus_url";

    /**
     * Counts passes through onPendingPostMessage; listeners are served only on the pass that makes
     * it 1.
     */
    protected static final String JMS_PROPERTY_POST_ATTEMPTS = "post_attempts";

    // Number of times a given message has been delivered to a consumer.
    protected static final String JMS_PROPERTY_DELIVERY_ATTEMPTS = "delivery_attempts";

    /**
     * Copied from the message's consumer delivery limit; isUnconsumable stops routing once
     * delivery attempts reach it.
     */
    protected static final String JMS_PROPERTY_DELIVERY_LIMIT = "delivery_limit";

    protected static final String JMS_PROPERTY_POST_FIRST_ATTEMPT = "post_first_attempt";

    protected static final String JMS_PROPERTY_POST_LAST_ATTEMPT = "post_last_attempt";

    /**
     * Set to CONSUMER or LISTENER on each forwarded copy so selectors can tell the two kinds of
     * delivery apart.
     */
    protected static final String JMS_PROPERTY_TARGETED_COMPONENT_TYPE = "targeted_component_type";

    protected static final String JMS_PROPERTY_TARGETED_COMPONENT_NAME = "targeted_component";

    protected static final String JMS_PROPERTY_TARGETED_MBUS_ID = "targeted_mbus_id";

    protected static final String JMS_PROPERTY_TARGETED_MBUS_URL = "targeted_mbus_url";

    /**
     * ActiveMQ's message group header: messages sharing a value are delivered in order to a single
     * consumer of a queue.
     */
    protected static final String JMS_PROPERTY_MESSAGE_GROUP = "JMSXGroupID";

    /* Worker pool names */
    private static final String CONTROL_MESSAGE_RECEIVE_WORKER_POOL_NAME = "mbus-control-receive";

    private static final String CONTROL_MESSAGE_DISPATCH_WORKER_POOL_NAME = "mbus-control-dispatch";

    private static final String PENDING_POST_RECEIVE_WORKER_POOL_NAME = "pending-post-receive";

    private static final String PENDING_POST_DISPATCH_WORKER_POOL_NAME = "pending-post-dispatch";

    private static final String COMPONENT_MESSAGE_RECEIVE_WORKER_POOL_NAME = "mbus-component-receive";

    /**
     * Key and thread-name template of a subscription's processing pool, e.g. orders-process;
     * updateWorkerPoolSize looks pools up by this key.
     */
    private static final String COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE = "{0}-process";

    /**
     * Key and thread-name template of the single-thread aggregator pool that feeds an aggregate
     * subscription's processing pool.
     */
    private static final String COMPONENT_MESSAGE_AGGREGATOR_WORKER_POOL_NAME_TEMPLATE = "{0}-aggregator";

    /**
     * Key under which post() looks for a transaction-bound java.util.Queue; when one is bound to
     * the current thread, posts are offered to it instead of being sent.
     */
    public static final String LOCAL_MESSAGE_QUEUE = "localMessageQueue";

    /**
     * Must be set before start(), because the broker name and the control and inbound queue names
     * are built from it there.
     */
    public void setMessageBusId (
                                 long id)
    {
        this.messageBusId = id;
    }

    public void setLocalJmsBrokerService (
                                          BrokerService brokerService)
    {
        this.localJmsBrokerService = brokerService;
    }

    /**
     * The factory's broker URL is replaced by startJmsBroker, and credentials are set on it when
     * authenticating.
     */
    public void setLocalJmsConnectionFactory (
                                              ActiveMQConnectionFactory factory)
    {
        this.localJmsConnectionFactory = factory;
    }

    public void setJmsNetworkConnector (
                                        DiscoveryNetworkConnector connector)
    {
        this.jmsNetworkConnector = connector;
    }

    /**
     * Must be positive; the getter asserts it.
     */
    public void setJmsWorkerRetryDelay (
                                        long milliseconds)
    {
        this.jmsWorkerRetryDelay = milliseconds;
    }

    /**
     * Must be positive; the getter asserts it.
     */
    public void setJmsWorkerReceiveTimeout (
                                            long milliseconds)
    {
        this.jmsWorkerReceiveTimeout = milliseconds;
    }

    public void setDefaultTransientMessageTimeout (
                                                   long milliseconds)
    {
        this.defaultTransientMessageTimeout = milliseconds;
    }

    public void setDefaultNontransientMessageTimeout (
                                                      long milliseconds)
    {
        this.defaultNontransientMessageTimeout = milliseconds;
    }

    public void setControlMessageReceiveThreadPoolSize (
                                                        int threadPoolSize)
    {
        this.controlMessageReceiveThreadPoolSize = threadPoolSize;
    }

    public void setControlMessageDispatchThreadPoolSize (
                                                         int threadPoolSize)
    {
        this.controlMessageDispatchThreadPoolSize = threadPoolSize;
    }

    public void setPendingPostReceiveThreadPoolSize (
                                                     int threadPoolSize)
    {
        this.pendingPostReceiveThreadPoolSize = threadPoolSize;
    }

    public void setPendingPostDispatchThreadPoolSize (
                                                      int threadPoolSize)
    {
        this.pendingPostDispatchThreadPoolSize = threadPoolSize;
    }

    public void setComponentMessageReceiveThreadPoolSize (
                                                          int threadPoolSize)
    {
        this.componentMessageReceiveThreadPoolSize = threadPoolSize;
    }

    public void setComponentMethodCaller (
                                          MethodCaller methodCaller)
    {
        this.componentMethodCaller = methodCaller;
    }

    /**
     * getURL returns this value, descriptors built by this bus carry it, and isLocalTo checks
     * compare against it; startJmsBroker also opens the inbound TCP connector on it.
     */
    public void setLocalJmsBrokerUrl (
                                      String url)
    {
        this.localJmsBrokerUrl = url;
    }

    /**
     * Read once in configureDiscoveryAgent during start, so later changes have no effect on a
     * running bus.
     */
    public void setRemoteJmsBrokerUrls (
                                        String[] urls)
    {
        this.remoteJmsBrokerUrls = urls;
    }

    public void setPersistenceService (
                                       PersistenceService persistenceService)
    {
        this.persistenceService = persistenceService;
    }

    /**
     * Must be set before start(); cancelling it during shutdown stops every task scheduled on it.
     */
    public void setInternalEventTimer (
                                       Timer timer)
    {
        this.internalEventTimer = timer;
    }

    public void setBroadcastSubscribersPeriod (
                                               long milliseconds)
    {
        this.broadcastSubscribersPeriod = milliseconds;
    }

    public void setExpireSubscribersPeriod (
                                            long milliseconds)
    {
        this.expireSubscribersPeriod = milliseconds;
    }

    public void setExpireUnconsumedMessagesPeriod (
                                                   long milliseconds)
    {
        this.expireUnconsumedMessagesPeriod = milliseconds;
    }

    public void setSubscriberTimeout (
                                      long milliseconds)
    {
        this.subscriberTimeout = milliseconds;
    }

    public void setReconnectAgent (
                                   ReconnectNodeAgentImpl reconnectAgent)
    {
        this.reconnectAgent = reconnectAgent;
    }

    /**
     * Callbacks fired from the broker filter and the wrapped discovery agent on broker or
     * discovery threads; each receives this bus's id, and connection events also receive the
     * peer's id parsed from its broker name.
     */
    public interface NetworkListener
    {
        /**
         * Called when discovery offers a remote URL and shouldConnect accepts it, just before the
         * bridge request is passed on to the network connector.
         */
        void startOutboundBridge (
                                  long mbusId,
                                  String remoteMbusUrl);

        /**
         * Called instead of the bridge request when shouldConnect rejects the URL; no bridge is
         * started for that event.
         */
        void cancelOutboundBridge (
                                   long mbusId,
                                   String remoteMbusUrl);

        /**
         * A peer broker has connected through the inbound bridge connector.
         */
        void inboundConnectionOpened (
                                      long mbusId,
                                      long remoteMbusId,
                                      BrokerInfo peerInfo);

        /**
         * A peer broker's connection through the inbound bridge connector has been removed.
         */
        void inboundConnectionClosed (
                                      long mbusId,
                                      long remoteMbusId,
                                      BrokerInfo peerInfo);

        /**
         * Reported from the filter's addBroker when the broker learns of a peer broker.
         */
        void outboundConnectionOpened (
                                       long mbusId,
                                       long remoteMbusId,
                                       BrokerInfo peerInfo);

        /**
         * Reported from the filter's removeBroker when a peer broker goes away.
         */
        void outboundConnectionClosed (
                                       long mbusId,
                                       long remoteMbusId,
                                       BrokerInfo peerInfo);

    }

    /**
     * Storage hooks for non-transient messages: persistMessage when posted, depersistMessage when
     * consumed without the KEEP flag or dropped as expired or unconsumable, and
     * tagMessageActivePending when consumed with KEEP set.
     */
    public interface PersistenceService
    {
        /**
         * isNew is true for a message sent right away and false for one whose attempt time still
         * lies in the future.
         */
        void persistMessage (
                             MessageBusMessage message,
                             boolean isNew);

        void depersistMessage (
                               long messageId);

        void tagMessageActivePending (
                               long messageId);
    }

    public MessageBusImpl ()
    {
    }

    /**
     * Only the first call does any work. The order matters: the broker must be running before the
     * connection provider and pools use it, and the pools must exist before the timer tasks start
     * queueing control messages.
     */
    @Override
    public void start ()
        throws Exception
    {
        if (!started.compareAndSet (
                                    false,
                                    true))
        {
            return;
        }

        startJmsBroker ();
        setLocalJmsConnectionProvider (
                                       new SingleConnectionProvider (
                                                                     getLocalJmsConnectionFactory ()));
        startInternalMessageProcessing ();
        startInternalEvents ();
    }

    /**
     * Returns at once; the shutdown thread does the work, and awaitTermination tells when it has
     * finished.
     */
    @Override
    public void shutdown ()
    {
        try
        {
            shutdownThread.start ();
        }
        catch (IllegalStateException e)
        {
            // Shutdown thread already started
        }
    }

    /**
     * Starts shutdown and then interrupts the shutdown thread, which can end its unbounded pool
     * waits early where they respond to interruption; its finally block then forces the pools down
     * and stops the broker.
     */
    @Override
    public void shutdownNow ()
    {
        shutdown ();
        getShutdownThread ().interrupt ();
    }

    /**
     * Waits on the shutdown thread's monitor in a loop, adding up the time each wait actually
     * took, so early or spurious wake-ups neither shorten nor extend the total; e.g. timeout 5000
     * with a wake-up after 2000 waits again for up to 3000. A timeout of zero or less returns the
     * current state without waiting.
     */
    @Override
    public boolean awaitTermination (
                                     long timeout)
        throws InterruptedException
    {
        long waitedMillis = 0;
        long startTimestamp;

        synchronized (getShutdownThread ())
        {
            while (waitedMillis < timeout &&
                   !terminated)
            {
                startTimestamp = System.currentTimeMillis ();
                getShutdownThread ().wait (
                                           timeout - waitedMillis);
                waitedMillis += (System.currentTimeMillis () - startTimestamp);
            }
        }

        return terminated;
    }

    /**
     * Checks the component id, builds one set of pools from the component's subscriptions, and
     * starts them only when the component had no pools registered yet; a repeated call builds
     * pools that are then dropped without being started.
     */
    @Override
    public void startMessageProcessing (
                                        MessageBusComponent component)
        throws Exception
    {
        if (component == null)
        {
            throw new FoundationNullArgumentException (
                                                       "component");
        }

        if (component.getComponentId () == null)
        {
            throw new FoundationInvalidArgumentException (
                                                          "component id must be non-null");
        }

        if (component.getComponentId ().indexOf (
                                                 ',') > 0)
        {
            throw new FoundationInvalidArgumentException (
                                                          "component id must not contain commas (,)");
        }

        if (StringUtility.containsWhitespace (
                                              component.getComponentId ()))
        {
            throw new FoundationInvalidArgumentException (
                                                          "component id must not contain whitespace");
        }

        Map<String, WorkerPool> workerPools = createComponentWorkerPools (
                                                                          component);

        // putIfAbsent returns null only if no worker pools were registered for this component yet.
        if (getComponentWorkerPoolMap ().putIfAbsent (
                                                      component,
                                                      workerPools) == null)
        {
            // Pools start only after the map entry exists, so stopMessageProcessing and the
            // shutdown thread can already reach them.
            for (Map.Entry<String, WorkerPool> workerPool : workerPools.entrySet ())
            {
                workerPool.getValue ().start ();
            }
        }
    }

    /**
     * Removes the component's pools from the map, then shuts each down and waits; an unknown
     * component or an empty pool map returns without doing anything.
     */
    @Override
    public void stopMessageProcessing (
                                       MessageBusComponent component,
                                       long timeout)
        throws Exception
    {
        if (component == null)
        {
            throw new FoundationNullArgumentException (
                                                       "component");
        }

        // Removing the entry first means a concurrent startMessageProcessing for the same
        // component can register fresh pools while these are shutting down.
        Map<String, WorkerPool> workerPools = getComponentWorkerPoolMap ().remove (
                                                                                   component);

        if (workerPools != null && workerPools.size () > 0)
        {
            for (Map.Entry<String, WorkerPool> workerPool : workerPools.entrySet ())
            {
                WorkerPool pool = workerPool.getValue ();
                pool.shutdown ();

                // The timeout applies to each pool in turn, so the total wait can reach timeout
                // times the number of pools; on the first miss that pool is forced down and
                // TimeoutException is thrown, and pools later in the map are not shut down by this
                // call.
                if (!pool.awaitTermination (
                                            timeout))
                {
                    pool.shutdownNow ();
                    throw new TimeoutException (
                                                logString (
                                                           LogMessages.STOP_MESSAGE_PROCESSING_TIMEOUT,
                                                           component.getComponentId (),
                                                           Long.valueOf (
                                                                         timeout)));
                }
            }
        }
    }

    /**
     * Resizes only the processing pool of each current subscription, found under its
     * <name>-process key; aggregator pools keep their single thread. Unknown components and
     * subscriptions without a pool are skipped, and the cast requires each processing pool to be a
     * VariableWorkerPool.
     */
    @Override
    public void updateWorkerPoolSize (
                                      final MessageBusComponent component,
                                      int maxPoolSize)
    {
        if (component == null)
        {
            throw new FoundationNullArgumentException (
                                                       "component");
        }

        Map<String, WorkerPool> workerPools = getComponentWorkerPoolMap ().get (
                                                                                component);

        if (workerPools != null && workerPools.size () > 0)
        {
            List<SubscriptionDescriptor> subs = component.getSubscriptions ();
            for (SubscriptionDescriptor sub : subs)
            {
                String name = MessageFormat.format (
                                                    COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE,
                                                    sub.getName ());
                WorkerPool workerPool = workerPools.get (
                                                         name);

                if (workerPool != null)
                {
                    logDebug (
                              LogMessages.UPDATE_COMPONENT_WORKER_POOL,
                              name,
                              Integer.valueOf (
                                               maxPoolSize));
                    ((VariableWorkerPool) workerPool).updateMaxSize (
                                                                     maxPoolSize);
                }
            }
        }
    }

    /**
     * Called reflectively by the control receive pool, so its public name and MessageWrapper
     * parameter must match what startInternalMessageProcessing registers. It skips its own
     * broadcasts and those from buses lacking two-way communication, dispatches the rest by
     * control message type, and logs any failure instead of throwing it.
     */
    public void onControlMessage (
                                  MessageWrapper wrapper)
        throws JMSException
    {
        if (wrapper == null)
        {
            throw new FoundationNullArgumentException (
                                                       "wrapper");
        }

        ActiveMQTextMessage jmsMessage = null;

        try
        {
            jmsMessage = (ActiveMQTextMessage) wrapper.getMessage ();

            String messageClass = jmsMessage.getStringProperty (
                                                                JMS_PROPERTY_MESSAGE_CLASS);
            long sourceMbusId = jmsMessage.getLongProperty (
                                                            JMS_PROPERTY_SOURCE_MBUS_ID);
            String sourceMbusUrl = jmsMessage.getStringProperty (
                                                                 JMS_PROPERTY_SOURCE_MBUS_URL);

            logDebug (
                      LogMessages.CONTROL_MESSAGE_BEGIN,
                      jmsMessage.getJMSMessageID (),
                      sourceMbusUrl,
                      messageClass);
            logDebug (
                      LogMessages.CONTROL_MESSAGE_JMS_CONTENTS,
                      jmsMessage);
            logDebug (
                      LogMessages.CONTROL_MESSAGE_CONTENTS,
                      jmsMessage.getText ());

            // The shared control topic delivers this bus's own control messages back to it; they
            // are skipped here.
            if (sourceMbusId == getMessageBusId ())
            {
                logDebug (
                          LogMessages.CONTROL_MESSAGE_LOCAL);
            }
            else if (!hasTwoWayCommunication (
                                              sourceMbusId))
            {
                // A sender without both inbound and outbound connections is ignored; its
                // subscribers arrive again with its next periodic broadcast, which is handled once
                // both connections exist.
                logDebug (
                          LogMessages.CONTROL_MESSAGE_NO_TWO_WAY,
                          messageClass,
                          sourceMbusUrl);
            }
            else
            {
                logDebug (
                          LogMessages.CONTROL_MESSAGE_REMOTE);

                // XStream rebuilds the control object from the text body; types outside the set
                // allowed in createXStream fail here and end up in the catch below.
                RemoteMessageBusMessage message = (RemoteMessageBusMessage) unwrapMessage (
                                                                                           jmsMessage);

                if (message instanceof RemotePublishMessage)
                {
                    onRemotePublish (
                                     (RemotePublishMessage) message);
                }
                else if (message instanceof RemoteListenMessage)
                {
                    onRemoteListen (
                                    (RemoteListenMessage) message);
                }
                else if (message instanceof RemoteConsumeMessage)
                {
                    onRemoteConsume (
                                     (RemoteConsumeMessage) message);
                }
                else if (message instanceof RemoteUnsubscribeMessage)
                {
                    onRemoteUnsubscribe (
                                         (RemoteUnsubscribeMessage) message);
                }
                else if (message instanceof RemoteConsumedMessage)
                {
                    onRemoteConsumed (
                                      (RemoteConsumedMessage) message);
                }
                else if (message instanceof RemoteFailureMessage)
                {
                    onRemoteFailed (
                                    (RemoteFailureMessage) message);
                }
                else
                {
                    // An unknown control type is thrown and then logged by the catch below, like
                    // any other failure in this method.
                    throw new FoundationRuntimeException (
                                                          "Unexpected message bus control message type: " + messageClass);
                }
            }

            logDebug (
                      LogMessages.CONTROL_MESSAGE_SUCCESS);
        }
        catch (Exception ex)
        {
            // jmsMessage is still null only when the cast or the wrapper read failed first, hence
            // the fallback text.
            getLogger ().error (
                                logString (
                                           LogMessages.CONTROL_MESSAGE_FAILURE,
                                           jmsMessage,
                                           jmsMessage != null ? jmsMessage.getText () : "unavailable",
                                           ex),
                                ex);
        }
    }

    /**
     * Called reflectively by the pending-post receive pool for each message on PENDING_POST_QUEUE.
     * Checks run in order: expiry, then the delivery limit, then routing, and only messages
     * passing both checks count a post attempt. This method never sends the message back to
     * PENDING_POST_QUEUE, so an expired or unconsumable message ends here once its handler runs.
     */
    public void onPendingPostMessage (
                                      MessageWrapper wrapper)
        throws JMSException
    {
        if (wrapper == null)
        {
            throw new FoundationNullArgumentException (
                                                       "wrapper");
        }

        Date now = new Date ();
        ActiveMQTextMessage jmsMessage = (ActiveMQTextMessage) wrapper.getMessage ();
        // Under JMS the properties of a received message are read-only, and this method later sets
        // post and targeting properties on jmsMessage, so this call has to come before any of
        // them.
        AMQUtility.enablePropertyUpdate (
                                         jmsMessage);
        AMQUtility.sanitize (
                             jmsMessage);

        long messageId = jmsMessage.getLongProperty (
                                                     JMS_PROPERTY_MESSAGE_ID);
        String messageClass = jmsMessage.getStringProperty (
                                                            JMS_PROPERTY_MESSAGE_CLASS);
        int postAttempts = jmsMessage.getIntProperty (
                                                      JMS_PROPERTY_POST_ATTEMPTS);
        logDebug (
                  LogMessages.PENDING_POST_BEGIN,
                  jmsMessage.getJMSMessageID (),
                  Long.valueOf (
                                messageId),
                  messageClass);
        logDebug (
                  LogMessages.PENDING_POST_JMS_CONTENTS,
                  jmsMessage);
        logDebug (
                  LogMessages.PENDING_POST_MESSAGE_CONTENTS,
                  jmsMessage.getText ());

        MessageBusMessage message = (MessageBusMessage) unwrapMessage (
                                                                       jmsMessage);

        // Expiry is tested first, so a message that is both expired and over its delivery limit is
        // handled as expired.
        if (isExpired (
                       jmsMessage,
                       message))
        {
            handleExpiredMessage (
                                  message,
                                  jmsMessage,
                                  wrapper.getProducer ());
        }
        else if (isUnconsumable (
                                 jmsMessage))
        {
            handleUnconsumableMessage (
                                       message,
                                       jmsMessage,
                                       wrapper.getProducer ());
        }
        else
        {
            jmsMessage.setIntProperty (
                                       JMS_PROPERTY_POST_ATTEMPTS,
                                       postAttempts + 1);
            jmsMessage.setStringProperty (
                                          JMS_PROPERTY_POST_LAST_ATTEMPT,
                                          now.toString ());

            // Listeners only receive the message on the first post attempt
            if (jmsMessage.getIntProperty (
                                           JMS_PROPERTY_POST_ATTEMPTS) == 1)
            {
                // The first-attempt time is written once, on the same pass that serves the
                // listeners.
                jmsMessage.setStringProperty (
                                              JMS_PROPERTY_POST_FIRST_ATTEMPT,
                                              now.toString ());
                deliverToListeners (
                                    message,
                                    jmsMessage,
                                    wrapper.getProducer ());
            }

            // A target destination bypasses consumer ranking and the no-consumer path altogether;
            // listeners have still been served above on the first pass.
            if (isTargetted (
                             message))
            {
                handleTargettedMessage (
                                        message,
                                        jmsMessage,
                                        wrapper.getProducer ());
            }
            else if (!deliverToConsumer (
                                         message,
                                         jmsMessage,
                                         wrapper.getProducer ()))
            {
                // Reached only when no consumer's routing criteria scored above zero.
                handleNoConsumerMessage (
                                         message,
                                         jmsMessage,
                                         wrapper.getProducer ());
            }
        }

        logDebug (
                  LogMessages.PENDING_POST_SUCCESS);
    }

    /**
     * True only when routing criteria exist and hold a TARGET_DESTINATION entry; a message without
     * criteria is never targeted.
     */
    private boolean isTargetted (
                                 MessageBusMessage message)
        throws JMSException
    {
        assert message != null;

        boolean result = false;

        RoutingCriteria criteria = message.getMessageProperties ();

        if (criteria != null &&
            criteria.get (
                          RoutingProperty.TARGET_DESTINATION) != null)
        {
            result = true;
        }

        return result;
    }

    /**
     * A message is expired when its age since posting exceeds its TTL, e.g. TTL 60000 posted 61000
     * ms ago. An in-progress message is also expired once its age since creation exceeds the TTL,
     * so a fresh post time stamped on a repost does not extend its life.
     */
    private boolean isExpired (
                               javax.jms.Message jmsMessage,
                               MessageBusMessage message)
        throws JMSException
    {
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TIME_POSTED) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;

        long timePosted = jmsMessage.getLongProperty (
                                                      JMS_PROPERTY_MESSAGE_TIME_POSTED);
        long ttl = jmsMessage.getLongProperty (
                                               JMS_PROPERTY_MESSAGE_TTL);

        boolean result = false;

        if (System.currentTimeMillis () - timePosted > ttl)
        {
            result = true;
        }
        else if (message.isInProgress () &&
                 message.getCreatedTime () != null &&
                 System.currentTimeMillis () - message.getCreatedTime ().getTime () > ttl)
        {
            result = true;
        }

        return result;
    }

    /**
     * True once consumer deliveries reach the limit, e.g. 3 attempts against a limit of 3; since
     * attempts start at 0, a limit of zero or less makes a message unconsumable on its very first
     * pass.
     */
    private boolean isUnconsumable (
                                    javax.jms.Message jmsMessage)
        throws JMSException
    {
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_DELIVERY_ATTEMPTS) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_DELIVERY_LIMIT) != null;

        int deliveryAttempts = jmsMessage.getIntProperty (
                                                          JMS_PROPERTY_DELIVERY_ATTEMPTS);
        int deliveryLimit = jmsMessage.getIntProperty (
                                                       JMS_PROPERTY_DELIVERY_LIMIT);

        return deliveryAttempts >= deliveryLimit;
    }

    /**
     * Transient messages are only logged; non-transient ones are logged with their XML, removed
     * from persistence and handed to criticalMessageExpired. No copy is forwarded anywhere.
     */
    private void handleExpiredMessage (
                                       MessageBusMessage message,
                                       javax.jms.Message jmsMessage,
                                       MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TRANSIENT) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert producer != null;

        boolean isTransient = jmsMessage.getBooleanProperty (
                                                             JMS_PROPERTY_MESSAGE_TRANSIENT);
        long ttl = jmsMessage.getLongProperty (
                                               JMS_PROPERTY_MESSAGE_TTL);

        if (isTransient)
        {
            logDebug (
                      LogMessages.PENDING_POST_TRANSIENT_EXPIRED,
                      ttl / 1000L);
        }
        else
        {
            // ttl / 1000L reports the TTL in whole seconds, e.g. 90500 ms is logged as 90.
            logWarn (
                     LogMessages.PENDING_POST_NONTRANSIENT_EXPIRED,
                     ttl / 1000L,
                     getXStream ().toXML (
                                          message));
            getPersistenceService ().depersistMessage (
                                                       message.getId ());
            criticalMessageExpired (
                                    message,
                                    jmsMessage);
        }
    }

    /**
     * Transient messages are only logged; non-transient ones are logged with their XML, removed
     * from persistence and handed to criticalMessageUnconsumable. No copy is forwarded anywhere.
     */
    private void handleUnconsumableMessage (
                                            MessageBusMessage message,
                                            javax.jms.Message jmsMessage,
                                            MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TRANSIENT) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_DELIVERY_LIMIT) != null;
        assert producer != null;

        boolean isTransient = jmsMessage.getBooleanProperty (
                                                             JMS_PROPERTY_MESSAGE_TRANSIENT);
        int deliveryLimit = jmsMessage.getIntProperty (
                                                       JMS_PROPERTY_DELIVERY_LIMIT);

        if (isTransient)
        {
            logDebug (
                      LogMessages.PENDING_POST_TRANSIENT_UNCONSUMABLE,
                      Integer.valueOf (
                                       deliveryLimit));
        }
        else
        {
            logWarn (
                     LogMessages.PENDING_POST_NONTRANSIENT_UNCONSUMABLE,
                     Integer.valueOf (
                                      deliveryLimit),
                     getXStream ().toXML (
                                          message));
            getPersistenceService ().depersistMessage (
                                                       message.getId ());
            criticalMessageUnconsumable (
                                         message);
        }
    }

    /**
     * Transient messages without a consumer are dropped after logging; non-transient ones are
     * parked on NO_CONSUMER_QUEUE with their full TTL as JMS time to live, until a consumer of
     * their class subscribes and consume() moves them back.
     */
    private void handleNoConsumerMessage (
                                          MessageBusMessage message,
                                          javax.jms.Message jmsMessage,
                                          MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TRANSIENT) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert producer != null;

        boolean isTransient = jmsMessage.getBooleanProperty (
                                                             JMS_PROPERTY_MESSAGE_TRANSIENT);
        long ttl = jmsMessage.getLongProperty (
                                               JMS_PROPERTY_MESSAGE_TTL);

        if (isTransient)
        {
            logDebug (
                      LogMessages.PENDING_POST_TRANSIENT_NO_CONSUMER);
        }
        else
        {
            logDebug (
                      LogMessages.PENDING_POST_NONTRANSIENT_NO_CONSUMER);
            forwardToDestination (
                                  jmsMessage,
                                  NO_CONSUMER_QUEUE,
                                  producer,
                                  ttl);
        }
    }

    /**
     * Sends the message straight to the queue named by TARGET_DESTINATION with its full TTL. It is
     * marked as a CONSUMER delivery, but this path sets no targeted component or bus, does not
     * raise the delivery count and does not track the message for redelivery.
     */
    private void handleTargettedMessage (
                                         MessageBusMessage message,
                                         javax.jms.Message jmsMessage,
                                         MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert producer != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_DELIVERY_ATTEMPTS) != null;
        assert message.getMessageProperties () != null;
        assert message.getMessageProperties ().get (
                                                    RoutingProperty.TARGET_DESTINATION) != null;

        long ttl = jmsMessage.getLongProperty (
                                               JMS_PROPERTY_MESSAGE_TTL);

        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_TARGETED_COMPONENT_TYPE,
                                      SubscriberType.CONSUMER.toString ());

        String target = message.getMessageProperties ().get (
                                                             RoutingProperty.TARGET_DESTINATION);
        final Queue targetQueue = getTargetQueue (
                                                  target);

        forwardToDestination (
                              jmsMessage,
                              targetQueue,
                              producer,
                              ttl);
    }

    /**
     * Sends to every listener whose routing criteria score above zero. The same JMS message object
     * is restamped with each listener's target before each send, so after the loop its targeting
     * properties describe the last listener; listener sends never count toward the delivery limit
     * and are never tracked.
     */
    private void deliverToListeners (
                                     MessageBusMessage message,
                                     javax.jms.Message jmsMessage,
                                     MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TRANSIENT) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert producer != null;

        for (MessageBusComponentDescriptor listener : getEligibleListeners (
                                                                            message))
        {
            logDebug (
                      LogMessages.PENDING_POST_LISTENER,
                      listener.getComponentId (),
                      listener.getMessageBusURL ());
            forwardToMessageBus (
                                 jmsMessage,
                                 listener,
                                 SubscriberType.LISTENER,
                                 producer);
        }
    }

    /**
     * Sends to the best-ranked consumer, if one qualifies, and for non-transient messages starts
     * redelivery tracking with the full TTL until consumed() or failed() settles it; returns false
     * when no consumer qualifies so the caller can park or drop the message.
     */
    private boolean deliverToConsumer (
                                       MessageBusMessage message,
                                       javax.jms.Message jmsMessage,
                                       MessageProducer producer)
        throws JMSException
    {
        assert message != null;
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TRANSIENT) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert producer != null;

        boolean isTransient = jmsMessage.getBooleanProperty (
                                                             JMS_PROPERTY_MESSAGE_TRANSIENT);
        long ttl = jmsMessage.getLongProperty (
                                               JMS_PROPERTY_MESSAGE_TTL);
        MessageBusComponentDescriptor consumer = getBestConsumer (
                                                                  message);

        if (consumer != null)
        {
            logDebug (
                      LogMessages.PENDING_POST_CONSUMER,
                      consumer.getComponentId (),
                      consumer.getMessageBusURL ());
            forwardToMessageBus (
                                 jmsMessage,
                                 consumer,
                                 SubscriberType.CONSUMER,
                                 producer);

            if (!isTransient)
            {
                addUnconsumedMessage (
                                      new UnconsumedMessage (
                                                             message.getId (),
                                                             jmsMessage,
                                                             ttl));
            }

            return true;
        }

        return false;
    }

    /**
     * Stamps the target's component id, subscriber kind, bus id and bus URL onto the message, then
     * sends it to that bus's inbound queue with the remaining TTL. Only consumer deliveries raise
     * the delivery-attempt count, e.g. from 0 to 1 on the first send.
     */
    private void forwardToMessageBus (
                                      javax.jms.Message jmsMessage,
                                      MessageBusComponentDescriptor target,
                                      SubscriberType targetType,
                                      MessageProducer producer)
        throws JMSException
    {
        assert jmsMessage != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_DELIVERY_ATTEMPTS) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TIME_POSTED) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;
        assert target != null;
        assert targetType != null;
        assert producer != null;

        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_TARGETED_COMPONENT_NAME,
                                      target.getComponentId ());
        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_TARGETED_COMPONENT_TYPE,
                                      targetType.toString ());
        jmsMessage.setLongProperty (
                                    JMS_PROPERTY_TARGETED_MBUS_ID,
                                    target.getMessageBusId ());
        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_TARGETED_MBUS_URL,
                                      target.getMessageBusURL ());

        if (targetType == SubscriberType.CONSUMER)
        {
            jmsMessage.setIntProperty (
                                       JMS_PROPERTY_DELIVERY_ATTEMPTS,
                                       jmsMessage.getIntProperty (
                                                                  JMS_PROPERTY_DELIVERY_ATTEMPTS) + 1);
        }

        // Passing the remaining TTL lets the broker expire the copy once the application TTL has
        // run out.
        forwardToDestination (
                              jmsMessage,
                              getMbusQueue (
                                            target.getMessageBusId ()),
                              producer,
                              calcRemainingTTL (
                                                jmsMessage));
    }

    /**
     * Called reflectively by the component receive pool for each message on this bus's own inbound
     * queue; it relays the message to the queue of the component named in targeted_component,
     * keeping only the remaining TTL.
     */
    public void onLocalComponentMessage (
                                         MessageWrapper wrapper)
        throws JMSException
    {
        if (wrapper == null)
        {
            throw new FoundationNullArgumentException (
                                                       "wrapper");
        }

        ActiveMQTextMessage jmsMessage = (ActiveMQTextMessage) wrapper.getMessage ();
        AMQUtility.sanitize (
                             jmsMessage);
        logDebug (
                  LogMessages.INBOUND_MESSAGE_BEGIN,
                  jmsMessage.getJMSMessageID ());
        logDebug (
                  LogMessages.INBOUND_MESSAGE_JMS_CONTENTS,
                  jmsMessage);
        logDebug (
                  LogMessages.INBOUND_MESSAGE_CONTENTS,
                  jmsMessage.getText ());

        long messageId = jmsMessage.getLongProperty (
                                                     JMS_PROPERTY_MESSAGE_ID);
        String messageClass = jmsMessage.getStringProperty (
                                                            JMS_PROPERTY_MESSAGE_CLASS);
        String targetedComponent = jmsMessage.getStringProperty (
                                                                 JMS_PROPERTY_TARGETED_COMPONENT_NAME);
        MessageBusMessage message = (MessageBusMessage) unwrapMessage (
                                                                       jmsMessage);

        // A component message group replaces the JMSXGroupID set at posting, so ordering on the
        // component queue follows the component's grouping; properties are made writable only when
        // this replacement is needed.
        if (message.getComponentMessageGroup () != null)
        {
            AMQUtility.enablePropertyUpdate (
                                             jmsMessage);
            jmsMessage.setStringProperty (
                                          JMS_PROPERTY_MESSAGE_GROUP,
                                          message.getComponentMessageGroup ());
        }

        logDebug (
                  LogMessages.INBOUND_MESSAGE_COMPONENT,
                  targetedComponent,
                  Long.valueOf (
                                messageId),
                  messageClass);
        forwardToLocalComponent (
                                 jmsMessage,
                                 wrapper.getProducer ());
        logDebug (
                  LogMessages.INBOUND_MESSAGE_SUCCESS);
    }

    private void forwardToLocalComponent (
                                          javax.jms.Message jmsMessage,
                                          MessageProducer producer)
        throws JMSException
    {
        assert jmsMessage != null;
        assert producer != null;
        assert jmsMessage.getStringProperty (
                                             JMS_PROPERTY_TARGETED_COMPONENT_NAME) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TIME_POSTED) != null;
        assert jmsMessage.getObjectProperty (
                                             JMS_PROPERTY_MESSAGE_TTL) != null;

        forwardToDestination (
                              jmsMessage,
                              getComponentQueue (
                                                 jmsMessage.getStringProperty (
                                                                               JMS_PROPERTY_TARGETED_COMPONENT_NAME)),
                              producer,
                              calcRemainingTTL (
                                                jmsMessage));
    }

    /**
     * Resends with the message's own delivery mode and priority; ttl must not be negative, and
     * under JMS a ttl of 0 means the copy never expires.
     */
    private void forwardToDestination (
                                       javax.jms.Message jmsMessage,
                                       Destination destination,
                                       MessageProducer producer,
                                       long ttl)
        throws JMSException
    {
        assert jmsMessage != null;
        assert destination != null;
        assert producer != null;
        assert ttl >= 0;

        producer.send (
                       destination,
                       jmsMessage,
                       jmsMessage.getJMSDeliveryMode (),
                       jmsMessage.getJMSPriority (),
                       ttl);
    }

    /**
     * Takes the head of the ranked list and accepts it only if its routing criteria score above
     * zero with the comparator's routing helper; otherwise returns null, which sends the message
     * down the no-consumer path. A second comparator is built here with the same inputs used for
     * ranking.
     */
    private MessageBusComponentDescriptor getBestConsumer (
                                                           MessageBusMessage message)
    {
        assert message != null;

        List<MessageBusComponentDescriptor> rankedConsumers = rankConsumers (
                                                                             message);

        MessageBusComponentDescriptor candidate;

        if (rankedConsumers != null &&
            !rankedConsumers.isEmpty ())
        {
            candidate = rankedConsumers.get (
                                            0);

            if (message.scoreSubscriber (
                                         candidate.getRoutingCriteria (),
                                         getConsumerComparator (
                                                                message,
                                                                rankedConsumers.size ()).getRoutingHelper ()) > 0)
            {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Looks listeners up by the message's exact class, so listeners registered for a superclass
     * are not matched; an unknown class gives an empty list.
     */
    private List<MessageBusComponentDescriptor> getEligibleListeners (
                                                                      MessageBusMessage message)
    {
        assert message != null;

        List<MessageBusComponentDescriptor> result = new ArrayList<MessageBusComponentDescriptor> ();
        Set<MessageBusComponentDescriptor> listeners = getListeners ().get (
                                                                            message.getClass ());

        if (listeners != null)
        {
            for (MessageBusComponentDescriptor listener : listeners)
            {
                if (message.scoreSubscriber (
                                             listener.getRoutingCriteria ()) > 0)
                {
                    result.add (
                                listener);
                }
            }
        }

        return result;
    }

    /**
     * Serializes the control message, stamps its class, post time, and this bus's id and URL,
     * marks it persistent and queues it for the control dispatch pool, returning without waiting
     * for the send. A message refused by isSendAllowed is dropped without notice.
     */
    private void sendControlMessage (
                                     RemoteMessageBusMessage message)
    {
        if (message == null)
        {
            throw new FoundationNullArgumentException (
                                                       "message");
        }

        try
        {
            if (isSendAllowed (
                               message))
            {
                javax.jms.Message jmsMessage = wrapMessage (
                                                            message);
                jmsMessage.setStringProperty (
                                              JMS_PROPERTY_MESSAGE_CLASS,
                                              message.getClass ().getSimpleName ());
                jmsMessage.setLongProperty (
                                            JMS_PROPERTY_MESSAGE_TIME_POSTED,
                                            System.currentTimeMillis ());
                jmsMessage.setLongProperty (
                                            JMS_PROPERTY_SOURCE_MBUS_ID,
                                            getMessageBusId ());
                jmsMessage.setStringProperty (
                                              JMS_PROPERTY_SOURCE_MBUS_URL,
                                              getURL ());
                jmsMessage.setJMSDeliveryMode (
                                               DeliveryMode.PERSISTENT);
                getControlMessageDispatchQueue ().add (
                                                       jmsMessage);
            }
        }
        catch (JMSException ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Everything is installed before the broker starts: broker name, in-VM URL, inbound TCP
     * connector, wrapped discovery agent, network connector, plugins and authentication. The
     * broker is started at the end and the inbound connector field is filled in afterwards.
     */
    private void startJmsBroker ()
        throws Exception
    {
        getLocalJmsBrokerService ().setBrokerName (
                                                   getBrokerName (
                                                                  getMessageBusId ()));
        getLocalJmsConnectionFactory ().setBrokerURL (
                                                      "vm://" + getLocalJmsBrokerService ().getBrokerName ());

        // Utilized for tracking inbound bridge connections
        final TransportConnector unwrappedInboundBridgeConnector = getLocalJmsBrokerService ().addConnector (
                                                                                                            getLocalJmsBrokerUrl ());

        // Remote URLs are registered and the agent wrapped before the network connector is added
        // to the broker.
        configureDiscoveryAgent ();

        getJmsNetworkConnector ().setBrokerURL (
                                                      getLocalJmsBrokerUrl ());
        getLocalJmsBrokerService ().addNetworkConnector (
                                                         getJmsNetworkConnector ());

        BrokerPlugin[] existingPlugins = getLocalJmsBrokerService ().getPlugins ();
        List<BrokerPlugin> newPlugins = new ArrayList<BrokerPlugin> ();

        // keep any plugins already configured on the broker
        if (existingPlugins != null)
        {
            newPlugins.addAll (
                               Arrays.asList (
                                              existingPlugins));
        }

        // Filter that reports bridge connections to networkListener and, when reflex connections
        // are on, asks for a bridge back to each peer that connects inbound.
        newPlugins.add (
                        new BrokerPlugin ()
                        {
                            @Override
                            public Broker installPlugin (
                                                         final Broker broker)
                                throws Exception
                            {
                                return new BrokerFilter (
                                                         broker)
                                {
                                    @Override
                                    public void addConnection (
                                                               ConnectionContext context,
                                                               ConnectionInfo info)
                                        throws Exception
                                    {
                                        try
                                        {
                                            super.addConnection (
                                                                 context,
                                                                 info);
                                        }
                                        catch (InvalidClientIDException e)
                                        {
                                            getLogger ().error (
                                                                logString (
                                                                           LogMessages.FATAL_JMS_ERROR,
                                                                           e),
                                                                e);
                                            // Fatal JMS errors terminate the process
                                            System.exit (
                                                         3);
                                        }

                                        // Non-null only for connections opened by another broker,
                                        // so plain client connections are ignored below.
                                        BrokerInfo peerInfo = getRemoteBrokerInfo (context.getConnection ());

                                        // Identity comparison against the connector instance
                                        // captured after the broker started; until then the field
                                        // is null, so no connection matches.
                                        if (context.getConnector () == getInboundBridgeConnector () &&
                                            peerInfo != null)
                                        {
                                            NetworkListener listener = getNetworkListener ();

                                            if (listener != null)
                                            {
                                                listener.inboundConnectionOpened (
                                                                                  getMessageBusId (),
                                                                                  extractMessageBusId (
                                                                                                       peerInfo.getBrokerName ()),
                                                                                  peerInfo);
                                            }

                                            // The peer's broker URL is registered through the
                                            // wrapped discovery agent, whose listener applies
                                            // shouldConnect to any resulting service event, so a
                                            // bridge back starts only for URLs it accepts; an
                                            // IOException is rethrown unchecked from the filter.
                                            if (isReflexNetworkConnections ())
                                            {
                                                try
                                                {
                                                    getJmsNetworkConnector ().getDiscoveryAgent ().registerService (
                                                                                                                    peerInfo.getBrokerURL ());
                                                }
                                                catch (IOException e)
                                                {
                                                    throw ExceptionUtility.recastToRuntime (
                                                                                            e);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void removeConnection (
                                                                  ConnectionContext context,
                                                                  ConnectionInfo info,
                                                                  Throwable error)
                                        throws Exception
                                    {
                                        // The parent runs first, so the broker has already dropped
                                        // the connection when the listener hears of it.
                                        super.removeConnection (
                                                                context,
                                                                info,
                                                                error);

                                        BrokerInfo peerInfo = getRemoteBrokerInfo (context.getConnection ());

                                        if (context.getConnector () == getInboundBridgeConnector () &&
                                            peerInfo != null)
                                        {
                                            NetworkListener listener = getNetworkListener ();

                                            if (listener != null)
                                            {
                                                listener.inboundConnectionClosed (
                                                                                  getMessageBusId (),
                                                                                  extractMessageBusId (
                                                                                                       peerInfo.getBrokerName ()),
                                                                                  peerInfo);
                                            }
                                        }
                                    }

                                    @Override
                                    public void addBroker (
                                                           Connection connection,
                                                           BrokerInfo info)
                                    {
                                        // addBroker and removeBroker report peer brokers as
                                        // outbound connections opened or closed, with the peer id
                                        // parsed from its broker name; a name whose last hyphen is
                                        // not followed by digits makes extractMessageBusId throw
                                        // NumberFormatException here.
                                        super.addBroker (
                                                         connection,
                                                         info);

                                        NetworkListener listener = getNetworkListener ();

                                        if (listener != null)
                                        {
                                            listener.outboundConnectionOpened (
                                                                               getMessageBusId (),
                                                                               extractMessageBusId (
                                                                                                    info.getBrokerName ()),
                                                                               info);
                                        }
                                    }

                                    @Override
                                    public void removeBroker (
                                                              Connection connection,
                                                              BrokerInfo info)
                                    {
                                        super.removeBroker (
                                                            connection,
                                                            info);

                                        NetworkListener listener = getNetworkListener ();

                                        if (listener != null)
                                        {
                                            listener.outboundConnectionClosed (
                                                                               getMessageBusId (),
                                                                               extractMessageBusId (
                                                                                                    info.getBrokerName ()),
                                                                               info);
                                        }
                                    }
                                };
                            }
                        });

        if (isAuthenticating ())
        {
            // The password is masked in the debug line.
            logDebug (LogMessages.NODE_AUTHENTICATION_ENABLED, userName, "********");

            // Credentials go to the network connector and the in-VM factory as well, so bridges
            // and this bus's own pools can log in; the broker gets a single user in the admins
            // group.
            getJmsNetworkConnector ().setUserName (userName);
            getJmsNetworkConnector ().setPassword (password);

            getLocalJmsConnectionFactory ().setUserName (userName);
            getLocalJmsConnectionFactory ().setPassword (password);

            newPlugins.add (new SimpleAuthenticationPlugin (Arrays.asList (new AuthenticationUser (userName, password, "admins"))));

        }
        else
        {
            logDebug (LogMessages.NODE_AUTHENTICATION_DISABLED);
        }

        // Plugins already on the broker come first, then the connection filter, then
        // authentication when enabled.
        getLocalJmsBrokerService ().setPlugins (newPlugins.toArray (new BrokerPlugin[newPlugins.size ()]));

        getLocalJmsBrokerService ().start ();

        // The broker may keep a different object for the connector than the one addConnector
        // returned, and the filter compares connectors by identity, so the live instance is found
        // by name once the broker is running.
        for (TransportConnector connector : (List<TransportConnector>) getLocalJmsBrokerService ().getTransportConnectors ())
        {
            if (connector.getName ().equals (unwrappedInboundBridgeConnector.getName ()))
            {
                setInboundBridgeConnector (
                                           connector);
                break;
            }
        }
    }

    /**
     * Creates and starts five pools in order: control receive, control dispatch, pending-post
     * receive, pending-post dispatch and component receive. The receive pools call public methods
     * of this class looked up by name with getMethod, so renaming onControlMessage,
     * onPendingPostMessage or onLocalComponentMessage, or changing their parameter, makes start()
     * fail with NoSuchMethodException.
     */
    private void startInternalMessageProcessing ()
        throws Exception
    {
        // Maps the wrapper's runtime class to the handler method; each receive pool is given its
        // own map.
        Map<Class<?>, Method> methodMap = new HashMap<Class<?>, Method> ();
        methodMap.put (
                       MessageWrapperImpl.class,
                       getClass ().getMethod (
                                              "onControlMessage",
                                              new Class<?>[] { MessageWrapper.class }));

        // Equal initial and maximum sizes give a fixed-size pool, and Long.MAX_VALUE is passed in
        // the position where component pools pass their idle thread timeout.
        setControlMessageReceiveWorkerPool (
                                            JMSWorkerPoolFactory.getJMSReceiverPool (
                                                                                     getControlMessageReceiveThreadPoolSize (),
                                                                                     getControlMessageReceiveThreadPoolSize (),
                                                                                     Long.MAX_VALUE,
                                                                                     new NamedThreadFactory (
                                                                                                             CONTROL_MESSAGE_RECEIVE_WORKER_POOL_NAME),
                                                                                     getJmsWorkerRetryDelay (),
                                                                                     getJmsWorkerReceiveTimeout (),
                                                                                     getLocalJmsConnectionProvider (),
                                                                                     new SimpleMessageConsumerFactory (
                                                                                                                       new ActiveMQQueue (
                                                                                                                                          MessageFormat.format (
                                                                                                                                                               CONTROL_MESSAGE_QUEUE_NAME_TEMPLATE,
                                                                                                                                                               String.valueOf (
                                                                                                                                                                               getMessageBusId ()))),
                                                                                                                       null,
                                                                                                                       false),
                                                                                     this,
                                                                                     new PassThroughTransformer<MessageWrapper> (),
                                                                                     new StaticMethodMatcher (
                                                                                                              methodMap),
                                                                                     new SimpleMethodCaller (),
                                                                                     new JMSWrapTransformer (
                                                                                                             getXStream ())));
        getControlMessageReceiveWorkerPool ().start ();

        // Sends each message taken from controlMessageDispatchQueue to CONTROL_MESSAGE_TOPIC.
        setControlMessageDispatchWorkerPool (
                                             JMSWorkerPoolFactory.getJMSDispatcherPool (
                                                                                        getControlMessageDispatchThreadPoolSize (),
                                                                                        getControlMessageDispatchThreadPoolSize (),
                                                                                        Long.MAX_VALUE,
                                                                                        new NamedThreadFactory (
                                                                                                                CONTROL_MESSAGE_DISPATCH_WORKER_POOL_NAME),
                                                                                        getJmsWorkerRetryDelay (),
                                                                                        getJmsWorkerReceiveTimeout (),
                                                                                        getControlMessageDispatchQueue (),
                                                                                        getLocalJmsConnectionProvider (),
                                                                                        new SimpleMessageProducerFactory (
                                                                                                                          CONTROL_MESSAGE_TOPIC)));
        getControlMessageDispatchWorkerPool ().start ();

        methodMap = new HashMap<Class<?>, Method> ();
        methodMap.put (
                       MessageWrapperImpl.class,
                       getClass ().getMethod (
                                              "onPendingPostMessage",
                                              new Class<?>[] { MessageWrapper.class }));

        // Reads PENDING_POST_QUEUE without a selector and calls onPendingPostMessage; no result
        // transformer is passed here, unlike the control receive pool.
        setPendingPostReceiveWorkerPool (
                                         JMSWorkerPoolFactory.getJMSReceiverPool (
                                                                                  getPendingPostReceiveThreadPoolSize (),
                                                                                  getPendingPostReceiveThreadPoolSize (),
                                                                                  Long.MAX_VALUE,
                                                                                  new NamedThreadFactory (
                                                                                                          PENDING_POST_RECEIVE_WORKER_POOL_NAME),
                                                                                  getJmsWorkerRetryDelay (),
                                                                                  getJmsWorkerReceiveTimeout (),
                                                                                  getLocalJmsConnectionProvider (),
                                                                                  new SimpleMessageConsumerFactory (
                                                                                                                    PENDING_POST_QUEUE,
                                                                                                                    null,
                                                                                                                    false),
                                                                                  this,
                                                                                  new PassThroughTransformer<MessageWrapper> (),
                                                                                  new StaticMethodMatcher (
                                                                                                           methodMap),
                                                                                  new SimpleMethodCaller (),
                                                                                  null));
        getPendingPostReceiveWorkerPool ().start ();

        // Moves each posted message from the in-memory pendingPostDispatchQueue onto
        // PENDING_POST_QUEUE.
        setPendingPostDispatchWorkerPool (
                                          JMSWorkerPoolFactory.getJMSDispatcherPool (
                                                                                     getPendingPostDispatchThreadPoolSize (),
                                                                                     getPendingPostDispatchThreadPoolSize (),
                                                                                     Long.MAX_VALUE,
                                                                                     new NamedThreadFactory (
                                                                                                             PENDING_POST_DISPATCH_WORKER_POOL_NAME),
                                                                                     getJmsWorkerRetryDelay (),
                                                                                     getJmsWorkerReceiveTimeout (),
                                                                                     getPendingPostDispatchQueue (),
                                                                                     getLocalJmsConnectionProvider (),
                                                                                     new SimpleMessageProducerFactory (
                                                                                                                       PENDING_POST_QUEUE)));
        getPendingPostDispatchWorkerPool ().start ();

        methodMap = new HashMap<Class<?>, Method> ();
        methodMap.put (
                       MessageWrapperImpl.class,
                       getClass ().getMethod (
                                              "onLocalComponentMessage",
                                              new Class<?>[] { MessageWrapper.class }));

        // Reads this bus's own shared.inbound.mbus.<id> queue, where forwardToMessageBus on any
        // bus sends deliveries meant for components here.
        setComponentMessageReceiveWorkerPool (
                                              JMSWorkerPoolFactory.getJMSReceiverPool (
                                                                                       getComponentMessageReceiveThreadPoolSize (),
                                                                                       getComponentMessageReceiveThreadPoolSize (),
                                                                                       Long.MAX_VALUE,
                                                                                       new NamedThreadFactory (
                                                                                                               COMPONENT_MESSAGE_RECEIVE_WORKER_POOL_NAME),
                                                                                       getJmsWorkerRetryDelay (),
                                                                                       getJmsWorkerReceiveTimeout (),
                                                                                       getLocalJmsConnectionProvider (),
                                                                                       new SimpleMessageConsumerFactory (
                                                                                                                         new ActiveMQQueue (
                                                                                                                                            MessageFormat.format (
                                                                                                                                                                 MBUS_QUEUE_NAME_TEMPLATE,
                                                                                                                                                                 String.valueOf (
                                                                                                                                                                                 getMessageBusId ()))),
                                                                                                                         null,
                                                                                                                         false),
                                                                                       this,
                                                                                       new PassThroughTransformer<MessageWrapper> (),
                                                                                       new StaticMethodMatcher (
                                                                                                                methodMap),
                                                                                       new SimpleMethodCaller (),
                                                                                       null));
        getComponentMessageReceiveWorkerPool ().start ();
    }

    /**
     * Schedules three repeating tasks on the shared timer, each running first at once;
     * Timer.schedule uses fixed-delay timing, and all three share the timer's single thread, so a
     * slow run delays the others.
     */
    private void startInternalEvents ()
    {
        ProtectedTimerTask broadCast = new ProtectedTimerTask (
                                                               "onBroadcastSubscribersEvent",
                                                               () ->
                                                               {
                                                                   onBroadcastSubscribersEvent ();
                                                                   return null;
                                                               },
                                                               getLogger ());

        ProtectedTimerTask expireSubscribers = new ProtectedTimerTask (
                                                                       "onExpireSubscribersEvent",
                                                                       () ->
                                                                       {
                                                                           onExpireSubscribersEvent ();
                                                                           return null;
                                                                       },
                                                                       getLogger ());

        ProtectedTimerTask expireUnconsumed = new ProtectedTimerTask (
                                                                      "onExpireUnconsumedMessagesEvent",
                                                                      () ->
                                                                      {
                                                                          onExpireUnconsumedMessagesEvent ();
                                                                          return null;
                                                                      },
                                                                      getLogger ());

        getInternalEventTimer ().schedule (
                                           broadCast,
                                           0,
                                           getBroadcastSubscribersPeriod ());
        getInternalEventTimer ().schedule (
                                           expireSubscribers,
                                           0,
                                           getExpireSubscribersPeriod ());
        getInternalEventTimer ().schedule (
                                           expireUnconsumed,
                                           0,
                                           getExpireUnconsumedMessagesPeriod ());
    }

    /**
     * Gathers every local consumer of every type into one RemoteConsumeMessage and every local
     * listener into one RemoteListenMessage, sending each only when it has at least one element;
     * peers refresh their stored timestamps from these, which keeps this bus's subscribers from
     * expiring there.
     */
    private void onBroadcastSubscribersEvent ()
    {
        logDebug (
                  LogMessages.BROADCAST_SUBSCRIBERS_BEGIN);

        RemoteConsumeMessage remoteConsumeMessage = null;

        for (Class<? extends MessageBusMessage> type : getConsumers ().keySet ())
        {
            String typeName = type.getSimpleName ();

            for (MessageBusComponentDescriptor consumer : getConsumers ().get (
                                                                               type))
            {
                // Remote entries are not rebroadcast, so each bus advertises only its own
                // subscribers.
                if (consumer.isLocalTo (
                                        getURL ()))
                {
                    logDebug (
                              LogMessages.BROADCAST_SUBSCRIBERS_CONSUMER,
                              consumer,
                              typeName);
                    if (remoteConsumeMessage == null)
                    {
                        remoteConsumeMessage = new RemoteConsumeMessage (
                                                                         consumer,
                                                                         type);
                    }
                    else
                    {
                        remoteConsumeMessage.addElement (
                                                         consumer,
                                                         type);
                    }
                }
            }
        }

        if (remoteConsumeMessage != null)
        {
            sendControlMessage (
                                remoteConsumeMessage);
        }

        RemoteListenMessage remoteListenMessage = null;

        for (Class<? extends MessageBusMessage> type : getListeners ().keySet ())
        {
            String typeName = type.getSimpleName ();

            for (MessageBusComponentDescriptor listener : getListeners ().get (
                                                                               type))
            {
                if (listener.isLocalTo (
                                        getURL ()))
                {
                    logDebug (
                              LogMessages.BROADCAST_SUBSCRIBERS_LISTENER,
                              listener,
                              typeName);

                    if (remoteListenMessage == null)
                    {
                        remoteListenMessage = new RemoteListenMessage (
                                                                       listener,
                                                                       type);
                    }
                    else
                    {
                        remoteListenMessage.addElement (
                                                        listener,
                                                        type);
                    }
                }
            }
        }

        if (remoteListenMessage != null)
        {
            sendControlMessage (
                                remoteListenMessage);
        }

        logDebug (
                  LogMessages.BROADCAST_SUBSCRIBERS_SUCCESS);
    }

    /**
     * Drops remote subscribers whose timestamp is older than subscriberTimeout, e.g. with a
     * timeout of 60000 one last refreshed 70000 ms ago; a zero timestamp or a local subscriber
     * never expires here. Expired consumers are unsubscribed with redelivery, so their tracked
     * messages go back to pending post.
     */
    private void onExpireSubscribersEvent ()
    {
        logDebug (
                  LogMessages.EXPIRE_SUBSCRIBERS_BEGIN,
                  Long.valueOf (
                                getSubscriberTimeout () / 1000L),
                  Long.valueOf (
                                getExpireSubscribersPeriod () / 1000L));

        for (Map.Entry<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> consumerEntry : getConsumers ().entrySet ())
        {
            for (MessageBusComponentDescriptor consumer : consumerEntry.getValue ())
            {
                // The sets are concurrent, so unsubscribing entries while iterating over them is
                // allowed here.
                if (consumer.getTimestamp () > 0 &&
                    consumer.getTimestamp () < System.currentTimeMillis () - getSubscriberTimeout () &&
                    !consumer.isLocalTo (
                                         getURL ()))
                {
                    logWarn (
                             LogMessages.EXPIRE_SUBSCRIBERS_CONSUMER,
                             consumerEntry.getKey ().getSimpleName (),
                             getXStream ().toXML (
                                                  consumer));
                    unsubscribeConsumer (
                                         consumer,
                                         consumerEntry.getKey (),
                                         true);
                }
            }
        }

        for (Map.Entry<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> listenerEntry : getListeners ().entrySet ())
        {
            for (MessageBusComponentDescriptor listener : listenerEntry.getValue ())
            {
                if (listener.getTimestamp () > 0 &&
                    listener.getTimestamp () < System.currentTimeMillis () - getSubscriberTimeout () &&
                    !listener.isLocalTo (
                                         getURL ()))
                {
                    logWarn (
                             LogMessages.EXPIRE_SUBSCRIBERS_LISTENER,
                             listenerEntry.getKey ().getSimpleName (),
                             getXStream ().toXML (
                                                  listener));
                    unsubscribeListener (
                                         listener,
                                         listenerEntry.getKey ());
                }
            }
        }

        logDebug (
                  LogMessages.EXPIRE_SUBSCRIBERS_SUCCESS);
    }

    /**
     * Reposts each tracked delivery whose TTL passed without consumed() or failed(); poll returns
     * only due entries, so the loop ends at the first head not yet due. Reposts go to
     * PENDING_POST_QUEUE with JMS ttl 0, never expiring at broker level, while their application
     * TTL and delivery count still apply when routed again.
     */
    private void onExpireUnconsumedMessagesEvent ()
        throws Exception
    {
        logDebug (
                  LogMessages.EXPIRE_UNCONSUMED_MESSAGES_BEGIN,
                  Long.valueOf (
                                getExpireUnconsumedMessagesPeriod () / 1000L));

        int expiredCount = 0;

        for (UnconsumedMessage unconsumedMessage = getUnconsumedMessageQueue ().poll (); unconsumedMessage != null; unconsumedMessage = getUnconsumedMessageQueue ().poll ())
        {
            // post_attempts on the resent message is already at least 1, so listeners are not
            // served again when it is routed.
            sendMessage (
                         unconsumedMessage.jmsMessage,
                         PENDING_POST_QUEUE,
                         0,
                         getLocalJmsBrokerService ());
            removeUnconsumedMessage (
                                     unconsumedMessage.messageBusMessageId);
            expiredCount++;
        }

        if (expiredCount > 0)
        {
            logDebug (
                      LogMessages.EXPIRE_UNCONSUMED_MESSAGES_COUNT,
                      Integer.valueOf (
                                       expiredCount));
        }

        logDebug (
                  LogMessages.EXPIRE_UNCONSUMED_MESSAGES_SUCCESS);
    }

    /**
     * Builds pools per subscription, taking sizes and selector from the subscription and falling
     * back to the component's values when they are null. Pools are keyed by subscription name
     * while their threads are named from the thread prefix, so subscriptions sharing a prefix
     * share thread names. Nothing is started here.
     */
    private Map<String, WorkerPool> createComponentWorkerPools (
                                                                MessageBusComponent component)
        throws Exception
    {
        assert component != null;

        Map<String, WorkerPool> workerPools = new HashMap<String, WorkerPool> ();

        List<SubscriptionDescriptor> subs = component.getSubscriptions ();
        for (SubscriptionDescriptor sub : subs)
        {
            String name = sub.getName ();
            String threadPrefix = sub.getThreadPrefix ();
            Integer initialThreadSize = sub.getInitialThreadSize ();
            if (initialThreadSize == null)
            {
                initialThreadSize = component.getMessageProcessingThreadPoolSize ();
            }
            Integer maxThreadSize = sub.getMaxThreadSize ();
            if (maxThreadSize == null)
            {
                maxThreadSize = component.getMessageProcessingMaxThreadPoolSize ();
            }
            String destination = sub.getDestination ();
            String selector = sub.getSelector ();
            if (selector == null)
            {
                selector = component.getSelector ();
            }

            SubscriptionDescriptor.SubscriptionType type = sub.getType ();

            logDebug (
                      LogMessages.CREATE_WORKER_POOLS,
                      name,
                      threadPrefix,
                      initialThreadSize,
                      maxThreadSize,
                      destination,
                      selector,
                      type);

            // Aggregate subscriptions get two pools joined by a SynchronousQueue: a single-thread
            // aggregator reads the destination, and each hand-off completes only when a processing
            // thread takes it.
            if (type == SubscriptionDescriptor.SubscriptionType.AGGREGATE)
            {
                BlockingQueue<MessageWrapper> queue = new SynchronousQueue<MessageWrapper> ();

                WorkerPool aggregateWorkerPool = JMSWorkerPoolFactory.getJMSAggregatePool (
                                                                                           1,
                                                                                           1,
                                                                                           component.getMessageProcessingIdleThreadTimeout (),
                                                                                           new NamedThreadFactory (
                                                                                                                   MessageFormat.format (
                                                                                                                                         COMPONENT_MESSAGE_AGGREGATOR_WORKER_POOL_NAME_TEMPLATE,
                                                                                                                                         threadPrefix)),
                                                                                           getJmsWorkerRetryDelay (),
                                                                                           getJmsWorkerReceiveTimeout (),
                                                                                           getLocalJmsConnectionProvider (),
                                                                                           new AggregateMessageConsumerFactory (
                                                                                                                                new NotificationDispatchStrategy (),
                                                                                                                                new ActiveMQQueue (
                                                                                                                                                   destination),
                                                                                                                                selector,
                                                                                                                                false),
                                                                                           queue);
                workerPools.put (
                                 MessageFormat.format (
                                                       COMPONENT_MESSAGE_AGGREGATOR_WORKER_POOL_NAME_TEMPLATE,
                                                       name),
                                 aggregateWorkerPool);

                WorkerPool blockingWorkerPool = JMSWorkerPoolFactory.getJMSBlockingReceiverPool (
                                                                                                 initialThreadSize.intValue (),
                                                                                                 maxThreadSize.intValue (),
                                                                                                 component.getMessageProcessingIdleThreadTimeout (),
                                                                                                 new NamedThreadFactory (
                                                                                                                         MessageFormat.format (
                                                                                                                                               COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE,
                                                                                                                                               threadPrefix)),
                                                                                                 getJmsWorkerRetryDelay (),
                                                                                                 getJmsWorkerReceiveTimeout (),
                                                                                                 queue,
                                                                                                 component,
                                                                                                 new JMSUnwrapTransformer (
                                                                                                                           getXStream ()),
                                                                                                 new DynamicMethodMatcher (
                                                                                                                           new String[] { "equals",
                                                                                                                                         "getInvocationHandler" }),
                                                                                                 getComponentMethodCaller (),
                                                                                                 new JMSWrapTransformer (
                                                                                                                         getXStream ())

                );
                workerPools.put (
                                 MessageFormat.format (
                                                       COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE,
                                                       name),
                                 blockingWorkerPool);

            }
            else
            {

                // Other subscriptions get one receiver pool that reads the destination with the
                // selector and calls the component directly.
                WorkerPool receiverWorkerPool = JMSWorkerPoolFactory.getJMSReceiverPool (
                                                                                         initialThreadSize.intValue (),
                                                                                         maxThreadSize.intValue (),
                                                                                         component.getMessageProcessingIdleThreadTimeout (),
                                                                                         new NamedThreadFactory (
                                                                                                                 MessageFormat.format (
                                                                                                                                       COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE,
                                                                                                                                       threadPrefix)),
                                                                                         getJmsWorkerRetryDelay (),
                                                                                         getJmsWorkerReceiveTimeout (),
                                                                                         getLocalJmsConnectionProvider (),
                                                                                         new SimpleMessageConsumerFactory (
                                                                                                                           new ActiveMQQueue (
                                                                                                                                              destination),
                                                                                                                           selector,
                                                                                                                           false),
                                                                                         component,
                                                                                         new JMSUnwrapTransformer (
                                                                                                                   getXStream ()),
                                                                                         new DynamicMethodMatcher (
                                                                                                                   new String[] { "equals",
                                                                                                                                 "getInvocationHandler" }),
                                                                                         getComponentMethodCaller (),
                                                                                         new JMSWrapTransformer (
                                                                                                                 getXStream ())

                );
                workerPools.put (
                                 MessageFormat.format (
                                                       COMPONENT_MESSAGE_PROCESSING_WORKER_POOL_NAME_TEMPLATE,
                                                       name),
                                 receiverWorkerPool);
            }

        }

        return workerPools;
    }

    /**
     * Serializes the object to XML as the body of a new ActiveMQ text message; callers set every
     * property themselves.
     */
    private TextMessage wrapMessage (
                                     Object message)
    {
        assert message != null;

        try
        {
            TextMessage jmsMessage = new ActiveMQTextMessage ();
            jmsMessage.setText (
                                getXStream ().toXML (
                                                     message));
            return jmsMessage;
        }
        catch (JMSException ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Rebuilds the object from the XML body; the resulting type depends on the XML, so callers
     * cast to what they expect and a different type throws ClassCastException.
     */
    private Object unwrapMessage (
                                  TextMessage jmsMessage)
    {
        assert jmsMessage != null;

        try
        {
            return getXStream ().fromXML (
                                           jmsMessage.getText ());
        }
        catch (JMSException ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Returns the cached inbound queue for a bus, creating it on first use, e.g. id 12 gives
     * shared.inbound.mbus.12; String.valueOf keeps MessageFormat from formatting the id as a
     * grouped number such as 1,234.
     */
    private Queue getMbusQueue (
                                long mbusId)
    {
        assert mbusId > 0;

        Queue queue = getMbusQueueMap ().get (
                                              Long.valueOf (
                                                            mbusId));

        if (queue == null)
        {
            queue = new ActiveMQQueue (
                                       MessageFormat.format (
                                                             MBUS_QUEUE_NAME_TEMPLATE,
                                                             String.valueOf (
                                                                             mbusId)));
            getMbusQueueMap ().put (
                                    Long.valueOf (
                                                  mbusId),
                                    queue);
        }

        return queue;
    }

    /**
     * Returns the cached queue for a component, creating it on first use, e.g. billing gives
     * inbound.billing.
     */
    private Queue getComponentQueue (
                                     String componentName)
    {
        assert componentName != null;

        Queue queue = getComponentQueueMap ().get (
                                                   componentName);

        if (queue == null)
        {
            queue = new ActiveMQQueue (
                                       MessageFormat.format (
                                                             COMPONENT_QUEUE_NAME_TEMPLATE,
                                                             componentName));
            getComponentQueueMap ().put (
                                         componentName,
                                         queue);
        }

        return queue;
    }

    /**
     * The target name is used verbatim as the queue name.
     */
    private Queue getTargetQueue (
                                  String targetName)
    {
        assert targetName != null;

        Queue queue = getTargetQueueMap ().get (
                                                targetName);

        if (queue == null)
        {
            queue = new ActiveMQQueue (
                                       targetName);
            getTargetQueueMap ().put (
                                      targetName,
                                      queue);
        }

        return queue;
    }

    /**
     * Records the publisher and, only when it was not already recorded, tells the other buses by
     * control message; they answer in onRemotePublish with their local subscribers of that type.
     */
    @Override
    public void publish (
                         MessageBusComponent publisher,
                         Class<? extends MessageBusMessage> type)
    {
        MessageBusComponentDescriptor publisherDescriptor = createDescriptor (
                                                                              publisher);

        if (!publish (
                      publisherDescriptor,
                      type))
        {
            return;
        }

        sendControlMessage (
                            new RemotePublishMessage (
                                                      publisherDescriptor,
                                                      type));
    }

    /**
     * Removes the publisher locally only, without any control message; removal relies on the
     * freshly built descriptor being equal to the stored one.
     */
    @Override
    public void unpublish (
                           MessageBusComponent publisher,
                           Class<? extends MessageBusMessage> type)
    {
        Set<MessageBusComponentDescriptor> publishersForType = getPublishers ().get (
                                                                                     type);

        if (publishersForType != null)
        {
            publishersForType.remove (
                                      createDescriptor (
                                                        publisher));
        }
    }

    /**
     * Registers a local listener with routing criteria; the descriptor carries this bus's URL and
     * id.
     */
    @Override
    public void listen (
                        MessageBusComponent listener,
                        Class<? extends MessageBusMessage> type,
                        RoutingCriteria routingCriteria)
    {
        listen (
                createDescriptor (
                                  listener,
                                  routingCriteria),
                type);
    }

    @Override
    public void listen (
                        MessageBusComponent listener,
                        Class<? extends MessageBusMessage> type)
    {
        listen (
                createDescriptor (
                                  listener),
                type);
    }

    /**
     * Registers a local consumer without routing criteria; the descriptor carries this bus's URL
     * and id.
     */
    @Override
    public void consume (
                         MessageBusComponent consumer,
                         Class<? extends MessageBusMessage> type)
    {
        consume (
                 createDescriptor (
                                   consumer),
                 type);
    }

    @Override
    public void consume (
                         MessageBusComponent consumer,
                         Class<? extends MessageBusMessage> type,
                         RoutingCriteria routingCriteria)
    {
        consume (
                 createDescriptor (
                                   consumer,
                                   routingCriteria),
                 type);
    }

    /**
     * Removes the component both as consumer and as listener of the type, deletes its queued
     * deliveries, and tells the other buses; redeliver decides whether its tracked deliveries are
     * reposted here, while receiving buses always redeliver.
     */
    @Override
    public void unsubscribe (
                             MessageBusComponent subscriber,
                             Class<? extends MessageBusMessage> type,
                             boolean redeliver)
    {
        MessageBusComponentDescriptor subscriberDescriptor = createDescriptor (
                                                                               subscriber);
        unsubscribeConsumer (
                             subscriberDescriptor,
                             type,
                             redeliver);
        unsubscribeListener (
                             subscriberDescriptor,
                             type);
        sendControlMessage (
                            new RemoteUnsubscribeMessage (
                                                          subscriberDescriptor,
                                                          type));
    }

    /**
     * Sends at once when the message asks for immediate posting or no queue is bound under
     * LOCAL_MESSAGE_QUEUE; otherwise it only offers the message to that bound queue, and nothing
     * is sent by this call.
     */
    @Override
    public void post (
                      MessageBusMessage message)
    {
        if (message.isImmediatePost ())
        {
            postNow (
                     message);
            return;
        }

        if (!TransactionSynchronizationManager.hasResource (
                                                            LOCAL_MESSAGE_QUEUE))
        {
            postNow (
                     message);
            return;
        }

        @SuppressWarnings ("unchecked")
        java.util.Queue<MessageBusMessage> localMessageQueue = (java.util.Queue<MessageBusMessage>) TransactionSynchronizationManager.getResource (
                                                                                                                                                 LOCAL_MESSAGE_QUEUE);

        localMessageQueue.offer (
                                 message);
    }

    /**
     * Stamps this bus onto the poster descriptor and into the MESSAGE_BUS_URL routing property,
     * keeping any poster component id, then defers or sends. A transient message with a future
     * attempt time is neither persisted nor sent. getMessageProperties() must be non-null here.
     */
    private void postNow (
                          MessageBusMessage message)
    {
        if (message.getPoster () == null)
        {
            message.setPoster (
                               new MessageBusComponentDescriptor ());
        }

        message.getPoster ().setMessageBusId (
                                              getMessageBusId ());
        message.getPoster ().setMessageBusURL (
                                               getURL ());
        message.getMessageProperties ().put (
                                             RoutingProperty.MESSAGE_BUS_URL,
                                             getURL ());

        // Messages scheduled for a later attempt are only persisted, not sent now
        Date now = new Date (
                             System.currentTimeMillis ());
        if (message.getAttemptTime () != null &&
            message.getAttemptTime ().after (
                                             now))
        {
            if (!message.isTransient ())
            {
                getPersistenceService ().persistMessage (
                                                         message,
                                                         false);
            }
        }
        else
        {
            if (!message.isTransient ())
            {
                // Persisted before queueing, so a stored copy exists before any consumer can
                // report the message consumed.
                getPersistenceService ().persistMessage (
                                                         message,
                                                         true);
            }
            try
            {
                sendToPendingPostQueue (
                                        message);
            }
            catch (JMSException ex)
            {
                throw new FoundationRuntimeException (
                                                      ex);
            }
        }
    }

    /**
     * Serializes the message and writes each routing property as a string property, joining
     * several values with |, e.g. [a, b] becomes a|b. It then stamps id, class, transience, post
     * time, TTL, poster, zeroed counters, delivery limit, persistence, priority and group, and
     * hands the result to the dispatch queue.
     */
    private void sendToPendingPostQueue (
                                         MessageBusMessage message)
        throws JMSException
    {
        assert message != null;

        javax.jms.Message jmsMessage = wrapMessage (
                                                    message);

        final RoutingCriteria routingCriteria = message.getMessageProperties ();

        final Set<Map.Entry<RoutingProperty, List<String>>> entrySet = routingCriteria.entrySet ();

        for (final Map.Entry<RoutingProperty, List<String>> entry : entrySet)
        {
            jmsMessage.setStringProperty (
                                          entry.getKey ().toString (),
                                          StringUtility.join (
                                                              entry.getValue (),
                                                              "|"));
        }

        jmsMessage.setLongProperty (
                                    JMS_PROPERTY_MESSAGE_ID,
                                    message.getId ());
        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_MESSAGE_CLASS,
                                      message.getClass ().getSimpleName ());
        jmsMessage.setBooleanProperty (
                                       JMS_PROPERTY_MESSAGE_TRANSIENT,
                                       message.isTransient ());
        jmsMessage.setLongProperty (
                                    JMS_PROPERTY_MESSAGE_TIME_POSTED,
                                    System.currentTimeMillis ());

        // A message's own TTL wins; otherwise the default for its transience applies.
        if (message.getTimeToLive () != null)
        {
            jmsMessage.setLongProperty (
                                        JMS_PROPERTY_MESSAGE_TTL,
                                        message.getTimeToLive ().longValue ());
        }
        else
        {
            jmsMessage.setLongProperty (
                                        JMS_PROPERTY_MESSAGE_TTL,
                                        message.isTransient () ? getDefaultTransientMessageTimeout () : getDefaultNontransientMessageTimeout ());
        }

        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_SOURCE_COMPONENT_NAME,
                                      message.getPoster ().getComponentId ());
        jmsMessage.setLongProperty (
                                    JMS_PROPERTY_SOURCE_MBUS_ID,
                                    message.getPoster ().getMessageBusId ());
        jmsMessage.setStringProperty (
                                      JMS_PROPERTY_SOURCE_MBUS_URL,
                                      message.getPoster ().getMessageBusURL ());
        // Both counters start at 0; onPendingPostMessage raises post_attempts and
        // forwardToMessageBus raises delivery_attempts for consumer sends.
        jmsMessage.setIntProperty (
                                   JMS_PROPERTY_POST_ATTEMPTS,
                                   0);
        jmsMessage.setIntProperty (
                                   JMS_PROPERTY_DELIVERY_ATTEMPTS,
                                   0);

        jmsMessage.setIntProperty (
                                   JMS_PROPERTY_DELIVERY_LIMIT,
                                   message.getConsumerDeliveryLimit ());
        jmsMessage.setJMSDeliveryMode (
                                       DeliveryMode.PERSISTENT);
        jmsMessage.setJMSPriority (
                                   message.getPriority ().getLevel ());

        if (message.getMessageGroup () != null)
        {
            jmsMessage.setStringProperty (
                                          JMS_PROPERTY_MESSAGE_GROUP,
                                          message.getMessageGroup ());
        }

        jmsMessage.setJMSExpiration (
                                     Long.MAX_VALUE);

        getPendingPostDispatchQueue ().add (
                                            jmsMessage);
    }

    /**
     * Settles a non-transient message. On the posting bus it removes or keeps the stored copy
     * according to the KEEP property and stops redelivery tracking, only warning when nothing was
     * tracked. On any other bus it sends a RemoteConsumedMessage so the posting bus can do the
     * same.
     */
    @Override
    public void consumed (
                          MessageBusMessage message)
    {
        if (message == null)
        {
            throw new FoundationNullArgumentException (
                                                       "message");
        }

        if (message.isTransient ())
        {
            logDebug (
                      LogMessages.CONSUMED_TRANSIENT_IGNORE,
                      message.getClass ().getSimpleName ());
            return;
        }

        logDebug (
                  LogMessages.CONSUMED_BEGIN,
                  Long.valueOf (
                                message.getId ()),
                  message.getClass ().getSimpleName ());

        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.CONSUMED_CONTENTS,
                      getXStream ().toXML (
                                           message));
        }

        if (message.getPoster ().isLocalTo (
                                            getURL ()))
        {
            logDebug (
                      LogMessages.CONSUMED_LOCAL);

            if (shouldRemoveMessage (
                                     message))
            {
                getPersistenceService ().depersistMessage (
                                                           message.getId ());
            }
            else
            {
                getPersistenceService ().tagMessageActivePending (
                                                                  message.getId ());
            }

            UnconsumedMessage unconsumedMessage = removeUnconsumedMessage (
                                                                           message.getId ());

            if (unconsumedMessage == null)
            {
                logWarn (
                         LogMessages.CONSUMED_UNCONSUMED_MISMATCH,
                         getXStream ().toXML (
                                              message));
            }
        }
        else
        {
            logDebug (
                      LogMessages.CONSUMED_REMOTE,
                      message.getPoster ().getMessageBusURL ());
            sendControlMessage (
                                new RemoteConsumedMessage (
                                                           message));
        }

        logDebug (
                  LogMessages.CONSUMED_SUCCESS);
    }

    /**
     * Same as the three-argument form with unlimitedRetry false.
     */
    @Override
    public void failed (
                        MessageBusMessage message,
                        long repostDelay)
    {
        failed (
                message,
                repostDelay,
                false);
    }

    /**
     * On the posting bus, stops tracking the delivery and sends the stored JMS message to
     * DELAYED_POST_QUEUE with repostDelay as its JMS time to live; unlimitedRetry first resets its
     * delivery count to 0, restarting the delivery limit. On other buses it sends a
     * RemoteFailureMessage, whose receiver calls the two-argument form, so unlimitedRetry is not
     * carried across.
     */
    @Override
    public void failed (
                        MessageBusMessage message,
                        long repostDelay,
                        boolean unlimitedRetry)
    {
        if (message == null)
        {
            throw new FoundationNullArgumentException (
                                                       "message");
        }

        if (repostDelay < 0)
        {
            throw new FoundationInvalidArgumentException (
                                                          "negative repostDelay");
        }

        if (message.isTransient ())
        {
            logDebug (
                      LogMessages.FAILED_TRANSIENT_IGNORE,
                      message.getClass ().getSimpleName ());
            return;
        }

        logDebug (
                  LogMessages.FAILED_BEGIN,
                  Long.valueOf (
                                message.getId ()),
                  message.getClass ().getSimpleName ());

        if (message.getPoster ().isLocalTo (
                                            getURL ()))
        {
            logDebug (
                      LogMessages.FAILED_LOCAL,
                      Long.valueOf (
                                    repostDelay / 1000L));

            UnconsumedMessage unconsumedMessage = removeUnconsumedMessage (
                                                                           message.getId ());

            if (unlimitedRetry && unconsumedMessage != null)
            {
                try
                {
                    // The stored message was received with property updates enabled in
                    // onPendingPostMessage, so its properties can be changed here.
                    unconsumedMessage.jmsMessage.setIntProperty (
                            JMS_PROPERTY_DELIVERY_ATTEMPTS,
                            0);
                }
                catch (JMSException e)
                {
                    logWarn (LogMessages.FAILED_TO_RESET_DELIVERY_ATTEMPTS, message.getId ());
                }

            }

            if (unconsumedMessage != null)
            {
                sendMessage (
                             unconsumedMessage.jmsMessage,
                             DELAYED_POST_QUEUE,
                             repostDelay,
                             getLocalJmsBrokerService ());
            }
            else
            {
                logWarn (
                         LogMessages.FAILED_UNCONSUMED_MISMATCH,
                         getXStream ().toXML (
                                              message));
            }
        }
        else
        {
            logDebug (
                      LogMessages.FAILED_REMOTE,
                      message.getPoster ().getMessageBusURL ());
            sendControlMessage (
                                new RemoteFailureMessage (
                                                          message,
                                                          repostDelay));
        }

        logDebug (
                  LogMessages.FAILED_SUCCESS);
    }

    /**
     * Answers a new publisher at once with one RemoteConsumeMessage or RemoteListenMessage per
     * local subscriber of that type, rather than waiting for the next broadcast.
     */
    private void onRemotePublish (
                                  RemotePublishMessage remotePublishMessage)
    {
        Class<? extends MessageBusMessage> type = remotePublishMessage.getType ();
        Set<MessageBusComponentDescriptor> consumersForType = getConsumers ().get (
                                                                                   type);

        if (consumersForType != null)
        {
            for (MessageBusComponentDescriptor consumer : consumersForType)
            {
                if (consumer.isLocalTo (
                                        getURL ()))
                {
                    sendControlMessage (
                                        new RemoteConsumeMessage (
                                                                  consumer,
                                                                  type));
                }
            }
        }

        Set<MessageBusComponentDescriptor> listenersForType = getListeners ().get (
                                                                                   type);

        if (listenersForType != null)
        {
            for (MessageBusComponentDescriptor listener : listenersForType)
            {
                if (listener.isLocalTo (
                                        getURL ()))
                {
                    sendControlMessage (
                                        new RemoteListenMessage (
                                                                 listener,
                                                                 type));
                }
            }
        }
    }

    /**
     * Registers or refreshes each remote listener; as none of them is local, listen() sends
     * nothing back, so the exchange does not bounce between buses.
     */
    private void onRemoteListen (
                                 RemoteListenMessage remoteListenMessage)
    {
        for (RemoteBatchMessageBusMessageElement element : remoteListenMessage.getElements ())
        {
            listen (
                    element.getDescriptor (),
                    element.getType ());
        }
    }

    /**
     * Registers or refreshes each remote consumer; each successful add also moves parked messages
     * of that type back to pending post on this bus.
     */
    private void onRemoteConsume (
                                  RemoteConsumeMessage remoteConsumeMessage)
    {
        for (RemoteBatchMessageBusMessageElement element : remoteConsumeMessage.getElements ())
        {
            consume (
                     element.getDescriptor (),
                     element.getType ());
        }
    }

    /**
     * Remote unsubscribes always redeliver the subscriber's tracked messages.
     */
    private void onRemoteUnsubscribe (
                                      RemoteUnsubscribeMessage remoteUnsubscribeMessage)
    {
        MessageBusComponentDescriptor subscriber = remoteUnsubscribeMessage.getDescriptor ();
        Class<? extends MessageBusMessage> type = remoteUnsubscribeMessage.getType ();
        unsubscribeConsumer (
                             subscriber,
                             type,
                             true);
        unsubscribeListener (
                             subscriber,
                             type);
    }

    /**
     * Every bus receives the broadcast; only the bus to which the message's descriptor is local
     * goes on to settle it.
     */
    private void onRemoteConsumed (
                                   RemoteConsumedMessage remoteConsumedMessage)
    {
        if (!remoteConsumedMessage.getDescriptor ().isLocalTo (
                                                               getURL ()))
        {
            return;
        }

        consumed (
                  remoteConsumedMessage.getMessage ());
    }

    /**
     * Acts only on the bus to which the descriptor is local, and always with unlimitedRetry false.
     */
    private void onRemoteFailed (
                                 RemoteFailureMessage remoteFailureMessage)
    {
        if (!remoteFailureMessage.getDescriptor ().isLocalTo (
                                                              getURL ()))
        {
            return;
        }

        failed (
                remoteFailureMessage.getMessage (),
                remoteFailureMessage.getRepostDelay ());
    }

    /**
     * A message with an id already present replaces the earlier entry.
     */
    @Override
    public void addLocalMessage (
                                 MessageBusMessage message)
    {
        getMessagesInProcess ().put (
                                     Long.valueOf (
                                                   message.getId ()),
                                     message);
    }

    @Override
    public void removeLocalMessage (
                                    MessageBusMessage message)
    {
        getMessagesInProcess ().remove (
                                        Long.valueOf (
                                                      message.getId ()));
    }

    /**
     * Counts the entries in messagesInProcess.
     */
    @Override
    public int getLocalMessageSize ()
    {
        return getMessagesInProcess ().values ().size ();
    }

    @Override
    public long getMessageBusId ()
    {
        return this.messageBusId;
    }

    @Override
    public String getURL ()
    {
        return getLocalJmsBrokerUrl ();
    }

    /**
     * Counts every tracked delivery, whether already due or not.
     */
    @Override
    public long getNumUnconsumedMessages ()
    {
        return getUnconsumedMessageQueue ().size ();
    }

    /**
     * Consider the relationship between the local message bus and a remote
     * message bus. For the local message bus to be able to post a message to
     * the remote message bus, there needs to exist an "outbound" connection
     * which allows messages to flow from the local message bus to the remote
     * message bus. Likewise, a remote message bus posting to this bus requires
     * an "inbound" connection for messages to flow in to the local message bus.
     * Two-way communication exists when both the inbound and outbound
     * connections are in place.
     * 
     * @param remoteMbusId
     *            Id of the remote message bus.
     */ 
    @Override
    public boolean hasTwoWayCommunication (
                                           long remoteMbusId)
    {
        if (remoteMbusId <= 0)
        {
            throw new IllegalArgumentException (
                                                "non-positive remoteMbusId");
        }

        return hasInboundCommunication (
                                        remoteMbusId) && hasOutboundCommunication (
                                                                                   remoteMbusId);
    }

    /**
     * Check if there is an inbound connection from the provided remote message
     * bus id.
     * 
     * @param remoteMbusId
     *            the remote message bus id
     * @return true if there is a connection
     */ 
    @Override
    public boolean hasInboundCommunication (
                                            long remoteMbusId)
    {
        if (remoteMbusId <= 0)
        {
            throw new IllegalArgumentException (
                                                "non-positive remoteMbusId");
        }

        // e.g. id 42 is searched for as broker-mbus-42.
        String remoteBrokerName = getBrokerName (
                                                 remoteMbusId);
        Connection[] connections;

        try
        {
            connections = getLocalJmsBrokerService ().getBroker ().getClients ();
        }
        catch (Exception ex)
        {
            throw ExceptionUtility.recastToRuntime (
                                                    ex);
        }

        // Only connections from peer brokers through the inbound connector count; client
        // connections carry no broker info.
        for (Connection connection : connections)
        {
            BrokerInfo peerInfo = getRemoteBrokerInfo (connection);

            if (connection.getConnector () == getInboundBridgeConnector () &&
                peerInfo != null &&
                peerInfo.getBrokerName ().equals (
                                                  remoteBrokerName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if there is an outbound connection to the provided remote message
     * bus id.
     * 
     * @param remoteMbusId
     *            the remote message bus id
     * @return true if there is a connection
     */
    @Override
    public boolean hasOutboundCommunication (
                                             long remoteMbusId)
    {
        if (remoteMbusId <= 0)
        {
            throw new IllegalArgumentException (
                                                "non-positive remoteMbusId");
        }

        String remoteBrokerName = getBrokerName (
                                                 remoteMbusId);
        BrokerInfo[] peerInfos;

        try
        {
            peerInfos = getLocalJmsBrokerService ().getBroker ().getPeerBrokerInfos ();
        }
        catch (Exception ex)
        {
            throw ExceptionUtility.recastToRuntime (
                                                    ex);
        }

        // Peer broker infos known to the local broker are matched by broker name.
        for (BrokerInfo peerInfo : peerInfos)
        {
            if (peerInfo.getBrokerName ().equals (
                                                  remoteBrokerName))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void reconnectWithNode (
                                   String url,
                                   long remoteMbusId)
    {
        // The reconnect agent receives the URL and the broker name built from the remote id.
        reconnectAgent.reconnect (
                                  url,
                                  getBrokerName (
                                                 remoteMbusId));
    }
    
    public boolean isAuthenticating ()
    {
        return authenticating;
    }
    
    public void setAuthenticating (boolean authenticating)
    {
        this.authenticating = authenticating;
    }
    
    public String getUserName ()
    {
        return userName;
    }
    
    public void setUserName (String userName)
    {
        this.userName = userName;
    }
    
    public String getPassword ()
    {
        return password;
    }
    
    public void setPassword (String password)
    {
        this.password = password;
    }
    
    /**
     * Reads the failure count for the URL, normalized as in getBridgeFailureCounter, then resets
     * it to 0, so each call reports failures since the previous call; an unknown URL gets a new
     * counter and returns 0.
     */
    @Override
    public long getNetworkInterruptedTimes (final String url)
    {
        final AtomicLong counter = getBridgeFailureCounter (url);
        final long result = counter.get ();
        counter.set (0);
        return result;
    }
    
    private AtomicLong getBridgeFailureCounter (final String url)
    {
        String nUrl = url;
        
        final int index = url.indexOf (PROTOCOL_DELIMITER);
        if (index > 0)
        {
            nUrl = url.substring (index + PROTOCOL_DELIMITER.length ());
        }
        else if (url.startsWith ("/") || url.startsWith ("\\"))
        {
            nUrl = url.substring (1);
        }
        
        
        AtomicLong counter = bridgeFailureCounters.get (nUrl);
        
        while (counter == null)
        {
            bridgeFailureCounters.putIfAbsent (nUrl, new AtomicLong (0));
            counter = bridgeFailureCounters.get (nUrl);
        }
        
        return counter;
    }

    /**
     * Obtains the JMS brokerName of the broker associated with the provided mbusId.
     * 
     * @param mbusId MessageBus id.
     * @return The broker name.
     */
    private String getBrokerName (
                                  long mbusId)
    {
        // String.valueOf keeps MessageFormat from grouping digits, e.g. 1234 stays 1234 rather
        // than 1,234.
        return MessageFormat.format (
                                     BROKER_NAME_TEMPLATE,
                                     String.valueOf (
                                                     mbusId));
    }

    /**
     * Extracts the message bus id for the given brokerName of the format: broker-mbus-<MbusId>
     * 
     * @param brokerName Name of the broker.
     * 
     * @return The extracted message bus id. 
     */
    private long extractMessageBusId (
                                      String brokerName)
    {
        // e.g. broker-mbus-100 gives 100; a name without a hyphen is parsed whole, and any
        // non-digit text throws NumberFormatException.
        return Long.valueOf (
                             brokerName.substring (
                                                   brokerName.lastIndexOf (
                                                                           BROKER_NAME_ID_DELIMITER) + 1)).longValue ();
    }

    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> getConsumers ()
    {
        return this.consumers;
    }

    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> getListeners ()
    {
        return this.listeners;
    }

    private ConcurrentMap<Class<? extends MessageBusMessage>, Set<MessageBusComponentDescriptor>> getPublishers ()
    {
        return this.publishers;
    }

    private void setInboundBridgeConnector (
                                            Connector inboundBridgeConnector)
    {
        this.inboundBridgeConnector = inboundBridgeConnector;
    }

    private Connector getInboundBridgeConnector ()
    {
        return this.inboundBridgeConnector;
    }

    /**
     * Creates the type's concurrent set on first use, with putIfAbsent keeping the first set if
     * two threads race. Returns true only when the descriptor was not yet present, which decides
     * whether the public publish tells other buses.
     */
    private boolean publish (
                             MessageBusComponentDescriptor publisher,
                             Class<? extends MessageBusMessage> type)
    {
        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.SUBSCRIBE_PUBLISHER_BEGIN,
                      type.getSimpleName (),
                      getXStream ().toXML (
                                           publisher));
        }

        if (!getPublishers ().containsKey (
                                           type))
        {
            getPublishers ().putIfAbsent (
                                          type,
                                          Collections.newSetFromMap (new ConcurrentHashMap<MessageBusComponentDescriptor, Boolean> ()));
        }

        Set<MessageBusComponentDescriptor> publishersForType = getPublishers ().get (
                                                                                     type);

        if (publishersForType.add (
                                   publisher))
        {
            logDebug (
                      LogMessages.SUBSCRIBE_PUBLISHER_SUCCESS);
            return true;
        }

        logDebug (
                  LogMessages.SUBSCRIBE_PUBLISHER_IGNORE);
        return false;
    }

    /**
     * Stores the listener with a fresh timestamp; since the remove just before makes the add
     * succeed unless another thread adds an equal descriptor in between, nearly every call
     * re-announces a local listener to other buses, while remote ones are only stored.
     */
    private void listen (
                         MessageBusComponentDescriptor listener,
                         Class<? extends MessageBusMessage> type)
    {
        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.SUBSCRIBE_LISTENER_BEGIN,
                      type.getSimpleName (),
                      getXStream ().toXML (
                                           listener));
        }

        if (!getListeners ().containsKey (
                                          type))
        {
            getListeners ().putIfAbsent (
                                         type,
                                         Collections.newSetFromMap (new ConcurrentHashMap<MessageBusComponentDescriptor, Boolean> ()));
        }

        Set<MessageBusComponentDescriptor> listenersForType = getListeners ().get (
                                                                                   type);
        //Need to remove first for the timestamp to get updated
        listenersForType.remove (
                                 listener);

        listener.setTimestamp (
                               System.currentTimeMillis ());

        if (listenersForType.add (
                                  listener))
        {
            if (listener.isLocalTo (
                                    getURL ()))
            {
                sendControlMessage (
                                    new RemoteListenMessage (
                                                             listener,
                                                             type));
            }

            logDebug (
                      LogMessages.SUBSCRIBE_LISTENER_SUCCESS);
        }
        else
        {
            logDebug (
                      LogMessages.SUBSCRIBE_LISTENER_IGNORE);
        }
    }

    /**
     * Stores the consumer with a fresh timestamp and announces local consumers; each successful
     * add also moves parked NO_CONSUMER_QUEUE messages of this class back to PENDING_POST_QUEUE
     * with JMS ttl 0, so refreshes from periodic broadcasts retry parked messages too.
     */
    private void consume (
                          MessageBusComponentDescriptor consumer,
                          Class<? extends MessageBusMessage> type)
    {
        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.SUBSCRIBE_CONSUMER_BEGIN,
                      type.getSimpleName (),
                      getXStream ().toXML (
                                           consumer));
        }

        if (!getConsumers ().containsKey (
                                          type))
        {
            getConsumers ().putIfAbsent (
                                         type,
                                         Collections.newSetFromMap (new ConcurrentHashMap<MessageBusComponentDescriptor, Boolean> ()));
        }

        Set<MessageBusComponentDescriptor> consumersForType = getConsumers ().get (
                                                                                   type);

        //We need to remove first for the timestamp to get updated
        consumersForType.remove (consumer);

        consumer.setTimestamp (
                               System.currentTimeMillis ());

        if (consumersForType.add (
                                  consumer))
        {
            if (consumer.isLocalTo (
                                    getURL ()))
            {
                sendControlMessage (
                                    new RemoteConsumeMessage (
                                                              consumer,
                                                              type));
            }

            // Selects by simple class name, e.g. message_class = 'OrderPlaced'.
            long repostCount = moveMessagesWithTTL (
                                                    NO_CONSUMER_QUEUE,
                                                    JMS_PROPERTY_MESSAGE_CLASS + " = '" + type.getSimpleName () + "'",
                                                    PENDING_POST_QUEUE,
                                                    0,
                                                    getLocalJmsBrokerService ());
            if (repostCount > 0)
            {
                logDebug (
                          LogMessages.SUBSCRIBE_CONSUMER_REPOSTING,
                          Long.valueOf (
                                        repostCount));
            }

            logDebug (
                      LogMessages.SUBSCRIBE_CONSUMER_SUCCESS);
        }
        else
        {
            logDebug (
                      LogMessages.SUBSCRIBE_CONSUMER_IGNORE);
        }
    }

    /**
     * Shuffles before sorting; Collections.sort is stable, so consumers the comparator ranks equal
     * end up in random order and load spreads among them. Returns null when the exact class has no
     * consumer set.
     */
    private List<MessageBusComponentDescriptor> rankConsumers (
                                                               MessageBusMessage message)
    {
        Set<MessageBusComponentDescriptor> consumers = getConsumers ().get (
                                                                            message.getClass ());

        if (consumers == null)
        {
            return null;
        }

        List<MessageBusComponentDescriptor> sortedConsumers = new ArrayList<MessageBusComponentDescriptor> (
                                                                                                            consumers);
        Collections.shuffle (
                             sortedConsumers);
        Collections.sort (
                          sortedConsumers,
                          getConsumerComparator (
                                                message,
                                                sortedConsumers.size ()));
        return sortedConsumers;
    }

    /**
     * Removes the consumer, deletes its queued deliveries from its bus's inbound queue on this
     * broker, then finds its tracked deliveries and, when redeliver is true, reposts them to
     * PENDING_POST_QUEUE with JMS ttl 0 before untracking them. JMSException is rethrown as
     * FoundationRuntimeException.
     */
    private void unsubscribeConsumer (
                                      MessageBusComponentDescriptor component,
                                      Class<? extends MessageBusMessage> type,
                                      boolean redeliver)
    {
        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_CONSUMER_BEGIN,
                      type.getSimpleName (),
                      getXStream ().toXML (
                                           component));
        }

        Set<MessageBusComponentDescriptor> consumersForType = getConsumers ().get (
                                                                                   type);

        if (consumersForType == null ||
            !consumersForType.remove (
                                      component))
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_CONSUMER_UNKNOWN);
        }

        // Single quotes in the component id are doubled for the selector literal, e.g. o'k becomes
        // 'o''k'; String.valueOf turns a null id into the text null.
        long undeliveredCount = deleteMessages (
                                                getMbusQueue (
                                                              component.getMessageBusId ()),
                                                JMS_PROPERTY_TARGETED_COMPONENT_NAME + " = '" + String.valueOf (component.getComponentId ()).replace ("'", "''") + "'" +
                                                " AND " +
                                                JMS_PROPERTY_TARGETED_COMPONENT_TYPE + " = '" + SubscriberType.CONSUMER + "'" +
                                                " AND " +
                                                JMS_PROPERTY_MESSAGE_CLASS + " = '" + type.getSimpleName () + "'",
                                                getLocalJmsBrokerService ());
        if (undeliveredCount > 0)
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_CONSUMER_UNDELIVERED,
                      Long.valueOf (
                                    undeliveredCount));
        }

        int unconsumedCount = 0;

        // The map is concurrent, so removing entries while iterating its values is allowed.
        for (UnconsumedMessage unconsumedMessage : getUnconsumedMessageMap ().values ())
        {
            javax.jms.Message jmsMessage = unconsumedMessage.jmsMessage;

            try
            {
                String targetedComponentName = jmsMessage.getStringProperty (
                                                                             JMS_PROPERTY_TARGETED_COMPONENT_NAME);
                String targetedComponentType = jmsMessage.getStringProperty (
                                                                             JMS_PROPERTY_TARGETED_COMPONENT_TYPE);
                long targetedMbusId = jmsMessage.getLongProperty (
                                                                  JMS_PROPERTY_TARGETED_MBUS_ID);
                String messageClass = jmsMessage.getStringProperty (
                                                                    JMS_PROPERTY_MESSAGE_CLASS);

                boolean isEqualString = messageClass.equals (
                                                             type.getSimpleName ());

                // A tracked delivery matches on target bus id, component id, CONSUMER kind and
                // simple class name.
                if (targetedMbusId == component.getMessageBusId () &&
                    targetedComponentName.equals (
                                                  component.getComponentId ()) &&
                    targetedComponentType.equals (
                                                  SubscriberType.CONSUMER.name ()) &&
                    isEqualString)
                {
                    // Without redeliver the delivery is only untracked, so the expiry timer will
                    // not repost it.
                    if (redeliver)
                    {
                        sendMessage (
                                     jmsMessage,
                                     PENDING_POST_QUEUE,
                                     0,
                                     getLocalJmsBrokerService ());
                    }

                    removeUnconsumedMessage (
                                             unconsumedMessage.messageBusMessageId);
                    unconsumedCount++;
                }
            }
            catch (JMSException ex)
            {
                throw new FoundationRuntimeException (
                                                      ex);
            }
        }

        if (unconsumedCount > 0)
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_CONSUMER_UNCONSUMED,
                      Integer.valueOf (
                                       unconsumedCount));
        }

        logDebug (
                  LogMessages.UNSUBSCRIBE_CONSUMER_SUCCESS);
    }

    /**
     * Listeners have no redelivery tracking, so only their set entry and their queued deliveries
     * on the listener bus's inbound queue are removed.
     */
    private void unsubscribeListener (
                                      MessageBusComponentDescriptor component,
                                      Class<? extends MessageBusMessage> type)
    {
        if (isDebugLoggingEnabled ())
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_LISTENER_BEGIN,
                      type.getSimpleName (),
                      getXStream ().toXML (
                                           component));
        }

        Set<MessageBusComponentDescriptor> listenersForType = getListeners ().get (
                                                                                   type);

        if (listenersForType == null ||
            !listenersForType.remove (
                                      component))
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_LISTENER_UNKNOWN);
        }

        long undeliveredCount = deleteMessages (
                                                getMbusQueue (
                                                              component.getMessageBusId ()),
                                                JMS_PROPERTY_TARGETED_COMPONENT_NAME + " = '" + String.valueOf (component.getComponentId ()).replace ("'", "''") + "'" +
                                                " AND " +
                                                JMS_PROPERTY_TARGETED_COMPONENT_TYPE + " = '" + SubscriberType.LISTENER + "'" +
                                                " AND " +
                                                JMS_PROPERTY_MESSAGE_CLASS + " = '" + type.getSimpleName () + "'",
                                                getLocalJmsBrokerService ());

        if (undeliveredCount > 0)
        {
            logDebug (
                      LogMessages.UNSUBSCRIBE_LISTENER_UNDELIVERED,
                      Long.valueOf (
                                    undeliveredCount));
        }

        logDebug (
                  LogMessages.UNSUBSCRIBE_LISTENER_SUCCESS);
    }

    /**
     * Describes a local component without routing criteria.
     */
    private MessageBusComponentDescriptor createDescriptor (
                                                            MessageBusComponent client)
    {
        return createDescriptor (
                                 client,
                                 null);
    }

    /**
     * Describes a local component: this bus's URL and id plus the component id; routing criteria
     * are set only when given, leaving the descriptor's default otherwise.
     */
    private MessageBusComponentDescriptor createDescriptor (
                                                            MessageBusComponent client,
                                                            RoutingCriteria routingCriteria)
    {
        MessageBusComponentDescriptor clientDescriptor = new MessageBusComponentDescriptor ();

        if (routingCriteria != null)
        {
            clientDescriptor.setRoutingCriteria (
                                                 routingCriteria);
        }

        clientDescriptor.setMessageBusURL (
                                           getURL ());
        clientDescriptor.setComponentId (
                                         client.getComponentId ());
        clientDescriptor.setMessageBusId (
                                          getMessageBusId ());

        return clientDescriptor;
    }

    /**
     * Protected hook that allows everything here.
     */
    protected boolean isSendAllowed (
                                     MessageBusMessage message)
    {
        assert message != null;
        return true;
    }

    /**
     * Protected hook that allows everything here; sendControlMessage drops any control message for
     * which it returns false.
     */
    protected boolean isSendAllowed (
                                     RemoteMessageBusMessage message)
    {
        assert message != null;
        return true;
    }

    /**
     * Gets the broker info that a peer broker sent on the connection; ActiveMQ keeps it in a
     * protected field of TransportConnection without a getter.
     *
     * @return the peer's broker info, or null if the connection is not from a peer broker
     */
    private static BrokerInfo getRemoteBrokerInfo (
                                                   Connection connection)
    {
        if (!(connection instanceof TransportConnection))
        {
            return null;
        }

        try
        {
            // The field is looked up on every call; if TransportConnection's layout differs, the
            // reflective exception surfaces as a runtime exception at the first connection event.
            Field brokerInfo = TransportConnection.class.getDeclaredField (
                                                                           "brokerInfo");
            brokerInfo.setAccessible (
                                      true);
            return (BrokerInfo) brokerInfo.get (
                                                connection);
        }
        catch (ReflectiveOperationException ex)
        {
            throw ExceptionUtility.recastToRuntime (
                                                    ex);
        }
    }

    /**
     * Protected so a subclass can supply its own ranking; numberConsumers is the number of
     * candidates.
     */
    protected ConsumerComparator getConsumerComparator (
                                                        MessageBusMessage message,
                                                        int numberConsumers)
    {
        return new ConsumerComparator (
                                       message,
                                       numberConsumers);
    }

    /**
     * True unless the KEEP property holds Boolean.TRUE; an absent property means remove.
     */
    private boolean shouldRemoveMessage (
                                         MessageBusMessage message)
    {
        Boolean keep = (Boolean) message.getProperty (
                                                      Message.MsgProp.KEEP);
        return keep == null || !keep.booleanValue ();
    }

    private Map<Long, MessageBusMessage> getMessagesInProcess ()
    {
        return messagesInProcess;
    }

    /**
     * Like the other asserting getters, this checks only when assertions are enabled with -ea;
     * otherwise an unset value shows up later as a NullPointerException or a zero.
     */
    private BrokerService getLocalJmsBrokerService ()
    {
        assert localJmsBrokerService != null;
        return localJmsBrokerService;
    }

    private void setLocalJmsConnectionProvider (
                                                ConnectionProvider provider)
    {
        assert provider != null;
        this.localJmsConnectionProvider = provider;
    }

    private void setControlMessageReceiveWorkerPool (
                                                     WorkerPool workerPool)
    {
        assert workerPool != null;
        this.controlMessageReceiveWorkerPool = workerPool;
    }

    private void setControlMessageDispatchWorkerPool (
                                                      WorkerPool workerPool)
    {
        assert workerPool != null;
        this.controlMessageDispatchWorkerPool = workerPool;
    }

    private void setPendingPostReceiveWorkerPool (
                                                  WorkerPool workerPool)
    {
        assert workerPool != null;
        this.pendingPostReceiveWorkerPool = workerPool;
    }

    private void setPendingPostDispatchWorkerPool (
                                                   WorkerPool workerPool)
    {
        assert workerPool != null;
        this.pendingPostDispatchWorkerPool = workerPool;
    }

    private void setComponentMessageReceiveWorkerPool (
                                                       WorkerPool workerPool)
    {
        assert workerPool != null;
        this.componentMessageReceiveWorkerPool = workerPool;
    }

    private ConnectionProvider getLocalJmsConnectionProvider ()
    {
        assert localJmsConnectionProvider != null;
        return localJmsConnectionProvider;
    }

    private ActiveMQConnectionFactory getLocalJmsConnectionFactory ()
    {
        assert localJmsConnectionFactory != null;
        return localJmsConnectionFactory;
    }

    protected DiscoveryNetworkConnector getJmsNetworkConnector ()
    {
        assert jmsNetworkConnector != null;
        return this.jmsNetworkConnector;
    }

    private long getJmsWorkerRetryDelay ()
    {
        assert jmsWorkerRetryDelay > 0;
        return jmsWorkerRetryDelay;
    }

    private long getJmsWorkerReceiveTimeout ()
    {
        assert jmsWorkerReceiveTimeout > 0;
        return jmsWorkerReceiveTimeout;
    }

    private long getDefaultTransientMessageTimeout ()
    {
        assert defaultTransientMessageTimeout > 0;
        return defaultTransientMessageTimeout;
    }

    private long getDefaultNontransientMessageTimeout ()
    {
        assert defaultNontransientMessageTimeout > 0;
        return defaultNontransientMessageTimeout;
    }

    private int getControlMessageReceiveThreadPoolSize ()
    {
        assert controlMessageReceiveThreadPoolSize > 0;
        return controlMessageReceiveThreadPoolSize;
    }

    private int getControlMessageDispatchThreadPoolSize ()
    {
        assert controlMessageDispatchThreadPoolSize > 0;
        return controlMessageDispatchThreadPoolSize;
    }

    private int getPendingPostReceiveThreadPoolSize ()
    {
        assert pendingPostReceiveThreadPoolSize > 0;
        return pendingPostReceiveThreadPoolSize;
    }

    private int getPendingPostDispatchThreadPoolSize ()
    {
        assert pendingPostDispatchThreadPoolSize > 0;
        return pendingPostDispatchThreadPoolSize;
    }

    private int getComponentMessageReceiveThreadPoolSize ()
    {
        assert componentMessageReceiveThreadPoolSize > 0;
        return componentMessageReceiveThreadPoolSize;
    }

    private MethodCaller getComponentMethodCaller ()
    {
        assert componentMethodCaller != null;
        return componentMethodCaller;
    }

    private String getLocalJmsBrokerUrl ()
    {
        assert localJmsBrokerUrl != null;
        return localJmsBrokerUrl;
    }

    public String[] getRemoteJmsBrokerUrls ()
    {
        assert remoteJmsBrokerUrls != null;
        return remoteJmsBrokerUrls;
    }

    private WorkerPool getControlMessageReceiveWorkerPool ()
    {
        assert controlMessageReceiveWorkerPool != null;
        return controlMessageReceiveWorkerPool;
    }

    private WorkerPool getControlMessageDispatchWorkerPool ()
    {
        assert controlMessageDispatchWorkerPool != null;
        return controlMessageDispatchWorkerPool;
    }

    private WorkerPool getPendingPostReceiveWorkerPool ()
    {
        assert pendingPostReceiveWorkerPool != null;
        return pendingPostReceiveWorkerPool;
    }

    private WorkerPool getPendingPostDispatchWorkerPool ()
    {
        assert pendingPostDispatchWorkerPool != null;
        return pendingPostDispatchWorkerPool;
    }

    private WorkerPool getComponentMessageReceiveWorkerPool ()
    {
        assert componentMessageReceiveWorkerPool != null;
        return componentMessageReceiveWorkerPool;
    }

    private ConcurrentMap<MessageBusComponent, Map<String, WorkerPool>> getComponentWorkerPoolMap ()
    {
        assert componentWorkerPoolMap != null;
        return componentWorkerPoolMap;
    }

    private ConcurrentMap<Long, Queue> getMbusQueueMap ()
    {
        assert mbusQueueMap != null;
        return mbusQueueMap;
    }

    private ConcurrentMap<String, Queue> getComponentQueueMap ()
    {
        assert componentQueueMap != null;
        return componentQueueMap;
    }

    private BlockingQueue<javax.jms.Message> getControlMessageDispatchQueue ()
    {
        assert controlMessageDispatchQueue != null;
        return controlMessageDispatchQueue;
    }

    private BlockingQueue<javax.jms.Message> getPendingPostDispatchQueue ()
    {
        assert pendingPostDispatchQueue != null;
        return pendingPostDispatchQueue;
    }

    private ConcurrentMap<String, Queue> getTargetQueueMap ()
    {
        assert this.targetQueueMap != null;
        return this.targetQueueMap;
    }

    private XStream getXStream ()
    {
        assert xstream != null;
        return xstream;
    }

    /**
     * Applies XStream's default security, then allows the MessageBusMessage hierarchy and every
     * type under the package of FoundationObject and its subpackages; any other type in a message
     * body makes fromXML throw.
     */
    private static XStream createXStream ()
    {
        XStream result = new XStream ();
        XStream.setupDefaultSecurity (
                                      result);
        result.allowTypeHierarchy (
                                   MessageBusMessage.class);
        result.allowTypesByWildcard (
                                     new String[] { FoundationObject.class.getPackage ().getName () + ".**" });
        return result;
    }

    private PersistenceService getPersistenceService ()
    {
        assert persistenceService != null;
        return persistenceService;
    }

    private Timer getInternalEventTimer ()
    {
        assert internalEventTimer != null;
        return internalEventTimer;
    }

    private long getBroadcastSubscribersPeriod ()
    {
        assert broadcastSubscribersPeriod > 0;
        return broadcastSubscribersPeriod;
    }

    private long getExpireSubscribersPeriod ()
    {
        assert expireSubscribersPeriod > 0;
        return expireSubscribersPeriod;
    }

    private long getExpireUnconsumedMessagesPeriod ()
    {
        assert expireUnconsumedMessagesPeriod > 0;
        return expireUnconsumedMessagesPeriod;
    }

    private long getSubscriberTimeout ()
    {
        assert subscriberTimeout > 0;
        return subscriberTimeout;
    }

    private Thread getShutdownThread ()
    {
        return shutdownThread;
    }

    /**
     * Protected hook called after a non-transient message expired and was depersisted; here it
     * only asserts its arguments.
     */
    protected void criticalMessageExpired (
                                           MessageBusMessage message,
                                           javax.jms.Message jmsMessage)
    {
        assert message != null;
        assert jmsMessage != null;
    }

    /**
     * Protected hook called after a non-transient message reached its delivery limit and was
     * depersisted; here it only asserts its argument.
     */
    protected void criticalMessageUnconsumable (
                                                MessageBusMessage message)
    {
        assert message != null;
    }

    /**
     * Delegates to AMQUtility on the embedded broker and returns the moved count; any exception
     * becomes FoundationRuntimeException.
     */
    private int moveMessagesWithTTL (
                                     Queue srcQueue,
                                     String selectorCriteria,
                                     Destination targetDest,
                                     long ttl,
                                     BrokerService broker)
    {
        assert srcQueue != null;
        assert selectorCriteria != null;
        assert targetDest != null;
        assert broker != null;
        assert ttl >= 0;
        try
        {
            return AMQUtility.moveMessagesWithTTL (
                                                   srcQueue,
                                                   selectorCriteria,
                                                   targetDest,
                                                   ttl,
                                                   broker);
        }
        catch (Exception ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Delegates to AMQUtility on the embedded broker and returns the deleted count; any exception
     * becomes FoundationRuntimeException.
     */
    private int deleteMessages (
                                Queue queue,
                                String selectorCriteria,
                                BrokerService broker)
    {
        assert queue != null;
        assert selectorCriteria != null;
        assert broker != null;
        try
        {
            return AMQUtility.deleteMessages (
                                              queue,
                                              selectorCriteria,
                                              broker);
        }
        catch (Exception ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Always sends persistent with the message's own priority; a ttl of 0 means no JMS expiry. Any
     * exception becomes FoundationRuntimeException.
     */
    private void sendMessage (
                              javax.jms.Message message,
                              Destination targetDest,
                              long ttl,
                              BrokerService broker)
    {
        assert message != null;
        assert targetDest != null;
        assert broker != null;
        assert ttl >= 0;

        try
        {
            AMQUtility.sendMessage (
                                    message,
                                    targetDest,
                                    DeliveryMode.PERSISTENT,
                                    message.getJMSPriority (),
                                    ttl,
                                    broker);
        }
        catch (Exception ex)
        {
            throw new FoundationRuntimeException (
                                                  ex);
        }
    }

    /**
     * Remaining TTL is TTL minus age since posting, e.g. TTL 60000 posted 10000 ms ago leaves
     * 50000.
     */
    private long calcRemainingTTL (
                                   javax.jms.Message message)
        throws JMSException
    {
        assert message != null;
        assert message.getObjectProperty (
                                          JMS_PROPERTY_MESSAGE_TIME_POSTED) != null;
        assert message.getObjectProperty (
                                          JMS_PROPERTY_MESSAGE_TTL) != null;

        long timePosted = message.getLongProperty (
                                                   JMS_PROPERTY_MESSAGE_TIME_POSTED);
        long ttl = message.getLongProperty (
                                            JMS_PROPERTY_MESSAGE_TTL);

        long remainingTTL = ttl - (System.currentTimeMillis () - timePosted);
        // Returns 1 instead of zero or less because a JMS time to live of 0 would mean the copy
        // never expires; e.g. TTL 60000 after 70000 ms yields 1.
        return (remainingTTL > 0) ? remainingTTL : 1;
    }

    /**
     * Adds to the delay queue and then to the map; a second entry for the same id replaces the map
     * entry, while the earlier entry stays in the delay queue until polled.
     */
    private void addUnconsumedMessage (
                                       UnconsumedMessage unconsumedMessage)
    {
        getUnconsumedMessageQueue ().put (
                                          unconsumedMessage);
        getUnconsumedMessageMap ().put (
                                        Long.valueOf (
                                                      unconsumedMessage.messageBusMessageId),
                                        unconsumedMessage);
    }

    /**
     * Removes from the delay queue the exact entry object found in the map, matched by identity
     * since UnconsumedMessage keeps Object's equals; returns null when the id is not tracked.
     */
    private UnconsumedMessage removeUnconsumedMessage (
                                                       long messageBusMessageId)
    {
        UnconsumedMessage unconsumedMessage = getUnconsumedMessageMap ().remove (
                                                                                 Long.valueOf (
                                                                                               messageBusMessageId));

        if (unconsumedMessage != null)
        {
            getUnconsumedMessageQueue ().remove (
                                                 unconsumedMessage);
        }

        return unconsumedMessage;
    }

    private DelayQueue<UnconsumedMessage> getUnconsumedMessageQueue ()
    {
        assert unconsumedMessageQueue != null;
        return unconsumedMessageQueue;
    }

    private ConcurrentMap<Long, UnconsumedMessage> getUnconsumedMessageMap ()
    {
        assert unconsumedMessageMap != null;
        return unconsumedMessageMap;
    }

    /**
     * Registers the configured remote URLs, then replaces the network connector's discovery agent
     * with a wrapper that delegates to the unwrapped one, filters service adds through
     * shouldConnect and counts bridge failures.
     */
    private void configureDiscoveryAgent ()
        throws IOException
    {
        // Kept in a local so the wrapper can delegate to it; remote URLs are registered on it
        // directly, before the wrapper exists.
        final DiscoveryAgent unwrappedDiscoveryAgent = getJmsNetworkConnector ().getDiscoveryAgent ();

        // Register remote node URIs (fixed network connector)
        for (String remoteJmsBrokerUrl : getRemoteJmsBrokerUrls ())
        {
            unwrappedDiscoveryAgent.registerService (
                                                     remoteJmsBrokerUrl);
        }

        // Wrap the connector's DiscoveryAgent to filter outbound bridges and count bridge failures
        getJmsNetworkConnector ().setDiscoveryAgent (
                new DiscoveryAgent ()
                {
                    @Override
                    public void start ()
                        throws Exception
                    {
                        unwrappedDiscoveryAgent.start ();
                    }
    
                    @Override
                    public void stop ()
                        throws Exception
                    {
                        unwrappedDiscoveryAgent.stop ();
                    }
    
                    @Override
                    public void setDiscoveryListener (
                                                      final DiscoveryListener listener)
                    {
                        // Wraps the network connector's listener so every service add passes
                        // through shouldConnect first; removals pass through unchanged.
                        unwrappedDiscoveryAgent.setDiscoveryListener (
                                new DiscoveryListener ()
                                {
                                    @Override
                                    public void onServiceAdd (
                                                              DiscoveryEvent event)
                                    {
                                        // A Discovery event represents a request for a managed bridge to start. Thus, the serviceName of the DiscoveryEvent should be
                                        // the remote Url to which we should make our connection.
                                        String remoteMessageBusUrl = event.getServiceName ();
                                        
                                        // Accepted URLs are reported to networkListener before the
                                        // bridge request is passed on; rejected ones are reported
                                        // as cancelled and never reach the connector's listener.
                                        if (shouldConnect (
                                                           remoteMessageBusUrl))
                                        {
                                            NetworkListener networkListener = MessageBusImpl.this.getNetworkListener ();
                                            
                                            if (networkListener != null)
                                            {
                                                networkListener.startOutboundBridge (
                                                                                     getMessageBusId (),
                                                                                     remoteMessageBusUrl);
                                            }
                                            
                                            listener.onServiceAdd (
                                                                   event);
                                        }
                                        else
                                        {
                                            logDebug (
                                                      LogMessages.INACTIVE_OUTBOUND_CONNECTION,
                                                      remoteMessageBusUrl);

                                            NetworkListener networkListener = MessageBusImpl.this.getNetworkListener ();

                                            if (networkListener != null)
                                            {
                                                networkListener.cancelOutboundBridge (
                                                                                      getMessageBusId (),
                                                                                      remoteMessageBusUrl);
                                            }
                                        }
                                    }
            
                                    @Override
                                    public void onServiceRemove (
                                                                 DiscoveryEvent event)
                                    {
                                        listener.onServiceRemove (
                                                                  event);
                                    }
                                });
                    }
    
                    @Override
                    public void registerService (
                                                 String name)
                        throws IOException
                    {
                        unwrappedDiscoveryAgent.registerService (
                                                                 name);
                    }
                    
                    // Counts the failure under the normalized URL before the unwrapped agent
                    // handles it.
                    @Override
                    public void serviceFailed (DiscoveryEvent event)
                        throws IOException
                    {
                    	getBridgeFailureCounter (event.getServiceName ()).incrementAndGet ();
                    	unwrappedDiscoveryAgent.serviceFailed (event);
                    }
                });
    }
    
    /**
     * Read by the broker filter on each inbound connection, so a change takes effect for later
     * connections.
     */
    public void setReflexNetworkConnections (boolean reflexNetworkConnections)
    {
        this.reflexNetworkConnections = reflexNetworkConnections;
    }
    
    private boolean isReflexNetworkConnections ()
    {
        return this.reflexNetworkConnections;
    }
    
    public void setNetworkListener (NetworkListener networkListener)
    {
        this.networkListener = networkListener;
    }
    
    private NetworkListener getNetworkListener ()
    {
        return this.networkListener;
    }
    
    /**
     * Protected hook that accepts every URL here; a subclass returning false prevents outbound
     * bridges to that URL, including reflex ones registered by the broker filter.
     */
    protected boolean shouldConnect (String remoteUrl)
    {
        return true;
    }
}
