/*
 * Writes each formatted metrics line to a FormattedLogging logger at info level, serving as the
 * default write function of SplunkMetricsFactory.
 */
package com.mitebex.apex.component.scheduling.metrics.splunk;

import com.mitebex.foundation.log.FormattedLogging;

import java.util.function.Consumer;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * A default implementation of the Metrics write function
 */
@Immutable
@ThreadSafe
public class WriteMetricsToFormattedLogger implements Consumer<String>
{

    public static WriteMetricsToFormattedLogger createDefault()
    {
        return builder().build();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private final FormattedLogging logger;

    private WriteMetricsToFormattedLogger(final Builder builder)
    {
        this.logger = builder.logger;
    }

    @Override
    public void accept(final String  metricsLine)
    {
        // The line is passed as an argument to the fixed "{0}" pattern, not used as the pattern
        // itself.
        logger.info("{0}", metricsLine);
    }

    public static class Builder
    {

        /**
         * Defaults to a logger named for this class; withLogger replaces it.
         */
        private FormattedLogging logger = FormattedLogging
                .getLogger(WriteMetricsToFormattedLogger.class);

        private Builder()
        {
        }

        public Builder withLogger(@NotNull final FormattedLogging logger)
        {
            this.logger = logger;
            return this;
        }

        public WriteMetricsToFormattedLogger build()
        {
            return new WriteMetricsToFormattedLogger(this);
        }

    }

}
