/*
 * Predicate that RevisionListenerService asks, once per registration, whether a revision's entity
 * UUID and payload should reach that registration's listener.
 */
package com.quabelor.revisions.listener;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

@FunctionalInterface
public interface RevisionSelector {
    boolean isInterestedInRevision(UUID entityId, XAvroGenericRecord messagePayload);
}
