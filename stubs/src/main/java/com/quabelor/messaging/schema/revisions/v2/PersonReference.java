/*
 * Stand-in for the message schema library (messaging.schema, Avro records): refers to a
 * person by its UUID.
 */
package com.quabelor.messaging.schema.revisions.v2;

import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;

public class PersonReference {

    public static final Schema SCHEMA = SchemaBuilder.record("PersonReference")
            .namespace("com.quabelor.messaging.schema.revisions.v2").fields()
            .requiredString("id").endRecord();

    private final UUID id;

    public PersonReference(UUID id) {
        this.id = id;
    }

    public GenericData.Record toRecord() {
        GenericData.Record record = new GenericData.Record(SCHEMA);
        record.put("id", id.toString());
        return record;
    }
}
