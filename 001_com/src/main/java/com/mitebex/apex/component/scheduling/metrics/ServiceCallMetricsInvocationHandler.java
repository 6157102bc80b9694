/*
 * Times each call made through a dynamic proxy and records its outcome in a fresh sub metrics
 * object named after the called method. wrap builds the handler around a target and parent
 * metrics, and createProxy returns a proxy of the target interface backed by it. invoke forwards
 * each call to the target, records error and timeMs, then closes the sub metrics.
 */
package com.mitebex.apex.component.scheduling.metrics;

import com.google.common.base.Stopwatch;
import com.mitebex.foundation.log.FormattedLogging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;
import javax.validation.constraints.NotNull;

/**
 * Wraps a service interface and measures latency and error rates at the method
 * level
 *
 * @param <T> the type of the wrapped service
 */
@Immutable
public class ServiceCallMetricsInvocationHandler<T> implements InvocationHandler
{

    private static final FormattedLogging LOGGER = FormattedLogging
            .getLogger(ServiceCallMetricsInvocationHandler.class);

    private static final String METRIC_ERROR = "error";

    private static final String METRIC_TIME = "timeMs";

    private final Metrics parentMetrics;

    private final T target;

    public static <T> ServiceCallMetricsInvocationHandler<T> wrap(@NotNull final T target,
            @NotNull final Metrics parentMetrics)
    {
        return new ServiceCallMetricsInvocationHandler<T>(target, parentMetrics);
    }

    private ServiceCallMetricsInvocationHandler(final T target, final Metrics parentMetrics)
    {
        this.target = target;
        this.parentMetrics = parentMetrics;
    }

    @Override
    public Object invoke(final Object proxy,
                                  final Method method,
                                  final Object[] args) throws Throwable
    {

        // A new child per call keeps calls from sharing counters; with a parent operation "job", a
        // call to fetch records under "job.fetch".
        final Metrics metrics = this.parentMetrics.createSubMetrics(method.getName());
        final Object result;
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        try
        {
            stopwatch.start();
            result = method.invoke(this.target, args);
            metrics.addCountMetric(METRIC_ERROR, 0L);
        }
        catch(InvocationTargetException e)
        {
            // The target's own exception is unwrapped and rethrown, so proxy callers see it as if
            // they had called the target directly. Reflection failures such as
            // IllegalAccessException skip the error count but are still timed in finally.
            metrics.addCountMetric(METRIC_ERROR, 1L);
            throw e.getCause();
        }
        finally
        {
            stopwatch.stop();
            metrics.putNumberMetric(METRIC_TIME, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            // Closing runs even when the call fails. closeMetrics logs a RuntimeException instead
            // of throwing it, so a failing close handler cannot replace the call's result or
            // exception.
            this.closeMetrics(metrics);
        }
        return result;
    }

    public T createProxy(final Class<T> targetInterface)
    {
        return targetInterface.cast(Proxy.newProxyInstance(targetInterface.getClassLoader(),
                new Class[]{targetInterface}, this));
    }

    private void closeMetrics(final Metrics metrics)
    {
        try
        {
            metrics.close();
        }
        catch(RuntimeException e)
        {
            LOGGER.error("Failed to close metrics", e);
        }
    }
    
}
