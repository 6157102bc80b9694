/*
 * Turns a Consul service name into an "ip:port" string by asking a Consul DNS server for exactly
 * one SRV record and resolving that record's target to an address. getHostAndPort runs the lookup
 * inside a retryer that retries only on ConsulDnsServerLookupException, and stores each successful
 * result in a per-instance resiliency map keyed by hostname. Any failed lookup switches the
 * instance into resiliency proxy cache mode, where known hostnames are answered straight from the
 * map while a probe queued on a static single-thread executor queries the server again. Once
 * retries run out, the stored value is returned, or ConsulDnsServerLookupException is thrown if
 * none exists.
 */
package com.mitebex.apex.dao.datasource;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.annotations.VisibleForTesting;
import com.mitebex.foundation.log.FormattedLogging;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.client.utils.URIBuilder;
import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Reads the database host. Only SRV DNS lookup is supported.
 * The consul server must also be capable of the prepared query endpoint.
 */
@ThreadSafe
@Immutable
public class ConsulDnsServerLookup {
    private static final FormattedLogging LOG = FormattedLogging.getLogger(ConsulDnsServerLookup.class);
    /**
     * Counts the total number of attempts, the first one included.
     */
    private static final int STOP_AFTER_ATTEMPT = 8;
    private static final int MAX_WAIT_IN_SEC = 1; // attempts will wait from one second up to this value
    /**
     * Upper bound, exclusive, of the random sleep jitter adds: 0 to 99 ms.
     */
    private static final int JITTER_IN_MILLIS = 100;
    private static final String DB_HOSTNAME_FORMAT = "postgres-leader-%s.query.consul";
    /**
     * A static dnsjava cache shared by every instance and every lookup, so repeated queries can be
     * answered from cached records rather than the server.
     */
    private static final org.xbill.DNS.Cache DNS_CACHE = new Cache();

    private final String consulDnsServerHostname;
    private final int consulDnsServerPort;
    /**
     * Holds the last successful "ip:port" per hostname; it is written only after a successful
     * getHostAndPort and is read whenever a lookup fails.
     */
    private final ConcurrentHashMap<String, String> resiliencyCache = new ConcurrentHashMap<>();
    /**
     * Set by any failed lookup in getHostAndPortNoRetry and cleared by the background probe in
     * getHostAndPortWithResiliency.
     */
    private final AtomicBoolean resiliencyProxyCacheMode = new AtomicBoolean(false);
    /**
     * Static and shared by all instances: one worker and an unbounded queue, so probes run one at
     * a time in submission order.
     */
    private static ThreadPoolExecutor consulNotRespondingDnsExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());

    /**
     * @param consulDnsServerUrl URL of the consul DNS server
     */
    public ConsulDnsServerLookup(@NotNull String consulDnsServerUrl) throws URISyntaxException {
        // Host and port come from the URL; java.net.URI reports the port as -1 when the URL has
        // none.
        URI uri = new URIBuilder(consulDnsServerUrl).build();

        this.consulDnsServerHostname = uri.getHost();
        this.consulDnsServerPort = uri.getPort();
    }

    @VisibleForTesting
    void clearCache() {
        DNS_CACHE.clearCache();
    }

    @VisibleForTesting
    void clearDnsCache() {
        resiliencyCache.clear();
    }

    @VisibleForTesting
    boolean getResiliencyProxyCacheMode() {
        return resiliencyProxyCacheMode.get();
    }

    @NotNull
    public String getHostAndPort(@NotNull String hostname) throws ConsulDnsServerLookupException {
        try {
            Retryer<String> retryer = newRetryer(hostname);

            String hostAndPort = retryer.call(() -> getHostAndPortWithResiliency(hostname));
            if (hostAndPort != null) {
                resiliencyCache.put(hostname, hostAndPort);
            }

            return hostAndPort;
        } catch (ExecutionException | RetryException | RuntimeException e) {
            String hostAndPort = resiliencyCache.get(hostname);
            String message = composeUnableToFetchHostnameMessage(hostname, e);
            if (hostAndPort != null) {
                LOG.warn(message + ". Using resiliency cache value", e);
                return hostAndPort;
            } else {
                throw new ConsulDnsServerLookupException(message, e);
            }
        }
    }

    /**
     * @param instanceName ex: ci_52
     */
    public static String toConsulPreparedQueryDnsForPostgres(String instanceName) {
        // Example: "ci_52" becomes "postgres-leader-ci_52.query.consul".
        return String.format(DB_HOSTNAME_FORMAT, instanceName);
    }

    /**
     * In cache mode, a known hostname is answered from the map without any DNS query, and a probe
     * is enqueued; otherwise a direct lookup runs.
     */
    private String getHostAndPortWithResiliency(String hostname) throws ConsulDnsServerLookupException {
        if(resiliencyProxyCacheMode.get() && resiliencyCache.containsKey(hostname)){
            // When the probe gets a non-null result, which getHostAndPortNoRetry also returns when
            // it falls back to a stored value, the mode is cleared and any probes still queued are
            // dropped.
            consulNotRespondingDnsExecutor.submit(() -> {
                String hostAndPort = getHostAndPortNoRetry(hostname);
                if (hostAndPort != null) {
                    resiliencyProxyCacheMode.set(false);
                    consulNotRespondingDnsExecutor.getQueue().clear();
                }
            });
            return resiliencyCache.get(hostname);
        } else {
            return getHostAndPortNoRetry(hostname);
        }
    }

    /**
     * Makes one lookup attempt. On failure it returns the stored value if there is one; otherwise
     * it throws ConsulDnsServerLookupException, the only type the retryer retries.
     */
    private String getHostAndPortNoRetry(String hostname) {
        Lookup srvLookup = null;
        try {
            srvLookup = createSrvLookup(hostname);
            Record[] records = srvLookup.run();
            validate(records, hostname);
            return composeHostAndPort((SRVRecord) records[0]);
        } catch (URISyntaxException | UnknownHostException | TextParseException | RuntimeException e) {
            LOG.warn("Consul DNS lookup timeout for host {0}. Switching to resiliency proxy cache mode", hostname);
            resiliencyProxyCacheMode.set(true);
            String hostAndPort = resiliencyCache.get(hostname);
            if (hostAndPort != null) {
                return hostAndPort;
            }
            throw new ConsulDnsServerLookupException(composeUnableToFetchHostnameMessage(hostname, e), e);
        }
    }

    /**
     * The answer must be exactly one record, and it must be SRV; a null result from Lookup.run
     * counts as empty because ArrayUtils.isEmpty accepts null.
     */
    private void validate(Record[] records, String instanceName) {
        if (ArrayUtils.isEmpty(records)) {
            throw new RuntimeException("No srv records were found for instance: " + instanceName);
        }
        if (records.length != 1) {
            throw new RuntimeException(composeMoreThanOneSrvRecordMessage(instanceName, records));
        }
        if (!(records[0] instanceof SRVRecord)) {
            throw new RuntimeException(composeNotSrvRecordMessage(instanceName, records[0]));
        }
    }

    /**
     * A new Lookup and resolver are built for each call, pointed at the configured Consul host and
     * port, and they share the static DNS_CACHE.
     */
    private Lookup createSrvLookup(String dns) throws TextParseException, UnknownHostException {

        LOG.debug("Creating SRV lookup on consul DNS server hostname: " + consulDnsServerHostname
                + " ; port: " + consulDnsServerPort);
        Lookup lookup = new Lookup(dns, Type.SRV);
        Resolver resolver = new SimpleResolver(consulDnsServerHostname);
        resolver.setPort(consulDnsServerPort);
        lookup.setCache(DNS_CACHE);
        lookup.setResolver(resolver);

        return lookup;
    }

    private String composeUnableToFetchHostnameMessage(String hostname, Throwable exception) {
        return String.format("Unable to fetch hostname from consul dns server for hostname: %s with message: %s",
                hostname, exception.getMessage());
    }

    private String composeMoreThanOneSrvRecordMessage(String instanceName, Record[] records) {
        return String.format("There must only be one srv record present for instance: %s. Found records: %s",
                instanceName, Arrays.stream(records)
                        .map(Record::toString)
                        .collect(Collectors.joining(",")));
    }

    private String composeNotSrvRecordMessage(String instanceName, Record srvRecord) {
        return String.format("The record must be SRV for instance: %s. For record: %s",
                instanceName, srvRecord.toString());
    }

    /**
     * Example: target "db1.node.consul." with port 5432 is trimmed to "db1.node.consul", resolved
     * to its address, and returned as "<address>:5432".
     */
    private String composeHostAndPort(SRVRecord srvRecord) throws URISyntaxException {
        try {
            String target = srvRecord.getTarget().toString();
            // The SRV target is a fully qualified name ending in '.', and that trailing dot is
            // removed before address resolution.
            target = target.endsWith(".")
                    ? target.substring(0, target.length() - 1)
                    : target;
            String hostAddress = InetAddress.getByName(target)
                    .getHostAddress();
            return String.format("%s:%s", hostAddress, srvRecord.getPort());
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Retryer<String> newRetryer(String hostname) {
        // The wait between attempts grows exponentially and is capped at MAX_WAIT_IN_SEC seconds,
        // and the retryer stops after STOP_AFTER_ATTEMPT attempts.
        return RetryerBuilder.<String>newBuilder()
                .retryIfExceptionOfType(ConsulDnsServerLookupException.class)
                .withRetryListener(new RetryListener() {
                    @Override
                    public <V> void onRetry(Attempt<V> attempt) {
                        // Don't jitter the first run because there shouldn't be contention.
                        if (attempt.getAttemptNumber() != 1L) {
                            jitter();
                            LOG.info("Retrying to fetch the database information for attempt: {0} for hostname: {1}",
                                    attempt.getAttemptNumber(), hostname);
                        }
                    }
                })
                .withWaitStrategy(WaitStrategies.exponentialWait(MAX_WAIT_IN_SEC, TimeUnit.SECONDS))
                .withStopStrategy(StopStrategies.stopAfterAttempt(STOP_AFTER_ATTEMPT))
                .build();
    }

    /**
     * The exponential back-off on the retry strategy doesn't always
     * break up all threads from re-starting at the same time.
     */
    private void jitter() {
        // An interrupted sleep ends in a RuntimeException that escapes retryer.call, which
        // getHostAndPort's catch then handles.
        try {
            Thread.sleep(RandomUtils.nextInt(JITTER_IN_MILLIS));
        } catch (InterruptedException e) {
            // restore the thread's interrupted flag
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

}
