/*
 * Common contract for queue-backed job services: open and close the Redis connection setup, build
 * worker pools and read counters for the service's queue.
 */
package com.mitebex.apex.services.qless;

import com.quabelor.qless.ConnectionWatchDog;
import com.quabelor.qless.RedisConfig;
import com.quabelor.qless.system.Client;
import com.quabelor.qless.worker.WorkerPool;

import redis.clients.jedis.JedisPoolConfig;

public interface JobService {
    void open(RedisConfig redisConfig, JedisPoolConfig jobQueuePoolConfig, ConnectionWatchDog redisConnectionWatchDog);
    void close();
    WorkerPool createWorkerPool(int numberOfWorkers);
    Client.QueueCounter getQueueCounter();
}
