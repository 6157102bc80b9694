/*
 * Publishes attributes of four JMX MBeans, a Jetty statistics handler, a queued thread pool and
 * two Redis session repository beans, as Prometheus counter families that are read fresh on every
 * scrape. collect calls the four group methods in a fixed order and concatenates their lists. Each
 * group first asks the shared MBeanServer whether its MBean is registered and contributes nothing
 * if not; otherwise it builds one family per attribute through createMetric. A malformed name or a
 * failed attribute read becomes a RuntimeException that aborts the whole collect call.
 */
package com.quabelor.metrics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.prometheus.client.Collector;
import io.prometheus.client.CounterMetricFamily;

import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class JettyStatisticsCollector extends Collector {

    /**
     * These are exact object names, not patterns, so only the MBean whose key properties are
     * exactly these is read; an instance registered under another id is ignored.
     */
    private static final String JETTY_STATISTICS =  "org.eclipse.jetty.server.handler:type=statisticshandler,id=0";
    private static final String JETTY_QUEUED_THREAD_POOL = "org.eclipse.jetty.util.thread:type=queuedthreadpool,id=0";
    /**
     * The two Redis names carry only a name key, so they match just a bean registered under
     * exactly that single property.
     */
    private static final String JETTY_REDIS_SESSION_MANAGER = "com.ovea.jetty.session.repository:name=redisSessionManagerMetric";
    private static final String JETTY_REDIS_SESSION_ID_MANAGER = "com.ovea.jetty.session.repository:name=redisSessionIdManagerMetric";

    /**
     * This is the only state, shared by every lookup, so each scrape reads live values and nothing
     * is cached between calls.
     */
    private final MBeanServer mBeanServer;

    public JettyStatisticsCollector(MBeanServer mBeanServer) {
        this.mBeanServer = mBeanServer;
    }

    @Override
    public List<MetricFamilySamples> collect() {
        // Output order is thread pool, statistics, session manager, then session id manager; a
        // group whose MBean is absent adds no entries, so the list can be empty.
        List<MetricFamilySamples> metrics = Lists.newArrayList();
        metrics.addAll(getQueuedThreadPoolMetrics());
        metrics.addAll(getJettyStatistics());
        metrics.addAll(getRedisSessionManagerMetrics());
        metrics.addAll(getRedisSessionIdManagerMetrics());
        return metrics;
    }

    private List<MetricFamilySamples> getRedisSessionIdManagerMetrics() {
        if (!isRegistered(JETTY_REDIS_SESSION_ID_MANAGER)) return ImmutableList.of();

        List<MetricFamilySamples> metrics = Lists.newArrayList();
        // Both session beans expose DbErrorCount, but each is published under its own metric name,
        // so the two families do not collide.
        metrics.add(createMetric(JETTY_REDIS_SESSION_ID_MANAGER, "jetty_session_id_manager_db_error_count", "Redis Session ID Manager DB Error Count", "DbErrorCount"));
        return metrics;
    }

    private List<MetricFamilySamples> getRedisSessionManagerMetrics() {
        if (!isRegistered(JETTY_REDIS_SESSION_MANAGER)) return ImmutableList.of();

        List<MetricFamilySamples> metrics = Lists.newArrayList();

        // Each operation (store, load, delete) contributes four families read from the attributes
        // with suffixes Count, Max, Mean and Total, all built through the same counter family type
        // as every other value here.
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_store_session_count", "Redis Session Manager Store Session Count", "StoreSessionTimeCount"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_store_session_max_time", "Redis Session Manager Store Session Max Time", "StoreSessionTimeMax"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_store_session_mean_time", "Redis Session Manager Store Session Mean Time", "StoreSessionTimeMean"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_store_session_total_time", "Redis Session Manager Store Session Total Time", "StoreSessionTimeTotal"));

        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_load_session_count", "Redis Session Manager Load Session Count", "LoadSessionTimeCount"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_load_session_max_time", "Redis Session Manager Load Session Max Time", "LoadSessionTimeMax"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_load_session_mean_time", "Redis Session Manager Load Session Mean Time", "LoadSessionTimeMean"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_load_session_total_time", "Redis Session Manager Load Session Total Time", "LoadSessionTimeTotal"));

        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_delete_session_count", "Redis Session Manager Delete Session Count", "DeleteSessionTimeCount"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_delete_session_max_time", "Redis Session Manager Delete Session Max Time", "DeleteSessionTimeMax"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_delete_session_mean_time", "Redis Session Manager Delete Session Mean Time", "DeleteSessionTimeMean"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_delete_session_total_time", "Redis Session Manager Delete Session Total Time", "DeleteSessionTimeTotal"));

        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_serialization_error_count", "Redis Session Manager Serialization Error Count", "SerializationErrorCount"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_deserialization_error_count", "Redis Session Manager Deserialization Error Count", "DeserializationErrorCount"));
        metrics.add(createMetric(JETTY_REDIS_SESSION_MANAGER, "jetty_session_manager_db_error_count", "Redis Session Manager DB Error Count", "DbErrorCount"));

        return metrics;
    }

    private List<MetricFamilySamples> getQueuedThreadPoolMetrics() {

        if (!isRegistered(JETTY_QUEUED_THREAD_POOL)) return ImmutableList.of();

        List<MetricFamilySamples> metrics = Lists.newArrayList();

        metrics.add(createMetric(JETTY_QUEUED_THREAD_POOL, "jetty_queuedthreadpool_queue_size", "Jetty Queued Thread Pool Queue Size", "queueSize"));
        metrics.add(createMetric(JETTY_QUEUED_THREAD_POOL, "jetty_queuedthreadpool_threads", "Jetty Queued Thread Pool Threads", "threads"));
        metrics.add(createMetric(JETTY_QUEUED_THREAD_POOL, "jetty_queuedthreadpool_idle_threads", "Jetty Queued Thread Pool Idle Threads", "idleThreads"));
        metrics.add(createMetric(JETTY_QUEUED_THREAD_POOL, "jetty_queuedthreadpool_busy_threads", "Jetty Queued Thread Pool Busy Threads", "busyThreads"));

        // An immutable copy is returned; collect only reads it through addAll, so this differs
        // from the other groups in type only.
        return ImmutableList.copyOf(metrics);
    }

    private List<MetricFamilySamples> getJettyStatistics() {
        List<MetricFamilySamples> metrics = Lists.newArrayList();

        // Unlike the other groups, the empty result here is a fresh mutable list, which collect
        // likewise only reads.
        if (!isRegistered(JETTY_STATISTICS)) return metrics;

        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_responses_1xx", "Jetty Response Count - 1xx", "responses1xx"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_responses_2xx", "Jetty Response Count - 2xx", "responses2xx"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_responses_3xx", "Jetty Response Count - 3xx", "responses3xx"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_responses_4xx", "Jetty Response Count - 4xx", "responses4xx"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_responses_5xx", "Jetty Response Count - 5xx", "responses5xx"));

        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_request_time_mean", "Jetty Request Time - Mean", "requestTimeMean"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_request_time_max", "Jetty Request Time - Max", "requestTimeMax"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_request_time_std_dev", "Jetty Request Time - Std Dev", "requestTimeStdDev"));

        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_requests", "Jetty Request Count", "requests"));
        metrics.add(createMetric(JETTY_STATISTICS, "jetty_statistics_active_requests", "Jetty Active Requests", "requestsActive"));

        return metrics;
    }

    /**
     * Returns whether the exact name is registered right now. Because the names are constants, a
     * malformed one would throw on every scrape instead of being skipped.
     */
    private boolean isRegistered(String jmx) {
        try {
            return mBeanServer.isRegistered(new ObjectName(jmx));
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a family with no label names and reads the attribute. A Number becomes one unlabeled
     * sample converted to double, for example an Integer queueSize of 3 becomes 3.0. A null or
     * non-numeric value leaves the family with no samples, and it is still returned and exported.
     */
    private CounterMetricFamily createMetric(String jmx, String name, String help, String attribute) {

        CounterMetricFamily counterMetricFamily = new CounterMetricFamily(name, help, ImmutableList.of());

        try {
            ObjectName objectName = new ObjectName(jmx);
            Object value = mBeanServer.getAttribute(objectName, attribute);
            if(value instanceof Number) {
                // The attribute is fetched again here, and this second read supplies the sample
                // value.
                counterMetricFamily.addMetric(ImmutableList.<String>of(), ((Number) mBeanServer.getAttribute(objectName, attribute)).doubleValue());
            }
            return counterMetricFamily;

        } catch (MBeanException | AttributeNotFoundException | InstanceNotFoundException | ReflectionException | MalformedObjectNameException e) {
            // A failure on any single attribute propagates out of collect, because no caller in
            // this class catches it, so one missing attribute drops the whole scrape.
            throw new RuntimeException("Unable to get the jmx attribute: " + jmx + "/" + attribute);
        }

    }
}
