/*
 * Stand-in for the qless Redis job queue client library: puts jobs on one
 * queue (at once, after a delay, or recurring every interval) and lists its recurring jobs.
 */
package com.quabelor.qless.queue;

import com.quabelor.qless.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Writer {

    private final Context context;
    private final String queue;

    public Writer(Context context, String queue) {
        this.context = context;
        this.queue = queue;
    }

    /**
     * Stores the job and puts it on the queue, or on its scheduled set when delay (seconds) is
     * positive; returns its jid (a new one when jid is null). Dependencies are not supported.
     */
    public String enqueue(int priority, String jid, int delay, int retries, String[] tags, String[] depends,
            String klass, Object[] data) {
        if (depends != null && depends.length > 0) {
            throw new UnsupportedOperationException("job dependencies are not supported");
        }
        final String id = jid != null ? jid : newJid();
        final Map<String, String> job = jobHash(id, priority, retries, tags, klass, data);
        final long now = System.currentTimeMillis();
        job.put("state", delay > 0 ? "scheduled" : "waiting");
        context.execute(jedis -> {
            jedis.hmset(Context.jobKey(id), job);
            if (delay > 0) {
                return jedis.zadd(Context.queueKey(queue, "scheduled"), now + delay * 1000L, id);
            }
            return jedis.zadd(Context.queueKey(queue, "work"), workScore(priority, now), id);
        });
        return id;
    }

    public String enqueueRecurJob(int interval, int offset, String klass, Object[] data) {
        return enqueueRecurJob(interval, offset, 0, null, 0, null, klass, 0, data);
    }

    /**
     * Stores a recurring job that is first due after offset seconds and then every interval
     * seconds; returns its jid (a new one when jid is null). A backlog above zero is not supported.
     */
    public String enqueueRecurJob(int interval, int offset, int priority, String[] tags, int retries, String jid,
            String klass, int backlog, Object[] data) {
        if (backlog > 0) {
            throw new UnsupportedOperationException("recurring job backlog is not supported");
        }
        final String id = jid != null ? jid : newJid();
        final Map<String, String> job = jobHash(id, priority, retries, tags, klass, data);
        job.put("state", "recur");
        job.put("interval", Integer.toString(interval));
        final long firstRun = System.currentTimeMillis() + offset * 1000L;
        context.execute(jedis -> {
            jedis.hmset(Context.jobKey(id), job);
            return jedis.zadd(Context.queueKey(queue, "recur"), firstRun, id);
        });
        return id;
    }

    /** The jids of the queue's recurring jobs, by next run, from offset, at most count. */
    public List<String> getRecurringJobs(int offset, int count) {
        return new ArrayList<>(context.execute(
                jedis -> jedis.zrange(Context.queueKey(queue, "recur"), offset, offset + count - 1L)));
    }

    private Map<String, String> jobHash(String id, int priority, int retries, String[] tags, String klass,
            Object[] data) {
        Map<String, String> job = new HashMap<>();
        job.put("jid", id);
        job.put("queue", queue);
        job.put("klass", klass == null ? "" : klass);
        job.put("priority", Integer.toString(priority));
        job.put("retries", Integer.toString(retries));
        job.put("remaining", Integer.toString(retries));
        job.put("tags", tags == null ? "" : String.join(",", tags));
        job.put("data", context.getSerializer().serialize(data));
        return job;
    }

    // Higher priority first, then first in, first out.
    private static double workScore(int priority, long now) {
        return now - priority * 1_000_000_000_000.0;
    }

    private static String newJid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
