/*
 * Sends StatsD counters, timings and gauges through a NonBlockingStatsDClient that initialize
 * builds from a properties file on the classpath. initialize reads the file name from
 * configurationFile, so the setter has to run first. When the file is absent, has no SERVER_IP, or
 * fails to load or parse, statsd ends up null and every reporting method does nothing. Each
 * reporting method joins its suffixes onto the name through Metric.appendSuffix before sending,
 * and destroy stops the client.
 */
package com.quabelor.metrics;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClientErrorHandler;

import java.io.InputStream;
import java.util.Properties;

/**
 * Main class to manage the interactions with a metrics server.
 *
 */
public class Metrics {

    // Default port used by the StatsD server.
    private static final int DEFAULT_SERVER_PORT = 8125;

    /**
     * Required configurations.
     */
    private static final String SERVER_IP = "SERVER_IP";
    /**
     * Property keys looked up in the loaded file; only SERVER_IP is required, and the port falls
     * back to DEFAULT_SERVER_PORT.
     */
    private static final String SERVER_PORT = "SERVER_PORT";

    /**
     * Metric names reported to the StatsD server.
     */
    public class Name {
        /**
         * Every name sent is prefixed by the client, so POST_NOTIFICATIONS_REQUEST_FAILED is sent
         * as "quabelor.api.post.notifications.request.failed".
         */
        private static final String PREFIX = "quabelor";

        /**
         * Callers pass these as metricName, and suffixes are appended after a dot, so a suffix
         * "sms" gives "api.post.notifications.request.succeeded.sms".
         */
        public static final String POST_NOTIFICATIONS_REQUEST_SUCCEEDED = "api.post.notifications.request.succeeded";
        public static final String POST_NOTIFICATIONS_REQUEST_FAILED = "api.post.notifications.request.failed";
        public static final String POST_NOTIFICATIONS_RESPONSE_ELAPSED_TIME = "api.post.notifications.response.elapsedTime";

        public static final String PROVIDER_MESSAGE_DELIVERY_ELAPSED_TIME = "provider.message.delivery.elapsedTime";
        public static final String PROVIDER_MESSAGE_DELIVERY_SUCCEEDED = "provider.message.delivery.succeeded";
        public static final String PROVIDER_MESSAGE_QUERY_ELAPSED_TIME = "provider.message.query.elapsedTime";

        public static final String NOTIFICATIONS_MESSAGE_QUEUE_SIZE = "notifications.message.queue.size";
        public static final String NOTIFICATIONS_CALLBACKS_MESSAGE_DELIVERY_SUCCEEDED = "notifications.callbacks.delivery.succeeded";
        public static final String NOTIFICATIONS_CALLBACKS_MESSAGE_QUEUE_SIZE = "notifications.callbacks.queue.size";

        public static final String NOTIFICATIONS_CLIENT_RATE = "notifications.rate.client";
        public static final String NOTIFICATIONS_CLIENT_RATE_DYNAMIC = "notifications.rate.client.dynamic";
        public static final String NOTIFICATIONS_COLLECTED_RATE = "notifications.rate.collected";
        public static final String NOTIFICATIONS_OBTAINED_RATE = "notifications.rate.obtained";

        public static final String AUTHENTICATION_ACTIVE_SESSIONS = "authentication.activeSessions";

    }

    /**
     * Errors the client hands to its handler are logged at error level and not rethrown, so
     * reporting failures never reach callers.
     */
    private class XMStatsDClientErrorHandler implements StatsDClientErrorHandler {
        @Override
        public void handle(Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Instance field, read by the non-static inner error handler of this same object.
     */
    private FormattedLogging logger = FormattedLogging.getLogger(Metrics.class);
    private NonBlockingStatsDClient statsd;
    private String configurationFile;

    public void initialize() {
        // The config file might not exist. That is okay, since the metrics functionality might not be enabled.
        try (InputStream inStream = this.getClass().getClassLoader().getResourceAsStream(getConfigurationFile())) {
            if (inStream != null) {
                Properties properties = new Properties();
                properties.load(inStream);

                String serverIP = (String) properties.get(SERVER_IP);
                String serverPort = (String) properties.get(SERVER_PORT);

                // A missing key is logged as "null".
                logger.debug("Statsd server - " + serverIP + ":" + serverPort);

                // A file with SERVER_IP set and SERVER_PORT blank or absent connects on port 8125.
                if (!StringUtility.isEmptyString(serverIP)) {
                    int serverPortInt = DEFAULT_SERVER_PORT;
                    if (!StringUtility.isEmptyString(serverPort)) {
                        // A non-numeric port throws NumberFormatException, which the catch below
                        // turns into a disabled client.
                        serverPortInt = Integer.valueOf(serverPort);
                    }

                    statsd = new NonBlockingStatsDClient(Name.PREFIX, serverIP, serverPortInt,
                        new XMStatsDClientErrorHandler());

                    logger.info("Metrics client initialized.");

                } else {
                    logger.info("Failed to initialize metrics client "
                        + "because the server IP is not configured.");
                }
            }

        } catch (Exception ex) {

            // Resetting to null keeps the null guards in the reporting methods valid after any
            // failure.
            statsd = null;
            logger.error("Failed to initialize metrics client: ", ex);

        }

    }

    public void incrementCounter(String metricName) {
        // The cast passes a null array, which appendSuffix skips, so the name is sent unchanged.
        incrementCounter(metricName, (String[]) null);
    }

    public void incrementCounter(String metricName, String... suffixes) {

        if (statsd != null) {
            statsd.increment(Metric.appendSuffix(metricName, suffixes));
        }

    }

    public void time(String metricName, long elapsedTime) {
        time(metricName, elapsedTime, (String[]) null);
    }

    public void time(String metricName, long elapsedTime, String... suffixes) {

        if (statsd != null) {
            // The long is narrowed to int by keeping its low 32 bits, so an elapsed value above
            // Integer.MAX_VALUE is sent as a different, possibly negative, number.
            statsd.time(Metric.appendSuffix(metricName, suffixes),
                Long.valueOf(elapsedTime).intValue());
        }

    }

    public void gauge(String metricName, int value) {
        gauge(metricName, value, (String[]) null);
    }

    public void gauge(String metricName, int value, String... suffixes) {

        if (statsd != null) {
            statsd.gauge(Metric.appendSuffix(metricName, suffixes), value);
        }

    }

    public void destroy() {

        if (statsd != null) {
            // statsd is not cleared after stopping, so later reporting calls still reach the
            // stopped client.
            statsd.stop();
        }

    }

    public String getConfigurationFile() {
        return configurationFile;
    }

    public void setConfigurationFile(String configurationFile) {
        this.configurationFile = configurationFile;
    }

}
