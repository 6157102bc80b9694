/*
 * Stand-in for the qless Redis job queue client library: the connection of
 * one job service to Redis (a jedis pool), the serializer of job data and the job handlers added
 * to it. Keys kept in Redis: "ql:j:<jid>" (a job's hash), "ql:q:<queue>-work", "-scheduled",
 * "-locks" and "-recur" (sorted sets of jids), "ql:config" (settings hash).
 */
package com.quabelor.qless;

import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.serializer.QlessSerializer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class Context {

    private final String scriptName;
    private final QlessSerializer<Object> serializer;
    private final List<JobHandler> jobHandlers = new CopyOnWriteArrayList<>();
    private volatile JedisPool pool;
    private volatile ConnectionWatchDog watchDog;

    public Context(String scriptName, QlessSerializer<Object> serializer) {
        this.scriptName = scriptName;
        this.serializer = serializer;
    }

    public void open(RedisConfig config, JedisPoolConfig poolConfig, ConnectionWatchDog watchDog) {
        this.watchDog = watchDog;
        this.pool = new JedisPool(poolConfig != null ? poolConfig : new JedisPoolConfig(), config.getHost(),
                config.getPort(), config.getTimeout(), config.getPassword(), config.getDatabase(), scriptName);
    }

    public void close() {
        JedisPool current = pool;
        pool = null;
        if (current != null) {
            current.close();
        }
    }

    public void addJobHandler(JobHandler handler) {
        jobHandlers.add(handler);
    }

    public List<JobHandler> getJobHandlers() {
        return jobHandlers;
    }

    public QlessSerializer<Object> getSerializer() {
        return serializer;
    }

    /**
     * Runs one unit of work on a pooled connection; a lost connection is reported to the watchdog
     * and rethrown.
     */
    public <T> T execute(Function<Jedis, T> work) {
        JedisPool current = pool;
        if (current == null) {
            throw new IllegalStateException("qless context " + scriptName + " is not open");
        }
        try (Jedis jedis = current.getResource()) {
            return work.apply(jedis);
        } catch (JedisConnectionException e) {
            if (watchDog != null) {
                watchDog.connectionLost(e);
            }
            throw e;
        }
    }

    public static String jobKey(String jid) {
        return "ql:j:" + jid;
    }

    public static String queueKey(String queue, String part) {
        return "ql:q:" + queue + "-" + part;
    }
}
