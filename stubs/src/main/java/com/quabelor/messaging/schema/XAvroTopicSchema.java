/*
 * Stand-in for the message schema library (messaging.schema, Avro records): the schema of the
 * records a topic carries.
 */
package com.quabelor.messaging.schema;

import com.quabelor.messaging.schema.revisions.v3.GroupSupervisorRevision;

import java.util.Collections;

import org.apache.avro.Schema;

public enum XAvroTopicSchema {
    REVISIONS(Schema.createUnion(Collections.singletonList(GroupSupervisorRevision.SCHEMA)));

    private final Schema schema;

    XAvroTopicSchema(Schema schema) {
        this.schema = schema;
    }

    public Schema getSchema() {
        return schema;
    }
}
