/*
 * Builds metrics objects whose close step formats them with FormatToSplunkMetrics and passes the
 * resulting line to a write function, which by default logs it. Each createMetrics call returns a
 * fresh DefaultMetrics carrying the configured service and operation names, the close handler, and
 * an adapter back to this factory. Through that adapter, sub metrics made from it also format and
 * write their line on close.
 */
package com.mitebex.apex.component.scheduling.metrics.splunk;

import com.mitebex.apex.component.scheduling.metrics.DefaultMetrics;
import com.mitebex.apex.component.scheduling.metrics.Jsonable;
import com.mitebex.apex.component.scheduling.metrics.Metrics;
import com.mitebex.apex.component.scheduling.metrics.MetricsFactory;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Creates Metrics that are written as Splunk key/value lines when closed
 */
@Immutable
@ThreadSafe
public class SplunkMetricsFactory implements MetricsFactory<Metrics>
{

    public static Builder builder()
    {
        return new Builder();
    }

    private final String service;

    private final String operation;

    private final Consumer<String> write;

    private final Function<Jsonable, String> transform;

    private SplunkMetricsFactory(Builder builder)
    {
        this.write = builder.write;
        this.service = builder.service;
        this.operation = builder.operation;
        this.transform = FormatToSplunkMetrics.create();
    }

    @Override
    public Metrics createMetrics()
    {
        // The transform runs before the write: the handler first builds the line from the closed
        // metrics, then hands the string to the write function.
        final Consumer<Jsonable> closeHandler = HandleCloseBy.first(this.transform)
                .andFinally(this.write);

        // Adapts this factory to the MetricsFactory<DefaultMetrics> type that
        // DefaultMetrics.Builder accepts. The cast holds because createMetrics here always builds
        // a DefaultMetrics.
        class Adapter implements MetricsFactory<DefaultMetrics>
        {

            @Override
            public DefaultMetrics createMetrics()
            {
                return (DefaultMetrics)SplunkMetricsFactory.this.createMetrics();
            }

        }

        return DefaultMetrics.builder().withServiceName(this.service)
                .withOperationName(this.operation).withCloseHandler(closeHandler)
                .withFactory(new Adapter()).build();
    }

    public static class Builder
    {

        private String service = "";

        private String operation = "";

        /**
         * Unless withWriteFunction replaces it, lines go to the info log through
         * WriteMetricsToFormattedLogger.
         */
        private Consumer<String> write = WriteMetricsToFormattedLogger.createDefault();

        private Builder()
        {
        }

        public Builder withWriteFunction(Consumer<String> write)
        {
            this.write = write;
            return this;
        }

        public Builder withServiceName(String name)
        {
            this.service = name;
            return this;
        }

        public Builder withOperationName(String name)
        {
            this.operation = name;
            return this;
        }

        public SplunkMetricsFactory build()
        {
            return new SplunkMetricsFactory(this);
        }

    }

    private static class HandleCloseBy
    {

        private static HandleCloseBy first(Function<Jsonable, String> transform)
        {
            return new HandleCloseBy(transform);
        }

        private final Function<Jsonable, String> transform;

        private HandleCloseBy(Function<Jsonable, String> transform)
        {
            this.transform = transform;
        }

        /**
         * Composes transform and consumer into the Consumer<Jsonable> that DefaultMetrics calls on
         * close.
         */
        private Consumer<Jsonable> andFinally(Consumer<String> consumer)
        {
            return json ->
            {
                final String transformedMetric = this.transform.apply(json);
                consumer.accept(transformedMetric);
            };
        }
    }

}
