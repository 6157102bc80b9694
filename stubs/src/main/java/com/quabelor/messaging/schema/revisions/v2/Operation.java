/*
 * Stand-in for the message schema library (messaging.schema, Avro records): what a revision did
 * to its entity.
 */
package com.quabelor.messaging.schema.revisions.v2;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;

public enum Operation {
    UPDATE,
    DELETE,
    INSERT;

    public static final Schema SCHEMA = SchemaBuilder.enumeration("Operation")
            .namespace("com.quabelor.messaging.schema.revisions.v2").symbols("UPDATE", "DELETE", "INSERT");
}
