package com.mitebex.foundation.log;

import com.mitebex.foundation.utility.StringUtility;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.MDC;

/**
 * Wraps an Apache Log4J 2 logger and supports formatted messages with structured meta data.
 */
public class FormattedLogging {

    private static final String META = "META";

    private static final String KEY_VALUE_SEPARATOR = " ";

    private final Logger logger;

    static {
        // Records the process id once per class load under PID. The runtime name is usually
        // "pid@host", so the part before '@' is kept.
        try {
            String pid = ManagementFactory.getRuntimeMXBean().getName();
            if (pid != null) {
                pid = pid.split("@")[0];
            }
            MDC.put(MetaKeys.PID.toString(), pid);
        } catch (Exception ex) {
            // Logging is not yet usable here, so the failure is written to stderr instead.
            System.err.println(ex);
        }
    }

    protected FormattedLogging(Logger logger) {
        this.logger = logger;
    }

    protected FormattedLogging(String name) {
        this.logger = LogManager.getLogger(name);
    }

    protected FormattedLogging(Class<?> klass) {
        this.logger = LogManager.getLogger(klass);
    }

    public static FormattedLogging getLogger(Class<?> klass) {
        return new FormattedLogging(klass);
    }

    public static FormattedLogging getLogger(String name) {
        return new FormattedLogging(name);
    }

    /**
     * Wraps an existing {@link Logger}. Recommend to not call this method directly, but instead first use the
     * static log factory methods or dependency injection:
     * {@link #getLogger(Class)} or {@link #getLogger(String)}
     *
     * @param logger Logger to wrap
     * @return A new {@link FormattedLogging}, wrapping logger
     */
    public static FormattedLogging getLogger(Logger logger) {
        return new FormattedLogging(logger);
    }

    /**
     * Process the replacement arguments while logging. Thread safe.
     *
     * @param logRef  the reference to the log message pattern
     * @param args Substitution arguments for the format pattern
     * @return the formatted message
     */
    public String format(LogMessages logRef, Object... args) {
        // If the pattern is malformed, the error is logged and an empty message is returned
        // instead of the exception being thrown.
        try {
            return LogMessageFormatter.format(logRef.getLogMessage(), args);
        } catch (IllegalArgumentException e) {
            logger.error(e);
            return "";
        }
    }

    /**
     * Process the replacement arguments while logging. Thread safe.
     *
     * @param message the log message format (see {@link MessageFormat})
     * @param args Substitution arguments for the format pattern
     * @return the formatted message
     */
    public String format(String message, Object... args) {
        try {
            return LogMessageFormatter.format(message, args);
        } catch (IllegalArgumentException e) {
            logger.error(e);
            return "";
        }
    }

    private void log(Level level, LogMessages logRef, Object... args) {
        // The level is checked first so that disabled levels skip the formatting and MDC work.
        if (logger.isEnabled(level)) {
            try {
                putMeta(args);
                logger.log(level, format(logRef, args));
            } catch (IllegalArgumentException e) {
                logger.error(e);
            } finally {
                // META is cleared after every call so that metadata does not carry over to later
                // log lines on the same thread.
                MDC.remove(META);
            }
        }
    }

    /**
     * Process the replacement arguments while logging. Thread safe.
     *
     * @param level  The level in which the message will be logged.
     * @param format   the format pattern (see {@link MessageFormat})
     * @param args Substitution arguments for the format pattern
     */
    private void log(Level level, String format, Object... args) {
        if (logger.isEnabled(level)) {
            try {
                putMeta(args);
                logger.log(level, LogMessageFormatter.format(format, args));
            } catch (IllegalArgumentException e) {
                logger.error(e);
            } finally {
                MDC.remove(META);
            }
        }
    }

    /**
     * Logs a message together with a throwable.
     *
     * @param level  The level used to log the message.
     * @param message the log message to log with
     * @param e       The throwable exception to log.
     */
    public void log(Level level, String message, Throwable e) {
        if (logger.isEnabled(level)) {
            try {
                // Passes null because there are no arguments; only the MDC context contributes to
                // META.
                putMeta(null);
                logger.log(level, message, e);
            } catch (IllegalArgumentException iae) {
                logger.error(iae);
            } finally {
                MDC.remove(META);
            }
        }
    }

    /**
     * Logs a throwable with its message.
     *
     * @param level  The level used to log the message.
     * @param e       The throwable exception to log.
     */
    private void log(Level level, Throwable e) {
        if (logger.isEnabled(level)) {
            try {
                putMeta(null);
                // The throwable's message is used as the text, which may be null.
                logger.log(level, e.getMessage(), e);
            } catch (IllegalArgumentException iae) {
                logger.error(iae);
            } finally {
                MDC.remove(META);
            }
        }
    }

    public void log(Level level, String message) {
        if (logger.isEnabled(level)) {
            try {
                putMeta(null);
                logger.log(level, message);
            } catch (IllegalArgumentException iae) {
                logger.error(iae);
            } finally {
                MDC.remove(META);
            }
        }
    }

    public void trace(String format, Object... args) {
        log(Level.TRACE, format, args);
    }

    public void trace(String message) {
        log(Level.TRACE, message);
    }

    public void trace(LogMessages logRef, Object... arguments) {
        log(Level.TRACE, logRef, arguments);
    }

    public void debug(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void debug(String message) {
        log(Level.DEBUG, message);
    }

    public void debug(LogMessages logRef, Object... arguments) {
        log(Level.DEBUG, logRef, arguments);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void info(String message, Throwable e) {
        log(Level.INFO, message, e);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void info(LogMessages logRef, Object... arguments) {
        log(Level.INFO, logRef, arguments);
    }

    public void warn(String format, Object... args) {
        log(Level.WARN, format, args);
    }

    public void warn(String message, Throwable e) {
        log(Level.WARN, message, e);
    }

    public void warn(String message) {
        log(Level.WARN, message);
    }

    public void warn(Throwable e) {
        log(Level.WARN, e);
    }

    public void warn(LogMessages logRef, Object... arguments) {
        log(Level.WARN, logRef, arguments);
    }

    public void error(String format, Object... args) {
        log(Level.ERROR, format, args);
    }

    public void error(String message, Throwable e) {
        log(Level.ERROR, message, e);
    }

    public void error(String message) {
        log(Level.ERROR, message);
    }

    public void error(Throwable e) {
        log(Level.ERROR, e);
    }

    public void error(LogMessages logRef, Object... arguments) {
        log(Level.ERROR, logRef, arguments);
    }

    public void fatal(String format, Object... args) {
        log(Level.FATAL, format, args);
    }

    public void fatal(String message, Throwable e) {
        log(Level.FATAL, message, e);
    }

    public void fatal(String message) {
        log(Level.FATAL, message);
    }

    public void fatal(Throwable e) {
        log(Level.FATAL, e);
    }

    public void fatal(LogMessages logRef, Object... arguments) {
        log(Level.FATAL, logRef, arguments);
    }

    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    public boolean isTraceEnabled() {
        return this.logger.isTraceEnabled();
    }

    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return this.logger.isEnabled(Level.WARN);
    }

    public String getName() {
        return this.logger.getName();
    }

    /**
     * META combines structured arguments first and the other MDC entries second; it is left unset
     * when both are blank.
     */
    private void putMeta(Object[] arguments) {
        String mdcString = getMdcString();
        String metaString = getMetaString(arguments);

        if (StringUtils.isNotBlank(mdcString) && StringUtils.isNotBlank(metaString)) {
            MDC.put(META, new StringJoiner(KEY_VALUE_SEPARATOR)
                    .add(metaString)
                    .add(mdcString)
                    .toString());
        } else if (StringUtils.isNotBlank(mdcString)) { // blank string cannot be put into MDC
            MDC.put(META, mdcString);
        } else if (StringUtils.isNotBlank(metaString)) {
            MDC.put(META, metaString);
        }
    }

    private String getMdcString() {
        Map<String, String> data = MDC.getCopyOfContextMap();
        // If PID is the only entry, there is nothing to add to the context.
        if (data == null || data.isEmpty() || ((data.size() == 1) && StringUtils.isNotBlank(MDC.get(MetaKeys.PID
                .name())))) {
            return null;
        }
        return data.entrySet()
                .stream()
                .filter(entry -> StringUtils.isNotBlank(entry.getKey())
                        && entry.getValue() != null
                        && StringUtils.isNotBlank(entry.getValue())
                        && !entry.getKey().equalsIgnoreCase(MetaKeys.PID.name())
                        && !MetaKeys.isPrivateKey(entry.getKey()))
                .map(entry -> constructKeyValue(entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(KEY_VALUE_SEPARATOR));
    }

    /**
     * Only StructuredArgument values that are not null are included; for example v("a",1L), "x",
     * v("b",null) gives "a=1".
     */
    private String getMetaString(Object[] arguments) {
        if (arguments == null || arguments.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : arguments) {
            if (arg instanceof StructuredArgument) {
                StructuredArgument pair = (StructuredArgument) arg;
                String key = pair.getKey();
                Object value = pair.getValue();
                if (value != null) {
                    sb.append(" ").append(constructKeyValue(key, value));
                }
            }
        }
        return StringUtils.strip(sb.toString());
    }

    private String constructKeyValue(String key, Object value) {
        if (value != null) {
            // Longs and Booleans are printed without quotes.
            if (value instanceof Long) {
                return key + "=" + value;
            } else if (value instanceof Boolean) {
                return key + "=" + String.valueOf(value);
            }
            String valueStr = value.toString();
            // Values containing a quote are Java-escaped and then quoted; values with whitespace
            // are quoted, so the space-separated key=value pairs can still be told apart.
            if (StringUtils.contains(valueStr, '"')) {
                valueStr = StringUtility.quote(StringEscapeUtils.escapeJava(valueStr));
            } else if (StringUtils.containsWhitespace(valueStr)) {
                valueStr = StringUtility.quote(valueStr);
            }

            return key + "=" + valueStr;
        }
        return null;
    }
}
