package com.mitebex.apex.component.scheduling.metrics;

import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * Implementations of the MetricsFactory interface are generally expected to be
 * thread safe with respect to the creation function. The returned Metrics
 * are then in turn expected to abide by the thread-safety requirements
 * stipulated by the {@link Metrics} and {@link Jsonable} interfaces.
 *
 * @param <T> the type of Metrics created
 */
@ThreadSafe
public interface MetricsFactory<T extends Metrics>
{

    /**
     * Each call is expected to return a fresh Metrics instance.
     */
    @NotNull
    T createMetrics();
    
}
