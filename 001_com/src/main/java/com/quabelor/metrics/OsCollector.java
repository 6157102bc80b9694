/*
 * Publishes the platform's system load average as a Prometheus gauge on each scrape. collect
 * delegates to fetchOsMetrics, which finds the operating system MBean in the injected MBeanServer
 * and reads it through a JMX proxy, yielding one gauge, or an empty list when no such MBean is
 * registered.
 */
package com.quabelor.metrics;

import com.google.common.collect.ImmutableList;

import io.prometheus.client.Collector;
import io.prometheus.client.GaugeMetricFamily;

import java.lang.management.OperatingSystemMXBean;
import java.util.List;
import java.util.Optional;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class OsCollector extends Collector {

    private static final String JMX_QUERY = "java.lang:type=OperatingSystem";

    private final MBeanServer mBeanServer;

    public OsCollector(MBeanServer mBeanServer) {
        this.mBeanServer = mBeanServer;
    }

    @Override
    public List<MetricFamilySamples> collect() {
        return ImmutableList.<MetricFamilySamples>builder()
                .addAll(fetchOsMetrics())
                .build();
    }

    private List<MetricFamilySamples> fetchOsMetrics() {

        Optional<OperatingSystemMXBean> bean = getOperatingSystemMXBean();

        if(bean.isPresent()) {

            return ImmutableList.<MetricFamilySamples>builder()
                    .add(new GaugeMetricFamily("system_load_average", "System load average", bean.get().getSystemLoadAverage()))
                    .build();
        }

        return ImmutableList.of();
    }



    private Optional<OperatingSystemMXBean> getOperatingSystemMXBean() {

        try {
            // A non-pattern name matches at most one MBean, so findAny picks that one or yields
            // empty; the proxy reads each attribute through the server when it is called.
            return mBeanServer
                    .queryNames(new ObjectName(JMX_QUERY), null)
                    .stream()
                    .findAny()
                    .map(o -> JMX.newMXBeanProxy(mBeanServer, o, OperatingSystemMXBean.class));
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException("Unable to fetch OperatingSystemMXBean", e);
        }

    }
}
