/*
 * Routes outbound notification work onto eight Redis-backed qless queues, one job service per
 * queue, and exposes their counters, worker pools and handler hooks. Connection settings, queue
 * names and thread tuning are plain fields that must be set first. Then initial(), called directly
 * or through configure, builds one RedisConfig and eight job services from those fields and opens
 * each with the shared pool config and connection watchdog. Every queue, counter, worker-pool,
 * handler and close method calls straight into those services, so calling any of them before
 * initial() hits a null field. Delivery messages are split across four delivery queues by provider
 * type and device type.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.b2c.XmlQlessSerializer;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.HttpClientServiceProvider;
import com.mitebex.apex.model.engines.providers.WctpServiceProvider;
import com.mitebex.apex.model.messaging.NotificationDeliveryMessage;
import com.mitebex.apex.model.messaging.NotificationResponseMessage;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.model.messaging.b2c.QueryServiceProviderMessage;
import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.mitebex.apex.services.qless.CallbackJobService;
import com.mitebex.apex.services.qless.CallbackJobServiceImpl;
import com.mitebex.apex.services.qless.DeliveryJobService;
import com.mitebex.apex.services.qless.DeliveryJobServiceImpl;
import com.mitebex.apex.services.qless.MetricsJobService;
import com.mitebex.apex.services.qless.MetricsJobServiceImpl;
import com.mitebex.apex.services.qless.QueryJobService;
import com.mitebex.apex.services.qless.QueryJobServiceImpl;
import com.mitebex.apex.services.qless.RetryJobService;
import com.mitebex.apex.services.qless.RetryJobServiceImpl;
import com.quabelor.qless.ConnectionWatchDog;
import com.quabelor.qless.RedisConfig;
import com.quabelor.qless.RedisConfigBuilder;
import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.system.Client.QueueCounter;
import com.quabelor.qless.worker.WorkerPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.JedisPoolConfig;

public class QlessJobQueueService extends AlarmPointObject implements JobQueueService
{
    /**
     * The metrics queue name is a constant with no setter, unlike the other seven queue names, so
     * configuration cannot change it.
     */
    private final static String metricsQueueName = "xMetricsQueue";
    /**
     * One serializer instance is shared by all instances and threads; both deSerialize methods go
     * through it.
     */
    private static final XmlQlessSerializer SERIALIZER = new XmlQlessSerializer();
    /**
     * Queue name fields are read only inside initial(), so a setter called afterwards changes what
     * the getter returns but not the queue a running service uses.
     */
    private String messageQueueName = "xDeliveryMessageQueue";
    private String voiceQueueName = "xVoiceDeliveryQueue";
    private String httpQueueName = "xHttpDeliveryQueue";
    private String wctpQueueName = "xWctpDeliveryQueue";
    private String outboundQueueName = "xOutboundQueue";
    private String retryQueueName = "xRetryQueue";
    private String wctpQueryQueueName = "xWctpQueryQueue";

    /**
     * Redis connection settings (6379 is the standard Redis port); like the queue names, they are
     * read only when initial() builds the RedisConfig.
     */
    private String jobServerHost = "localhost";
    private int jobServerPort = 6379;
    private int jobDBTimeout = 5000;
    /**
     * Starts as the library's default password constant; configure or setJobDBPassword replace it.
     */
    private String jobDBPassword = RedisConfigBuilder.DEFAULT_PASSWORD;
    private int jobDatabase = 0;
    /**
     * Has no default and is passed to every open() call, so it stays null unless
     * setJobQueuePoolConfig runs before initial().
     */
    private JedisPoolConfig jobQueuePoolConfig;


    /**
     * The four delivery services share one implementation class and differ only in queue name;
     * queue() picks among them.
     */
    private DeliveryJobService deliveryJobService;
    private DeliveryJobService httpJobService;
    private DeliveryJobService voiceJobService;
    private DeliveryJobService wctpJobService;
    private CallbackJobService callbackJobService;
    private MetricsJobService metricsJobService;
    private RetryJobService retryJobService;
    private QueryJobService wctpQueryJobService;

    /**
     * Thread tuning values passed to every job service constructor, except that metrics ignores
     * coreSize and always gets a core size of 1.
     */
    private long workerSleepInterval = 1000L; // 1 sec
    private int coreSize = 2;
    /**
     * 60 seconds held in milliseconds, that is 60000.
     */
    private long keepAliveTimeout = TimeUnit.SECONDS.toMillis(60);
    private int threadBatchSize = 4;
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private String deviceResponseUrl;
    /**
     * Shared by all eight services through open(), and null unless set before initial().
     */
    private ConnectionWatchDog redisConnectionWatchDog;


    /**
     * Must run before any other method that touches a job service; a second call builds and opens
     * eight new services and overwrites the fields.
     */
    public void initial()
    {
        RedisConfig config = new RedisConfigBuilder()
            .withHost(jobServerHost)
            .withPort(jobServerPort)
            .withDatabase(jobDatabase)
            .withPassword(jobDBPassword)
            .withTimeout(jobDBTimeout)
            .build();

        // Each service gets its own queue name but the same coreSize, batch size, keep-alive and
        // sleep interval values.
        deliveryJobService = new DeliveryJobServiceImpl(getMessageQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        httpJobService = new DeliveryJobServiceImpl(getHttpQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        voiceJobService = new DeliveryJobServiceImpl(getVoiceQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        wctpJobService =  new DeliveryJobServiceImpl(getWctpQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        callbackJobService = new CallbackJobServiceImpl(getOutboundQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        // Uses the fixed metrics queue name and a core size of 1, whatever coreSize holds.
        metricsJobService = new MetricsJobServiceImpl(metricsQueueName, 1, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        retryJobService = new RetryJobServiceImpl(getRetryQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);
        wctpQueryJobService = new QueryJobServiceImpl(getWctpQueryQueueName(), coreSize, threadBatchSize,
                keepAliveTimeout, workerSleepInterval);

        // Services are opened only after all eight are constructed; the open order differs from
        // construction order, but every call gets the same config, pool config and watchdog.
        deliveryJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        httpJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        voiceJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        callbackJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        metricsJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        retryJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        wctpJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
        wctpQueryJobService.open(config, jobQueuePoolConfig, redisConnectionWatchDog);
    }

    /**
     * Overwrites the five connection fields and immediately calls initial(), so queue names,
     * tuning values, pool config and watchdog must already be set by then.
     */
    public void configure(String jobServerHost, int jobServerPort, int jobDBTimeout, String jobDBPassword, int jobDatabase)
    {
        this.jobServerHost = jobServerHost;
        this.jobServerPort = jobServerPort;
        this.jobDBTimeout = jobDBTimeout;
        this.jobDBPassword = jobDBPassword;
        this.jobDatabase = jobDatabase;
        this.initial();
    }

    /**
     * An HttpClientServiceProvider goes to the voice queue when DeviceType.isVoice holds for the
     * message's device type, otherwise to the HTTP queue; a WctpServiceProvider goes to the WCTP
     * queue; anything else, including a null provider since instanceof is false for null, goes to
     * the general delivery queue. Returns the long the chosen service's queue call returns, and
     * AllWindowsExpiredException from that call passes straight through.
     */
    public long queue(ServiceProviderDeliveryMessage deliveryMessage) throws JobQueueService.AllWindowsExpiredException
    {
        long delay = 0;
        if (deliveryMessage.getServiceProvider() instanceof HttpClientServiceProvider)
        {
            if (DeviceType.isVoice(deliveryMessage.getDeviceType()))
            {
                delay = voiceJobService.queue(deliveryMessage);
            }
            else
            {
                delay = httpJobService.queue(deliveryMessage);
            }
        }
        else if (deliveryMessage.getServiceProvider() instanceof WctpServiceProvider)
        {
            delay = wctpJobService.queue(deliveryMessage);
        }
        else
        {
            delay = deliveryJobService.queue(deliveryMessage);
        }
        return delay;
    }

    public void queueCallbackMessage(NotificationCallbackMessage callbackMessage) throws Exception
    {
        callbackJobService.queue(callbackMessage);
    }

    /**
     * Unlike queue(), the caller supplies the delay, and every message goes to the retry queue
     * whatever its provider type.
     */
    public void queueRetryJob(ServiceProviderDeliveryMessage deliveryMessage, int delay) throws Exception
    {
        retryJobService.queue(deliveryMessage, delay);
    }


    /**
     * All query messages go to the single WCTP query queue with the caller's delay.
     */
    public void queueQueryJob(QueryServiceProviderMessage queryMessage, int delay) throws Exception
    {
        wctpQueryJobService.queue(queryMessage, delay);
    }

    public void scheduleMetricsJob()
    {
        metricsJobService.scheduleJob();
    }

    public boolean hasMetricsJob()
    {
        return metricsJobService.hasMetricsJob();
    }

    public QueueCounter getCallbackQueueCounter()
    {
        return callbackJobService.getCallbackQueueCounter();
    }


    /**
     * Builds a new list on each call in fixed order: general delivery, HTTP, voice, WCTP; the
     * callback, metrics, retry and query queues are not in it.
     */
    public List<QueueCounter> getMessageQueueCounter()
    {
        List<QueueCounter> result = new ArrayList<QueueCounter>();
        result.add(deliveryJobService.getQueueCounter());
        result.add(httpJobService.getQueueCounter());
        result.add(voiceJobService.getQueueCounter());
        result.add(wctpJobService.getQueueCounter());
        return result;
    }

    public List<QueueCounter> getQueryQueueCounter()
    {
        // Returns an immutable one-element list.
        return Collections.singletonList(wctpQueryJobService.getQueueCounter());
    }

    /**
     * Sums active jobs over the four delivery queues; for example, 2 running, 1 stalled and 3
     * waiting on the delivery queue with zeros elsewhere gives 6.
     */
    public int getTotalNumberOfActiveOutgoingJobs()
    {
        int count = 0;
        for (QueueCounter counter : getMessageQueueCounter())
        {
            count += getActiveNumberOfJobs(counter);
        }
        return count;
    }

    public int getNumberOfActiveCallbackJobs()
    {
        return getActiveNumberOfJobs(getCallbackQueueCounter());
    }

    /**
     * Active means running plus stalled plus waiting; for example, 1 running, 0 stalled and 4
     * waiting gives 5.
     */
    private int getActiveNumberOfJobs(QueueCounter counter)
    {
        int count = 0;
        count += counter.getRunning();
        count += counter.getStalled();
        count += counter.getWaiting();
        return count;
    }

    /**
     * Taken from the general delivery service only.
     */
    public long getHeartbeatInterval()
    {
        return deliveryJobService.getHeartbeatInterval();
    }

    public WorkerPool createWorkerPool(int numberOfWorkers)
    {
        return deliveryJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createVoiceWorkerPool(int numberOfWorkers)
    {
        return voiceJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createHttpWorkerPool(int numberOfWorkers)
    {
        return httpJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createWctpWorkerPool(int numberOfWorkers)
    {
        return wctpJobService.createWorkerPool(numberOfWorkers);
    }

    /**
     * The response pool is built from the callback service, which works the outbound queue.
     */
    public WorkerPool createResponseWorkerPool(int numberOfWorkers)
    {
        return callbackJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createMetricsWorkerPool(int numberOfWorkers)
    {
        return metricsJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createRetryWorkerPool(int numberOfWorkers)
    {
        return retryJobService.createWorkerPool(numberOfWorkers);
    }

    public WorkerPool createWctpQueryWorkerPool(int numberOfWorkers)
    {
        return wctpQueryJobService.createWorkerPool(numberOfWorkers);
    }

    /**
     * Closes all eight services opened by initial(); calling it before initial() throws
     * NullPointerException at the first field.
     */
    public void close()
    {
        deliveryJobService.close();
        httpJobService.close();
        voiceJobService.close();
        callbackJobService.close();
        metricsJobService.close();
        retryJobService.close();
        wctpJobService.close();
        wctpQueryJobService.close();
    }

    /**
     * Connection setters only affect the next initial() call; they do not reconnect services that
     * are already open.
     */
    public void setJobServerHost(String jobServerHost)
    {
        this.jobServerHost = jobServerHost;
    }

    public void setJobServerPort(int jobServerPort)
    {
        this.jobServerPort = jobServerPort;
    }

    public void setJobDBTimeout(int jobDBTimeout)
    {
        this.jobDBTimeout = jobDBTimeout;
    }

    public void setJobDBPassword(String jobDBPassword)
    {
        this.jobDBPassword = jobDBPassword;
    }

    public void setJobDatabase(int jobDatabase)
    {
        this.jobDatabase = jobDatabase;
    }

    public String getMessageQueueName()
    {
        return messageQueueName;
    }

    public void setMessageQueueName(String messageQueueName)
    {
        this.messageQueueName = messageQueueName;
    }

    public String getOutboundQueueName()
    {
        return outboundQueueName;
    }

    public void setOutboundQueueName(String outboundQueueName)
    {
        this.outboundQueueName = outboundQueueName;
    }

    public String getDeviceResponseUrl()
    {
        return deviceResponseUrl;
    }

    public void setDeviceResponseUrl(String deviceResponseUrl)
    {
        this.deviceResponseUrl = deviceResponseUrl;
    }

    public void setJobQueuePoolConfig(JedisPoolConfig jobQueuePoolConfig)
    {
        this.jobQueuePoolConfig = jobQueuePoolConfig;
    }

    public void setWorkerSleepInterval(long workerSleepInterval)
    {
        this.workerSleepInterval = workerSleepInterval;
    }

    /**
     * The HTTP and voice queue names have private getters and no setters, so they always keep
     * their defaults.
     */
    private String getHttpQueueName()
    {
        return httpQueueName;
    }

    private String getVoiceQueueName()
    {
        return voiceQueueName;
    }

    /**
     * Handler setters call addJobHandler on an already built service, so initial() must run first;
     * only the four delivery queues and the WCTP query queue get a handler hook here.
     */
    public void setDeliveryQueueJobHandler(JobHandler handler)
    {
        deliveryJobService.addJobHandler(handler);
    }

    public void setVoiceQueueJobHandler(JobHandler handler)
    {
        voiceJobService.addJobHandler(handler);
    }

    public void setHttpQueueJobHandler(JobHandler handler)
    {
        httpJobService.addJobHandler(handler);
    }

    public void setWctpQueueJobHandler(JobHandler handler)
    {
        wctpJobService.addJobHandler(handler);
    }

    public void setWctpQueryJobHandler(JobHandler handler)
    {
        wctpQueryJobService.addJobHandler(handler);
    }

    /**
     * Like the queue name setters, tuning setters take effect only if called before initial().
     */
    public void setCoreSize(int coreSize)
    {
        this.coreSize = coreSize;
    }

    public void setKeepAliveTimeout(long keepAliveTimeout)
    {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public void setThreadBatchSize(int threadBatchSize)
    {
        this.threadBatchSize = threadBatchSize;
    }

    public String getRetryQueueName()
    {
        return retryQueueName;
    }

    public void setRetryQueueName(String retryQueueName)
    {
        this.retryQueueName = retryQueueName;
    }

    public String getWctpQueueName()
    {
        return wctpQueueName;
    }

    public void setWctpQueueName(String wctpQueueName)
    {
        this.wctpQueueName = wctpQueueName;
    }

    public String getWctpQueryQueueName()
    {
        return wctpQueryQueueName;
    }

    public void setWctpQueryQueueName(String wctpQueryQueueName)
    {
        this.wctpQueryQueueName = wctpQueryQueueName;
    }

    public void setRedisConnectionWatchDog(ConnectionWatchDog redisConnectionWatchDog)
    {
        this.redisConnectionWatchDog = redisConnectionWatchDog;
    }

    /**
     * Reads a queued delivery message back from the form the queue's serializer wrote.
     */
    public NotificationDeliveryMessage deSerializeMessage(String serializedMessage)
    {
        // The cast throws ClassCastException if the text decodes to some other type.
        return (NotificationDeliveryMessage) SERIALIZER.deserialize(serializedMessage);
    }

    /**
     * Reads a queued response message back from the form the queue's serializer wrote.
     */
    public NotificationResponseMessage deSerializeResponse(String serializedResponse)
    {
        return (NotificationResponseMessage) SERIALIZER.deserialize(serializedResponse);
    }
}
