/*
 * Tells a throttle proxy about an update by sending an HTTP GET to its URL. The request runs
 * either in the background on a fixed thread pool or on the caller's thread. Both entry points
 * apply the same checks: a blank URL or "undefined" (trimmed, any case) is only logged, and a URL
 * that is not valid http or https is logged and skipped. ThrottleInformer performs the request and
 * logs its outcome together with the current pool backlog. destroy stops the pool.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.httpclient.HttpMultiThreadClientFactory;
import com.mitebex.apex.component.httpclient.HttpMultiThreadedClientFactoryImpl;
import com.mitebex.apex.services.messaging.VoxeoThrottleService;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

public class VoxeoThrottleServiceImpl extends AlarmPointObject implements VoxeoThrottleService {

    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(VoxeoThrottleServiceImpl.class);

    /**
     * Has a fixed size of numberThread; extra requests wait in the pool's queue.
     */
    private final ExecutorService threadPool;
    private final HttpMultiThreadClientFactory httpClientFactory;
    
    public VoxeoThrottleServiceImpl(int numberThread, int soTimeout, int connectionTimeout, int maxTotalConnections) {
        threadPool = Executors.newFixedThreadPool(numberThread);
        httpClientFactory = new HttpMultiThreadedClientFactoryImpl(soTimeout, connectionTimeout, maxTotalConnections);
    }

    public void destroy() {
        // Interrupts running requests and drops any that are still queued.
        threadPool.shutdownNow();
    }

    @Override
    public void updateThrottleProxy(String proxyUrl) {
        // The "undefined" test trims the URL, but the validator below receives the untrimmed
        // string.
        if (!StringUtils.isBlank(proxyUrl) && !proxyUrl.trim().equalsIgnoreCase("undefined")) {
            UrlValidator urlValidator = new UrlValidator(new String[]{"http", "https"});

            if (!urlValidator.isValid(proxyUrl)) {
                logInfo(LogMessages.PROXY_INVALID_URL, proxyUrl);
            } else {
                ThrottleInformer informer = new ThrottleInformer(proxyUrl);
                // Returns at once; the outcome appears only in the logs.
                threadPool.execute(informer);
            }
        } else {
            logInfo(LogMessages.PROXY_NOT_SET);
        }
    }

    @Override
    public void updateAndSynchWithThrottleProxy(String proxyUrl) {
        if (!StringUtils.isBlank(proxyUrl) && !proxyUrl.trim().equalsIgnoreCase("undefined")) {
            UrlValidator urlValidator = new UrlValidator(new String[]{"http", "https"});

            if (!urlValidator.isValid(proxyUrl)) {
                logInfo(LogMessages.PROXY_INVALID_URL, proxyUrl);
            } else {
                ThrottleInformer informer = new ThrottleInformer(proxyUrl);
                // Blocks the caller until the response arrives or the client's timeouts fire;
                // failures are logged, not thrown.
                informer.run();
            }
        } else {
            logInfo(LogMessages.PROXY_NOT_SET);
        }
    }

    private int getNumOfJobs() {
        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor. The
        // sum of queued and active tasks is only approximate while tasks start and finish.
        return ((ThreadPoolExecutor) threadPool).getQueue().size() + getActiveNumOfJobs();
    }

    private int getActiveNumOfJobs() {
        return ((ThreadPoolExecutor) threadPool).getActiveCount();
    }

    class ThrottleInformer implements Runnable {
        private final String proxyUrl;

        ThrottleInformer(String proxyUrl) {
            this.proxyUrl = proxyUrl;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
    
            try {
                HttpGet method = new HttpGet(proxyUrl);
                final CloseableHttpClient httpClient = httpClientFactory.getHttpClient();
    
                // try-with-resources closes the response on every path.
                try (CloseableHttpResponse result = httpClient.execute(method)) {
        
                    final int returnCode = result.getStatusLine().getStatusCode();
                    // Any status below 400 counts as success, so a 302 is logged as informed.
                    // Exactly 400 is logged at info level, and 401 and above are logged as errors.
                    if (returnCode < 400) {
                        logInfo(LogMessages.SUCCESS_TO_INFORM_PROXY, proxyUrl, returnCode, getNumOfJobs());
                    } else if (returnCode == 400) {
                        logInfo(
                            LogMessages.FAILED_TO_INFORM_PROXY_WITH_STATUS,
                            proxyUrl,
                            returnCode,
                            getNumOfJobs()
                        );
                    } else {
                        logError(
                            LogMessages.FAILED_TO_INFORM_PROXY_WITH_STATUS,
                            proxyUrl,
                            returnCode,
                            getNumOfJobs()
                        );
                    }
                    LOGGER.debug("HTTP Get {0} took (ms): {1}", proxyUrl, System.currentTimeMillis() - start);
                }
            } catch (IOException | RuntimeException ex) {
                logError(LogMessages.FAILED_TO_INFORM_PROXY, proxyUrl, ex.getMessage());
            }
        }
    }
}
