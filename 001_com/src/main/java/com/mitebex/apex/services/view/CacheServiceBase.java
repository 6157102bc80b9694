/*
 * Adapts a Spring CacheManager to the CacheService interface. Each call resolves the named cache
 * for its CacheType, then reads, writes or evicts one key in it. setCacheManager must run before
 * any lookup.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.CacheService;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

/**
 * Cache Service Base class
 *
 */
public abstract class CacheServiceBase <K,V> extends AlarmPointObject implements CacheService<K,V> {

	/**
	 * Defaults to 24; no method in this class reads it.
	 */
	protected int messageTimeoutHours = 24;
	protected CacheManager cacheManager;

	public void setMessageTimeoutHours (int hours)
	{
		this.messageTimeoutHours = hours;
	}

	/**
	 * Set the cache manager.
	 * @param cacheManager
	 */
	public void setCacheManager(final CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Override
	public V get(CacheType type, K key) {
		Cache cache = cacheManager.getCache(type.name);
		Cache.ValueWrapper wrapper = cache.get(key);
		// A missing key gives a null wrapper and so returns null. A cached null value also comes
		// back as null, and only containsKey tells the two apart.
		if (wrapper == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		V v = (V) wrapper.get();
		return v;
	}

	@Override
	public boolean containsKey(CacheType type, K key) {
        Cache cache = cacheManager.getCache(type.name);
		Cache.ValueWrapper wrapper = cache.get(key);
		return (wrapper != null);
	}

	@Override
	public void put(CacheType type, K key, V toCache) {
        Cache cache = cacheManager.getCache(type.name);
        cache.put(key, toCache);
	}

	@Override
	public boolean remove(CacheType type, K key) {
        Cache cache = cacheManager.getCache(type.name);
		// cache.get returns the wrapper, so the result is true whenever the key was present before
		// eviction, even if its cached value was null.
		Object value = cache.get(key);
		cache.evict(key);
		return (value != null);
	}
}
