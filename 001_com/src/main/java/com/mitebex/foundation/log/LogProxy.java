package com.mitebex.foundation.log;

/**
 * A {@link FormattedLogging} that hands itself out as its logger.
 */
public class LogProxy extends FormattedLogging {

    public LogProxy(Class<?> clazz) {
        super(clazz);
    }

    public FormattedLogging getLogger() {
        return this;
    }
}
