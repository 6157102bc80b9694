/*
 * Logs paired BEGIN and END lines at INFO for named startup steps, keyed by the exact message
 * text. begin records the start instant in a static map and end removes it, reporting the elapsed
 * whole seconds. Each begin should therefore be matched by one end with the same text.
 */
package com.mitebex.foundation.log;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeStartupLogHelper {
    private static final Logger LOGGER = LogManager.getLogger(NodeStartupLogHelper.class);

    private static final String BEGIN = "BEGIN ";
    /**
     * Padded to the width of BEGIN, so messages line up in the log.
     */
    private static final String END = "END   ";

    /**
     * Static map shared by all callers; it holds at most one start per message text, and end
     * clears each entry.
     */
    private static Map<String, Instant> startSet = new HashMap<>();

    private static void log(String message) {
        LOGGER.info(message);
    }

    public static void begin(String message) {
        // A second begin without an end replaces the earlier start, so the later END measures from
        // the second begin; a warning is logged.
        if (startSet.put(message, Instant.now()) != null) {
            LOGGER.warn(String.format("duplicate %s message: %s", BEGIN, message));
        }

        log(buildBeginMessage(message));
    }

    public static void end(String message) {
        Instant start = startSet.remove(message);

        // An end with no matching begin, including a second end for the same text, still logs END
        // but with an unknown duration.
        if (start == null) {
            LOGGER.warn("missing start for message: " + message);
            log(buildEndMessage(message));
        } else {
            log(buildEndMessage(message, Duration.between(start, Instant.now())));
        }
    }

    private static String buildBeginMessage(String message) {
        return String.format("%s %s", BEGIN, message);
    }

    private static String buildEndMessage(String message) {
        return String.format("%s %s %s", END, message, "(duration unknown)");
    }

    private static String buildEndMessage(String message, Duration duration) {
        // getSeconds truncates, e.g. 2.9 seconds is shown as 2.
        return String.format("%s %s %s", END, message, "(duration: " + duration.getSeconds() + " seconds)");
    }
}
