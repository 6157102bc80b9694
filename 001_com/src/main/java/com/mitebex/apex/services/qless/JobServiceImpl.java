/*
 * Holds the connection context, queue name and worker pool settings shared by every job service
 * subclass. Each instance owns one context, built with a fixed script name and one
 * XmlQlessSerializer shared by all instances; open and close pass straight to that context.
 * Subclasses create writers and clients over getContext and getQueueName, and createWorkerPool
 * builds pools on the same queue and context, so all of them rely on what open set up.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.b2c.XmlQlessSerializer;
import com.quabelor.qless.ConnectionWatchDog;
import com.quabelor.qless.Context;
import com.quabelor.qless.RedisConfig;
import com.quabelor.qless.system.Client;
import com.quabelor.qless.worker.WorkerPool;

import redis.clients.jedis.JedisPoolConfig;

public class JobServiceImpl extends AlarmPointObject implements JobService {
    private static final String XQLESS_SCRIPT = "xqless";
    private static final XmlQlessSerializer serializer = new XmlQlessSerializer();

    /**
     * Built at construction, before open is called, so getContext never returns null.
     */
    private final Context context = new Context(XQLESS_SCRIPT, serializer);
    private final String queueName;
    private final long workerSleepInterval;
    private final int coreSize;
    private final long keepAliveTimeout;
    private final int threadBatchSize;

    /**
     * Subclass constructors pass their arguments through in this same order: queue name, core
     * size, thread batch size, keep-alive timeout, worker sleep interval.
     */
    public JobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout, long workerSleepInterval) {
        this.queueName = queueName;
        this.coreSize = coreSize;
        this.threadBatchSize = threadBatchSize;
        this.keepAliveTimeout = keepAliveTimeout;
        this.workerSleepInterval = workerSleepInterval;
    }

    @Override
    public WorkerPool createWorkerPool(int numberOfWorkers) {
        // numberOfWorkers comes from the caller, while the other pool sizes come from
        // construction. The sleep interval and batch size are applied after the pool is built.
        final WorkerPool pool = new WorkerPool(context, queueName, coreSize, numberOfWorkers, keepAliveTimeout);
        pool.setWorkerSleepInterval(workerSleepInterval);
        pool.setThreadAddBatch(threadBatchSize);
        return pool;
    }

    @Override
    public void open(RedisConfig redisConfig, JedisPoolConfig jobQueuePoolConfig, ConnectionWatchDog redisConnectionWatchDog) {
        context.open(redisConfig, jobQueuePoolConfig, redisConnectionWatchDog);
    }

    @Override
    public void close() {
        context.close();
    }

    @Override
    public Client.QueueCounter getQueueCounter() {
        final Client client = new Client(getContext());
        final Client.QueueCounter counter = client.getQueueCounter(getQueueName());
        return counter;
    }

    protected Context getContext() {
        return context;
    }

    protected String getQueueName() {
        return queueName;
    }
}
