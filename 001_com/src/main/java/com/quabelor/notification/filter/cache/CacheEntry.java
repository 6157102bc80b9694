package com.quabelor.notification.filter.cache;

/**
 * A cached value with the ticker time (nanoseconds) at which it was cached.
 *
 * @param <T> the type of the value
 */
public final class CacheEntry<T> {

    private final T value;
    private final long cachedAtTimeNanos;

    private CacheEntry(T value, long cachedAtTimeNanos) {
        this.value = value;
        this.cachedAtTimeNanos = cachedAtTimeNanos;
    }

    public static <T> CacheEntry<T> of(T value, long cachedAtTimeNanos) {
        return new CacheEntry<>(value, cachedAtTimeNanos);
    }

    public T get() {
        return value;
    }

    public long getCachedAtTimeNanos() {
        return cachedAtTimeNanos;
    }
}
