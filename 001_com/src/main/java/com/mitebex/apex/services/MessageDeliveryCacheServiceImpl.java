/*
 * Stores voice notification messages in the NDA region of the inherited cache support, keyed by a
 * Long id, and sets the Redis cache manager's default expiry from the inherited timeout in hours.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.messaging.b2c.B2cVoiceNotificationMessage;
import com.mitebex.apex.services.view.CacheServiceBase;

import org.springframework.cache.CacheManager;
import org.springframework.data.redis.cache.RedisCacheManager;

public class MessageDeliveryCacheServiceImpl extends CacheServiceBase<Long, B2cVoiceNotificationMessage>
        implements MessageDeliveryCacheService {

    @Override
    public void put(final Long key, final B2cVoiceNotificationMessage toCache) {
        if (key == null) {
            throw new IllegalArgumentException("message event id must not be null");
        }
        // Messages whose device type is not voice are skipped without error, so nothing is cached
        // for them.
        if (!DeviceType.isVoice(toCache.getDeviceType())) {
            return;
        }

        put(CacheType.NDA, key, toCache);
    }

    @Override
    public B2cVoiceNotificationMessage get(final Long key) {
        return get(CacheType.NDA, key);
    }

    @Override
    public boolean remove(final Long key) {
        return remove(CacheType.NDA, key);
    }

    @Override
    public void setCacheManager(final CacheManager cacheManager) {
        // Stores the manager through the base class first, then casts it to RedisCacheManager and
        // sets its default expiry in seconds: a 2-hour timeout gives 2 × 60 × 60 = 7200.
        super.setCacheManager(cacheManager);
        ((RedisCacheManager) cacheManager).setDefaultExpiration(this.messageTimeoutHours * 60 * 60);
    }
}
