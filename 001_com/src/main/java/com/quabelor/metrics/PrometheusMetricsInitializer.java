/*
 * Registers Prometheus collectors with the default registry once per class loader: hotspot
 * defaults, Hibernate statistics for every SessionFactory bean, and the JMX-backed Hikari, Jetty
 * and OS collectors sharing the platform MBeanServer. init reads the bean factory, so
 * setBeanFactory must have run first.
 */
package com.quabelor.metrics;

import io.prometheus.client.hibernate.HibernateStatisticsCollector;
import io.prometheus.client.hotspot.DefaultExports;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import org.hibernate.SessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Hookup for prometheus collectors.
 */
public class PrometheusMetricsInitializer implements BeanFactoryAware {

    /**
     * Static, so a second instance or a repeated init call in the same class loader registers
     * nothing again.
     */
    private static boolean initializeOnce = true;

    private ListableBeanFactory beanFactory;

    public void init() {

        if(initializeOnce) {

            //Export java.lang and buffer pool metrics.
            DefaultExports.initialize();

            //Setup hibernate metrics.
            HibernateStatisticsCollector hsc = new HibernateStatisticsCollector();
            // Each SessionFactory is added under its bean name.
            beanFactory.getBeansOfType(SessionFactory.class).forEach((key, value) -> hsc.add(value, key));
            hsc.register();

            //Setup hikari metrics.
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            HikariCollector hikariCollector = new HikariCollector(mBeanServer);
            hikariCollector.register();

            //Setup jetty metrics.
            JettyStatisticsCollector jettyStatisticsCollector = new JettyStatisticsCollector(mBeanServer);
            jettyStatisticsCollector.register();

            //Setup compute metrics(java.lang.OperatingSystemMXBeans).
            OsCollector osCollector = new OsCollector(mBeanServer);
            osCollector.register();

            // The flag is cleared only after every registration has succeeded, so if one throws, a
            // later init starts again from the beginning.
            initializeOnce= false;
        }
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // The cast requires a ListableBeanFactory, which getBeansOfType in init depends on; any
        // other factory type throws ClassCastException here.
        this.beanFactory = (ListableBeanFactory)beanFactory;
    }
}
