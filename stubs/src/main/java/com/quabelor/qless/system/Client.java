/*
 * Stand-in for the qless Redis job queue client library: reads the state of
 * the queues kept in Redis.
 */
package com.quabelor.qless.system;

import com.quabelor.qless.Context;

public class Client {

    private final Context context;

    public Client(Context context) {
        this.context = context;
    }

    /**
     * Counts the queue's jobs: waiting (ready to run), scheduled (delayed), running (lock still
     * held) and stalled (lock run out).
     */
    public QueueCounter getQueueCounter(String queue) {
        final long now = System.currentTimeMillis();
        return context.execute(jedis -> new QueueCounter(queue,
                jedis.zcard(Context.queueKey(queue, "work")).intValue(),
                jedis.zcard(Context.queueKey(queue, "scheduled")).intValue(),
                jedis.zcount(Context.queueKey(queue, "locks"), now, Double.POSITIVE_INFINITY).intValue(),
                jedis.zcount(Context.queueKey(queue, "locks"), Double.NEGATIVE_INFINITY, now).intValue()));
    }

    public static class QueueCounter {
        private final String name;
        private final int waiting;
        private final int scheduled;
        private final int running;
        private final int stalled;

        public QueueCounter(String name, int waiting, int scheduled, int running, int stalled) {
            this.name = name;
            this.waiting = waiting;
            this.scheduled = scheduled;
            this.running = running;
            this.stalled = stalled;
        }

        public int getWaiting() {
            return waiting;
        }

        public int getRunning() {
            return running;
        }

        public int getStalled() {
            return stalled;
        }

        @Override
        public String toString() {
            return name + "[waiting=" + waiting + ", scheduled=" + scheduled + ", running=" + running + ", stalled="
                    + stalled + "]";
        }
    }
}
