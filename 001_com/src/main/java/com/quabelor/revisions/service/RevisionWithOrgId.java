package com.quabelor.revisions.service;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

/**
 * Wraps a revision with the org id. This is required for emitting the message to Kafka with the correct partition key.
 *
 */
public class RevisionWithOrgId 
{

    private UUID orgId;
    private XAvroGenericRecord record;

    public RevisionWithOrgId() {
    }

    public UUID getOrgId() {
        return orgId;
    }

    public void setOrgId(UUID orgId) {
        this.orgId = orgId;
    }

    public XAvroGenericRecord getRecord() {
        return record;
    }

    public void setRecord(XAvroGenericRecord record) {
        this.record = record;
    }
}
