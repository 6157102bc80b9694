/*
 * Stand-in for the message schema library (messaging.schema, Avro records): a revision of a
 * group's supervisors (who did what, when).
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.GroupSupervisor;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

import java.util.Date;
import java.util.UUID;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;

public class GroupSupervisorRevision extends XAvroGenericRecord {

    public static final Schema SCHEMA = SchemaBuilder.record("GroupSupervisorRevision")
            .namespace("com.quabelor.messaging.schema.revisions.v3").fields()
            .requiredString("id")
            .name("at").type(LogicalTypes.timestampMillis().addToSchema(Schema.create(Schema.Type.LONG))).noDefault()
            .name("by").type().optional().type(PersonReference.SCHEMA)
            .name("operation").type(Operation.SCHEMA).noDefault()
            .name("groupSupervisor").type(GroupSupervisor.SCHEMA).noDefault()
            .endRecord();

    private final UUID id;
    private final Date at;
    private final PersonReference by;
    private final Operation operation;
    private final GroupSupervisor groupSupervisor;

    private GroupSupervisorRevision(Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.by = builder.by;
        this.operation = builder.operation;
        this.groupSupervisor = builder.groupSupervisor;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public GenericData.Record toRecord() {
        GenericData.Record record = new GenericData.Record(SCHEMA);
        record.put("id", id.toString());
        record.put("at", at.getTime());
        record.put("by", by == null ? null : by.toRecord());
        record.put("operation", new GenericData.EnumSymbol(Operation.SCHEMA, operation.name()));
        record.put("groupSupervisor", groupSupervisor.toRecord());
        return record;
    }

    public static class Builder {
        private UUID id;
        private Date at;
        private PersonReference by;
        private Operation operation;
        private GroupSupervisor groupSupervisor;

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder at(Date at) {
            this.at = at;
            return this;
        }

        public Builder by(PersonReference by) {
            this.by = by;
            return this;
        }

        public Builder operation(Operation operation) {
            this.operation = operation;
            return this;
        }

        public Builder groupSupervisor(GroupSupervisor groupSupervisor) {
            this.groupSupervisor = groupSupervisor;
            return this;
        }

        public GroupSupervisorRevision build() {
            return new GroupSupervisorRevision(this);
        }
    }
}
