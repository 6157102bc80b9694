/*
 * Stand-in for the qless Redis job queue client library: a job taken from a
 * queue, with the operations that end or reschedule it in Redis.
 */
package com.quabelor.qless.job;

import com.quabelor.qless.Context;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class Job {

    private final Context context;
    private final String jid;

    public Job(Context context, String jid) {
        this.context = context;
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    /** Removes the job from its queue and from Redis. */
    public void cancel() {
        context.execute(jedis -> {
            String queue = jedis.hget(Context.jobKey(jid), "queue");
            if (queue != null) {
                removeFromQueue(jedis, queue);
            }
            return jedis.del(Context.jobKey(jid));
        });
    }

    /** Marks the job complete and takes it off its queue. */
    public void complete() {
        context.execute(jedis -> {
            String queue = jedis.hget(Context.jobKey(jid), "queue");
            if (queue != null) {
                removeFromQueue(jedis, queue);
            }
            return jedis.hset(Context.jobKey(jid), "state", "complete");
        });
    }

    /** Adds a tag to the job's comma-separated tags. */
    public void tag(String tag) {
        context.execute(jedis -> {
            String tags = jedis.hget(Context.jobKey(jid), "tags");
            return jedis.hset(Context.jobKey(jid), "tags", tags == null || tags.isEmpty() ? tag : tags + "," + tag);
        });
    }

    /**
     * Puts the job back on its queue after the delay (seconds) while it has retries left; with
     * none left it is marked failed.
     */
    public void retry(int delay) {
        context.execute(jedis -> {
            Map<String, String> job = jedis.hgetAll(Context.jobKey(jid));
            String queue = job.get("queue");
            if (queue == null) {
                return null;
            }
            removeFromQueue(jedis, queue);
            int remaining = Integer.parseInt(job.getOrDefault("remaining", "0")) - 1;
            jedis.hset(Context.jobKey(jid), "remaining", Integer.toString(remaining));
            if (remaining < 0) {
                return jedis.hset(Context.jobKey(jid), "state", "failed");
            }
            jedis.zadd(Context.queueKey(queue, "scheduled"), System.currentTimeMillis() + delay * 1000L, jid);
            return jedis.hset(Context.jobKey(jid), "state", "scheduled");
        });
    }

    /**
     * Marks the job failed and takes it off its queue; the group and message say why (the worker
     * uses this when the job's handler throws or cannot be found).
     */
    public void fail(String group, String message) {
        context.execute(jedis -> {
            String queue = jedis.hget(Context.jobKey(jid), "queue");
            if (queue != null) {
                removeFromQueue(jedis, queue);
            }
            Map<String, String> failure = new HashMap<>();
            failure.put("state", "failed");
            failure.put("failure-group", group);
            failure.put("failure-message", message == null ? "" : message);
            return jedis.hmset(Context.jobKey(jid), failure);
        });
    }

    private void removeFromQueue(Jedis jedis, String queue) {
        jedis.zrem(Context.queueKey(queue, "work"), jid);
        jedis.zrem(Context.queueKey(queue, "scheduled"), jid);
        jedis.zrem(Context.queueKey(queue, "locks"), jid);
    }
}
