/*
 * Callback that RevisionListenerService hands each selected revision's entity UUID and decoded
 * Avro payload.
 */
package com.quabelor.revisions.listener;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

@FunctionalInterface
public interface RevisionListener {
    void acceptRevision(UUID entityId, XAvroGenericRecord messagePayload);
}
