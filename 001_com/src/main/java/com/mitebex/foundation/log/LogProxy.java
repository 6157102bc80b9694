/*
 * Extends FormattedLogging with log-prefixed helpers that forward message-key logging and
 * formatting. getLogger returns the instance itself, so callers that ask for a logger receive the
 * proxy.
 */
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

    /**
     * Returns an empty string for an invalid pattern, since format catches the
     * IllegalArgumentException and logs it.
     */
    public String logString(LogMessages logRef, Object... params) {
        return format(logRef, params);
    }

    public void logDebug(LogMessages logRef, Object... params) {
        debug(logRef, params);
    }

    public void logInfo(LogMessages logRef, Object... params) {
        info(logRef, params);
    }

    public void logWarn(LogMessages logRef, Object... params) {
        warn(logRef, params);
    }

    public void logError(LogMessages logRef, Object... params) {
        error(logRef, params);
    }

    /**
     * Logs at ERROR with the throwable's own message as the text, plus the throwable itself.
     */
    public void logStackTrace(Throwable throwable) {
        error(throwable);
    }
}
