/*
 * Prometheus collector that reports connection counts for every Hikari pool registered in a JMX
 * MBean server. On each scrape, collect queries the server for pool MBeans and wraps each one in a
 * HikariPoolMXBean proxy. It then builds four gauge families, one per count, each with one sample
 * per pool. The instance and type labels come from parsing the MBean name, which must have the
 * form "com.zaxxer.hikari:type=Pool (<instance>_<type>)", or the scrape fails with
 * IllegalArgumentException.
 */
package com.quabelor.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.zaxxer.hikari.HikariPoolMXBean;

import io.prometheus.client.Collector;
import io.prometheus.client.GaugeMetricFamily;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.lang3.tuple.Pair;

public class HikariCollector extends Collector
{
    private static final List<String> LABELS = ImmutableList.of( "instance", "type" );
    /**
     * Group 1 captures the pool name between the parentheses of the MBean name.
     */
    private static final Pattern PATTERN = Pattern.compile( "com.zaxxer.hikari:type=Pool \\((.*?)\\)" );
    /**
     * ObjectName pattern whose value wildcard matches pool MBeans with any name in parentheses.
     */
    private static final String JMX_QUERY = "com.zaxxer.hikari:type=Pool (*)";
    private final MBeanServer mBeanServer;

    public HikariCollector( MBeanServer mBeanServer )
    {
        this.mBeanServer = mBeanServer;
    }

    @Override
    public List<MetricFamilySamples> collect()
    {
        List<Pair<ObjectName, HikariPoolMXBean>> beans = getHikariMBeans();
        // With no pools registered, an empty list is returned instead of four families that have
        // no samples.
        if ( beans.size() <= 0 )
        {
            return ImmutableList.of();
        }

        List<MetricFamilySamples> metrics = Lists.newArrayList();
        metrics.add( createMetric( beans, "hikaricp_threads_awaiting_connection", "Threads awaiting connection", HikariPoolMXBean::getThreadsAwaitingConnection ) );
        metrics.add( createMetric( beans, "hikaricp_total_connections", "Total connections", HikariPoolMXBean::getTotalConnections ) );
        metrics.add( createMetric( beans, "hikaricp_idle_connections", "Idle connections", HikariPoolMXBean::getIdleConnections ) );
        metrics.add( createMetric( beans, "hikaricp_active_connections", "Active connections", HikariPoolMXBean::getActiveConnections ) );
        return ImmutableList.copyOf( metrics );
    }

    private List<Pair<ObjectName, HikariPoolMXBean>> getHikariMBeans()
    {
        try
        {
            Set<ObjectName> beanNames = mBeanServer.queryNames( new ObjectName( JMX_QUERY ), null );
            // Each proxy reads its attribute from the MBean only when a getter is called, so the
            // values are current as of createMetric.
            return beanNames.stream().map( p -> Pair.of( p, JMX.newMXBeanProxy( mBeanServer, p, HikariPoolMXBean.class ) ) ).collect( Collectors.toList() );

        }
        catch ( MalformedObjectNameException e )
        {
            // The query is a constant, so this only happens if the pattern string is broken; it is
            // rethrown as an unchecked exception.
            throw new RuntimeException( "Unable to fetch Hikari Beans", e );
        }
    }

    private GaugeMetricFamily createMetric( List<Pair<ObjectName, HikariPoolMXBean>> beans, String name, String help, Function<HikariPoolMXBean, Integer> valueProducer )
    {
        GaugeMetricFamily gaugeMetricFamily = new GaugeMetricFamily( name, help, LABELS );

        beans.forEach( p ->
        {
            Pair<String, String> instanceAndPoolType = getInstanceAndPoolType( p.getLeft().toString() );
            // Label values follow the order of LABELS; for "Pool (db1_main)" the sample gets
            // instance "db1" and type "main".
            gaugeMetricFamily.addMetric( ImmutableList.of( instanceAndPoolType.getLeft(), instanceAndPoolType.getRight() ), valueProducer.apply( p.getRight() ) );
        } );

        return gaugeMetricFamily;
    }

    /**
     * Figure an instance and a pool type from bean name
     */
    @VisibleForTesting
    Pair<String, String> getInstanceAndPoolType(String poolName)
    {
        Matcher matcher = PATTERN.matcher( poolName );
        if ( !matcher.matches() )
        {
            throw new IllegalArgumentException( "Unable to extract the pool name for: " + poolName );
        }
        // Only the first two parts are used: "db1_read_only" splits into three parts and gives
        // instance "db1" and type "read", while "db1" alone throws below.
        String[] split = matcher.group( 1 ).split( "_" );
        if ( split.length < 2 )
        {
            throw new IllegalArgumentException( "poolName must use the format: <instance>_<pool type>" );
        }
        return Pair.of( split[ 0 ], split[ 1 ] );
    }
}
