package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.notification.filter.cache.CacheEntry;
import com.quabelor.notification.filter.domain.DeviceType;
import com.quabelor.notification.filter.domain.NotificationRequest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of {@link NotificationFilter} that stores all the notifications for a given device
 * for a sliding window (by default {@value #DEFAULT_WINDOW_MINUTES} minutes)
 * and if the number of notifications that have entered this window reaches the configured limit
 * (by default {@value #DEFAULT_MESSAGES_PER_WINDOW}), this filter will reject.
 * <p>
 * Furthermore, this filter will only track notifications targeting a device of one of the configured device types.
 * By default these are:
 * {@link DeviceType#ANDROID_PUSH}, {@link DeviceType#APPLE_PUSH}, {@link DeviceType#BLACKBERRY_PUSH},
 * {@link DeviceType#VOICE}, {@link DeviceType#TEXT_PHONE}
 */
public class NotificationFloodControlFilter implements ConfigurableFilter, StatefulNotificationFilter,
                                                       SlidingWindowFilter, TickerAware {

    // UUID of the default instance of to supply to factory method defaultGlobalFilter() return value
    private static final UUID DEFAULT_ID = UUID.fromString("63f091d5-f294-415a-8966-5bae03607ad3");

    /**
     * Name of this filter
     */
    static final String FILTER_NAME = "NotificationFloodControlFilter";

    private static final int DEFAULT_WINDOW_MINUTES       = 5;
    /**
     * The default maximum number of messages within the {@link #getWindow() sliding window} that will be allowed
     * (e.g. if the value is 1, then at most 1 message will be allowed within the last five minutes).
     */
    private static final int DEFAULT_MESSAGES_PER_WINDOW  = 1;
    private static final List<DeviceType> DEFAULT_SUPPRESSIBLE_DEVICE_TYPES = Arrays.asList(
            DeviceType.APPLE_PUSH,
            DeviceType.ANDROID_PUSH,
            DeviceType.BLACKBERRY_PUSH,
            DeviceType.TEXT_PHONE,
            DeviceType.VOICE
    );

    /**
     * Cache with key = integration id + person id + device type,
     *              value = a queue of all the notifications that have been accepted by this filter within the last
     *                      time window.
     */
    private Cache<String, CacheEntry<ExpiringDeque<NotificationRequest>>> cache = null;

    private Ticker ticker = null;

    private final UUID id;
    private final Duration window;
    private final int messagesPerWindow;
    private final List<DeviceType> suppressibleDeviceTypes;
    private final UUID planId;
    private final UUID integrationId;

    // For thread-safety
    private final Object $lock = new Object[0];

    /**
     * @param window Duration.
     * @param messagesPerWindow
     *               The maximum number of messages within the sliding window that will be allowed.
     * @param deviceTypes
     *          The list of DeviceTypes that this filter will treat as suppressible.
     * @param planId
     *          If non-null, this filter will only apply to NotificationRequests which are associated
     *          with the specified plan
     * @param integrationId
     *           If non-null, this filter will only apply to NotificationRequests which are associated
     *           with the specified integration
     */
    public NotificationFloodControlFilter(UUID id, @NotNull Duration window, int messagesPerWindow,
                                          List<DeviceType> deviceTypes, UUID planId, UUID integrationId) {
        this.id = id;
        if(window == null) throw new IllegalArgumentException("window may not be null");
        this.window = window;
        this.messagesPerWindow = messagesPerWindow;
        // The list is wrapped, not copied, and a null list would throw here, so callers must
        // supply a non-null list.
        this.suppressibleDeviceTypes = Collections.unmodifiableList(deviceTypes);
        this.planId = planId;
        this.integrationId = integrationId;
    }

    /**
     * Returns a global NotificationFloodControlFilter with default configuration (which is to allow
     * at most one notification per device within the last 5 minute window)
     */
    public static NotificationFloodControlFilter defaultGlobalFilter() {
        return new NotificationFloodControlFilter(DEFAULT_ID,
                Duration.ofMinutes(DEFAULT_WINDOW_MINUTES), DEFAULT_MESSAGES_PER_WINDOW,
                DEFAULT_SUPPRESSIBLE_DEVICE_TYPES, null, null);
    }

    @Override
    public void setTicker(@NonNull Ticker ticker) {
        /**
         * Synchronizing on access to the underlying caffeine cache to allow for the cache to be created using
         * the ticker instance
         */
        synchronized ($lock) {
            // The ticker may be set only once; resetState() is the path for replacing both ticker
            // and cache together.
            if (this.ticker != null) {
                throw new IllegalStateException("Ticker has already been set on this filter");
            }
            this.ticker = ticker;
            // The cache entry expires after the window passes with no access; once every
            // notification in it is older than the window its deque would be empty anyway, so
            // dropping the whole entry changes no decision.
            this.cache = Caffeine.newBuilder()
                                 .ticker(ticker)
                                 .expireAfterAccess(window.toNanos(), TimeUnit.NANOSECONDS)
                                 .build();
        }
    }

    @Override
    public void resetState(@NonNull Ticker ticker) {
        /**
         * Synchronizing on access to the underlying caffeine cache to allow for the cache to be created using
         * the ticker instance
         */
        synchronized ($lock) {
            // Unlike setTicker(), this replaces any existing ticker and discards all tracked
            // notifications by building a fresh cache.
            this.ticker = ticker;
            this.cache = Caffeine.newBuilder()
                                 .ticker(ticker)
                                 .expireAfterAccess(window.toNanos(), TimeUnit.NANOSECONDS)
                                 .build();
        }
    }

    @Override
    public Duration getLookbackInterval() {
        return this.window;
    }

    /**
     * Returns a {@link FilterResult} with a {@link FilterResult#status} of {@link FilterResultStatus#REJECT}
     * if calling {@link #update(NotificationRequest, FilterResult)} with the specified notificationRequest
     * AND result would cause the number of notifications tracked for the device specified in notificationRequest
     * to exceed {@link #messagesPerWindow}, otherwise returns a new FilterResult with a
     * {@link FilterResult#status} of {@link FilterResultStatus#ACCEPT}
     * @return the result of filtering the notificationRequest
     * @throws IllegalArgumentException if notificationRequest.getNotification() returns null
     */
    @Override
    public FilterResult filter(NotificationRequest notification) {
        synchronized ($lock) {
            // filter() requires setTicker() or resetState() to have run first; update() has no
            // such check and would fail on a null cache.
            if (this.cache == null) {
                throw new IllegalStateException("Ticker instance has not yet been set on this filter");
            }

            if (notification.getNotification() == null) {
                throw new IllegalArgumentException("NotificationRequest.getNotification() cannot be null");
            }

            // Abstaining requests are never looked up or stored, so they neither count towards nor
            // are limited by the window.
            FilterResult abstains = checkAbstains(notification);
            if (abstains != null) {
                return abstains;
            }

            // getIfPresent does not create an entry, so filtering alone never starts tracking a
            // device.
            CacheEntry<ExpiringDeque<NotificationRequest>> dequeCacheEntry =
                    this.cache.getIfPresent(makeKey(notification));

            // Check if window limit exceeded
            if (dequeCacheEntry != null && dequeCacheEntry.get().isFull()) {
                String reason = "Notification limit reached for current suppression duration.";
                return newFilterResult(FilterResultStatus.REJECT, reason);

            } else {
                return newFilterResult(FilterResultStatus.ACCEPT,
                        "Notifications for this device within limit for current suppression duration.");
            }
        }
    }

    /**
     * Updates this NotificationFloodControlFilter so that it is aware of the NotificationRequest
     * IF notificationRequest is NOT suppressed by this filter AND result status is NOT REJECT. Otherwise,
     * notificationRequest is not stored
     * @param request      The notification request
     * @param result       The result of passing notificationRequest to
     *                     {@link NotificationFilter#filter(NotificationRequest)} on this Filter instance
     */
    @Override
    public void update(NotificationRequest request, FilterResult result) {
        synchronized ($lock) {
            // Only accepted or abstained-by-other-status results are recorded; a rejected
            // notification does not extend its own suppression, so the window counts delivered
            // notifications, not attempts.
            if (result.getStatus() != FilterResultStatus.REJECT && checkAbstains(request) == null) {
                // The deque is created lazily only for an accepted, non-abstained request, so
                // filter() sees no entry (and accepts) for a device that has never been counted.
                CacheEntry<ExpiringDeque<NotificationRequest>> dequeCacheEntry = this.cache.get(makeKey(request),
                        (String s) -> CacheEntry.of(new ExpiringDeque<>(ticker, window, messagesPerWindow),
                                ticker.read()));
                if (dequeCacheEntry != null) {
                    ExpiringDeque<NotificationRequest> deque = dequeCacheEntry.get();
                    if (deque != null) {
                        deque.add(request);
                    }
                }
            }
        }
    }

    /**
     * Returns true if this Filter is NOT bound to a specific Plan or Integration. otherwise returns false.
     * This method may be used to differentiate between the default filter and all other NotificationFilter
     * implementations.
     * @return true if this Filter is NOT bound to a specific Plan or Integration. otherwise returns false. This
     * method may be used to differentiate between the default filter and all other NotificationFilter implementations.
     */
    @Override
    public boolean isGlobal() {
        // Both ids null means the filter applies to every plan and integration.
        return integrationId == null && planId == null;
    }

    /**
     * If this filter will determine that a suppression check is not required for notificationRequest,
     * returns a new FilterResult signalling the reason why this filter abstained. Otherwise, returns null
     * @return a FilterResult Signalling that this filter abstains from filtering this notificationRequest or
     * null if this filter will not abstain from processing notificationRequest.
     */
    public FilterResult checkAbstains(NotificationRequest notificationRequest) {

        // Checks run in this order, so the first applicable reason is the one reported when
        // several apply.
        if (!notificationRequest.isFloodControlEnabled()) {
            return newFilterResult(FilterResultStatus.ABSTAIN, "Flood Control is not enabled for this Integration");
        }

        if (notificationRequest.getNotification() != null && notificationRequest.getNotification().isRetry()) {
            return newFilterResult(FilterResultStatus.ABSTAIN, "Retry notifications are not suppressed");
        }

        if (notificationRequest.getIntegrationUuid() == null ||
                StringUtils.isBlank(notificationRequest.getIntegrationUuid().toString())) {
            return newFilterResult(FilterResultStatus.ABSTAIN, "Event is not associated with an integration");
        }

        if (StringUtils.isBlank(notificationRequest.getPersonId())) {
            return newFilterResult(FilterResultStatus.ABSTAIN, "Unable to determine person ID");
        }

        // A null device type also abstains here, which keeps makeKey() from calling name() on
        // null.
        if (!isSuppressibleDeviceType(notificationRequest.getDeviceType())) {
            return newFilterResult(FilterResultStatus.ABSTAIN, (notificationRequest.getDeviceType() != null
                    ? notificationRequest.getDeviceType().name()
                    : "Unknown Device") + " notifications are not suppressed");
        }

        // A plan-bound filter abstains for requests with no plan as well as for requests from
        // another plan.
        if (planId != null && !planId.equals(notificationRequest.getPlanUuid())) {
            return newFilterResult(FilterResultStatus.ABSTAIN, String.format("Filter applies to Plan %s but " +
                    "this notification was from Plan %s", planId, notificationRequest.getPlanUuid()));
        }

        if (integrationId != null && !integrationId.equals(notificationRequest.getIntegrationUuid())) {
            return newFilterResult(FilterResultStatus.ABSTAIN,
                                   String.format("Filter applies to Integration %s but this notification was from Integration %s",
                                                 integrationId,
                                                 notificationRequest.getIntegrationUuid()));
        }

        return null;
    }

    private boolean isSuppressibleDeviceType(DeviceType deviceType) {
        return this.suppressibleDeviceTypes != null && this.suppressibleDeviceTypes.contains(deviceType);
    }

    private String makeKey(NotificationRequest notificationRequest) {
        // The key separates counts per integration, person and device type; requests reaching here
        // have passed checkAbstains(), so the integration and device type are non-null.
        return String.format("%s:%s:%s",
                notificationRequest.getIntegrationUuid() != null ?
                        notificationRequest.getIntegrationUuid().toString() : "",
                notificationRequest.getPersonId(),
                notificationRequest.getDeviceType().name());
    }

    public FilterResult newFilterResult(FilterResultStatus status, String reason) {
        return new FilterResult(status, reason, NotificationFloodControlFilter.FILTER_NAME, this.getId());
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getPlanId() {
        return this.planId;
    }

    public UUID getIntegrationId() {
        return this.integrationId;
    }

    public Duration getWindow() {
        return this.window;
    }

    public int getMessagesPerWindow() {
        return this.messagesPerWindow;
    }

    /**
     * Wrapper class that keeps track of how many notifications have entered the window.
     * The set of all entries stored in this deque at any given time is defined as the current sliding window.
     *
     *  NOTE: ExpiringDeque deals with relative time. For instance, suppose the size of the sliding window
     *  is 5 min. In this case, this filter is concerned with the times that notifications reach the system (as
     *  opposed to absolute time). When such a notification arrives, the filter stores the notification in the deque
     *  with a timestamp but after 5 min relative to the current time, the notification will be thrown out of the deque.
     *  So, ExpiringDeque method isFull depends on the current time (when entering the hosting method) although never
     *  uses the absolute system time. Instead, it uses Ticker.read()
     */
    private static class ExpiringDeque<T> {
        // Queue of the origin timestamps for notifications in the last sliding window of duration:windowNanos
        private final Deque<CacheEntry<T>> deque = new ConcurrentLinkedDeque<>();
        private final Ticker ticker;
        private final long windowNanos;
        private final int messagesPerWindow;

        ExpiringDeque(Ticker t, Duration w, int messagesPerWindow) {
            this.ticker = t;
            this.windowNanos = w.toNanos();
            this.messagesPerWindow = messagesPerWindow;
            // A limit of zero or less is rejected only when the first deque is created in
            // update(), not when the filter is constructed.
            if(messagesPerWindow <= 0) {
                throw new IllegalArgumentException("messages per window must be greater than 0");
            }
        }

        /**
         * If the number of notifications that arrived in the current time window
         * (all entries in this deque at any given time) >= messagesPerWindow at the current ticker time
         * returns true, else false
         * @return true if the window limit has been reached
         */
        boolean isFull() {

            // Fewer entries than the limit cannot be full, no eviction needed
            if (deque.size() < messagesPerWindow) {
                return false;
            }

            // Evict all timestamps older than window
            while(!deque.isEmpty() && ticker.read() > (deque.peekFirst().getCachedAtTimeNanos() + windowNanos)) {
                deque.pollFirst();
            }

            // Here, we know the every entry stored in deque corresponds with a notification
            // that entered the window. So, the condition of the allowed number
            // of notifications entering the last window has exceeded the messagesPerWindow limit.
            return ( deque.size() >= messagesPerWindow );
        }

        void add(T item) {
            // Timestamps come from the injected ticker, so tests and replays can drive time
            // without the system clock.
            CacheEntry<T> entry = CacheEntry.of(item, ticker.read());
            deque.addLast(entry);
        }

    }
}
