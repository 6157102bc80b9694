package com.quabelor.metrics;

/**
 * The possible types of metrics.
 *
 */
public enum MetricType {

    /**
     * Kinds of metric: a running count, a point-in-time value, or an elapsed time.
     */
    COUNT,

    GAUGE,

    TIME;

}
