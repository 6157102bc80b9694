/*
 * Declares a cache of voice notification messages keyed by a Long id, published under the bean
 * name below.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.messaging.b2c.B2cVoiceNotificationMessage;

public interface MessageDeliveryCacheService extends CacheService<Long, B2cVoiceNotificationMessage> {

    String MESSAGE_DELIVERY_BEAN_NAME = "messageDeliveryCacheService";

    void put(final Long key, final B2cVoiceNotificationMessage toCache);
    B2cVoiceNotificationMessage get(final Long key);
    boolean remove(final Long key);
}
