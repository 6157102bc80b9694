/*
 * Stand-in for the qless Redis job queue client library: one worker of a
 * WorkerPool. It takes the next job of its queue (a Lua script first moves the due scheduled
 * jobs, the jobs whose lock ran out and the due runs of recurring jobs onto the queue, then pops
 * the job with the highest priority and locks it), and runs it: a job that names a class gets a
 * new instance of it (no-argument constructor) whose process(Job, Object...) or process(Object...)
 * is called with the job's data; a job that names none goes to the context's job handlers. A
 * JobProcessResult returned ends or reschedules the job; a handler that throws, or no handler,
 * fails it.
 */
package com.quabelor.qless.worker;

import com.quabelor.qless.Context;
import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.job.JobProcessResult;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

class Worker implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(Worker.class);

    private static final String POP_SCRIPT = String.join("\n",
            "local now = tonumber(ARGV[1])",
            "local function ready(jid)",
            "  redis.call('hset', 'ql:j:' .. jid, 'state', 'waiting')",
            "  local priority = tonumber(redis.call('hget', 'ql:j:' .. jid, 'priority') or '0')",
            "  redis.call('zadd', KEYS[1], now - priority * 1000000000000, jid)",
            "end",
            "for _, jid in ipairs(redis.call('zrangebyscore', KEYS[2], '-inf', now)) do",
            "  redis.call('zrem', KEYS[2], jid)",
            "  ready(jid)",
            "end",
            "for _, jid in ipairs(redis.call('zrangebyscore', KEYS[3], '-inf', now)) do",
            "  redis.call('zrem', KEYS[3], jid)",
            "  if redis.call('hincrby', 'ql:j:' .. jid, 'remaining', -1) < 0 then",
            "    redis.call('hmset', 'ql:j:' .. jid, 'state', 'failed', 'failure-group', 'stalled',"
                    + " 'failure-message', 'the job lock ran out too often')",
            "  else",
            "    ready(jid)",
            "  end",
            "end",
            "for _, rjid in ipairs(redis.call('zrangebyscore', KEYS[4], '-inf', now)) do",
            "  local recur = 'ql:j:' .. rjid",
            "  local jid = rjid .. '-' .. redis.call('hincrby', recur, 'count', 1)",
            "  local f = redis.call('hmget', recur, 'queue', 'klass', 'priority', 'retries', 'tags', 'data', 'interval')",
            "  redis.call('hmset', 'ql:j:' .. jid, 'jid', jid, 'queue', f[1], 'klass', f[2], 'priority', f[3],"
                    + " 'retries', f[4], 'remaining', f[4], 'tags', f[5], 'data', f[6])",
            "  ready(jid)",
            "  local interval = tonumber(f[7]) * 1000",
            "  local nextRun = tonumber(redis.call('zscore', KEYS[4], rjid)) + interval",
            "  if nextRun <= now then nextRun = now + interval end",
            "  redis.call('zadd', KEYS[4], nextRun, rjid)",
            "end",
            "if ARGV[2] == '' then return redis.call('zcard', KEYS[1]) end",
            "local popped = redis.call('zrange', KEYS[1], 0, 0)",
            "if #popped == 0 then return false end",
            "redis.call('zrem', KEYS[1], popped[1])",
            "redis.call('zadd', KEYS[3], now + tonumber(ARGV[2]), popped[1])",
            "redis.call('hmset', 'ql:j:' .. popped[1], 'state', 'running', 'worker', ARGV[3])",
            "return popped[1]");

    private final WorkerPool pool;
    private final Context context;
    private final String queue;
    private final long lockMillis;

    Worker(WorkerPool pool, Context context, String queue, long lockMillis) {
        this.pool = pool;
        this.context = context;
        this.queue = queue;
        this.lockMillis = lockMillis;
    }

    @Override
    public void run() {
        long idleSince = System.currentTimeMillis();
        while (pool.isRunning()) {
            String jid;
            try {
                jid = pop();
            } catch (RuntimeException e) {
                LOGGER.warn("qless worker of queue " + queue + " could not take a job: " + e);
                jid = null;
            }
            if (jid != null) {
                pool.grow();
                runJob(new Job(context, jid));
                idleSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - idleSince > pool.getKeepAliveTimeout()
                    && pool.retire(Thread.currentThread())) {
                return;
            } else {
                try {
                    Thread.sleep(Math.max(1, pool.getWorkerSleepInterval()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Whether the queue has jobs ready to run (after moving the due ones onto it).
     */
    boolean hasWaitingJobs() {
        return ((Long) context.execute(jedis -> jedis.eval(POP_SCRIPT, Arrays.asList(keys()),
                Arrays.asList(Long.toString(System.currentTimeMillis()), "", "")))) > 0;
    }

    private String pop() {
        return (String) context.execute(jedis -> jedis.eval(POP_SCRIPT, Arrays.asList(keys()),
                Arrays.asList(Long.toString(System.currentTimeMillis()), Long.toString(lockMillis),
                        ManagementFactory.getRuntimeMXBean().getName() + "-" + Thread.currentThread().getName())));
    }

    private String[] keys() {
        return new String[] { Context.queueKey(queue, "work"), Context.queueKey(queue, "scheduled"),
                Context.queueKey(queue, "locks"), Context.queueKey(queue, "recur") };
    }

    private void runJob(Job job) {
        Map<String, String> fields = context.execute(jedis -> jedis.hgetAll(Context.jobKey(job.getJid())));
        try {
            Object[] data = (Object[]) context.getSerializer().deserialize(fields.get("data"));
            String klass = fields.get("klass");
            Object result = klass == null || klass.isEmpty() ? runHandlers(job, data) : runClass(klass, job, data);
            if (result instanceof JobProcessResult) {
                ((JobProcessResult) result).finalizeJob(job);
            }
        } catch (InvocationTargetException e) {
            fail(job, e.getCause());
        } catch (Exception | LinkageError e) {
            fail(job, e);
        }
    }

    private Object runHandlers(Job job, Object[] data) {
        for (JobHandler handler : context.getJobHandlers()) {
            JobProcessResult result = handler.process(job, data);
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("no job handler of queue " + queue + " took the job");
    }

    private static Object runClass(String klass, Job job, Object[] data) throws ReflectiveOperationException {
        Class<?> type = Class.forName(klass);
        Object instance = type.getDeclaredConstructor().newInstance();
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (!method.getName().equals("process") || !method.isVarArgs()) {
                continue;
            }
            if (parameters.length == 2 && parameters[0] == Job.class) {
                return method.invoke(instance, job, data);
            }
            if (parameters.length == 1) {
                return method.invoke(instance, (Object) data);
            }
        }
        throw new NoSuchMethodException(klass + ".process(Job, Object...) or process(Object...)");
    }

    private static void fail(Job job, Throwable cause) {
        LOGGER.warn("qless job " + job.getJid() + " failed: " + cause, cause);
        job.fail(cause.getClass().getName(), cause.getMessage());
    }
}
