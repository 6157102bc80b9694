/*
 * Declares a per-operation metrics record: string properties for naming, string or numeric
 * metrics, counts that accumulate, a close step that ends the record, and the derivation of child
 * records for sub-operations.
 */
package com.mitebex.apex.component.scheduling.metrics;

import javax.annotation.concurrent.NotThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * Thread safety depends on the use of the implementing class.
 */
@NotThreadSafe
public interface Metrics
{

    //------------------------------------------//
    //--Common Methods--//
    //------------------------------------------//

    void putProperty(@NotNull final String name, @NotNull final String value);

    void putStringMetric(@NotNull final String name, @NotNull final String value);

    void putNumberMetric(@NotNull final String name, long value);

    void putNumberMetric(@NotNull final String name, double value);

    /**
     * Adds count to any numeric value already stored under name instead of replacing it.
     */
    void addCountMetric(@NotNull final String name, @NotNull final long count);

    void close();

    //------------------------------------------//
    //--Naming Convenience Methods--//
    //------------------------------------------//

    @NotNull
    String getServiceName();

    @NotNull
    String getOperationName();

    @NotNull
    Metrics createSubMetrics(String newOperationName);

}
