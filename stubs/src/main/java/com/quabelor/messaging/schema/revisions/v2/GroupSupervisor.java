/*
 * Stand-in for the message schema library (messaging.schema, Avro records): a supervisor of a
 * group (the supervisee).
 */
package com.quabelor.messaging.schema.revisions.v2;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;

public class GroupSupervisor {

    public static final Schema SCHEMA = SchemaBuilder.record("GroupSupervisor")
            .namespace("com.quabelor.messaging.schema.revisions.v2").fields()
            .name("supervisee").type(GroupReference.SCHEMA).noDefault()
            .name("supervisor").type().optional().type(PersonReference.SCHEMA)
            .endRecord();

    private GroupReference supervisee;
    private PersonReference supervisor;

    public void setSupervisee(GroupReference supervisee) {
        this.supervisee = supervisee;
    }

    public void setSupervisor(PersonReference supervisor) {
        this.supervisor = supervisor;
    }

    public GenericData.Record toRecord() {
        GenericData.Record record = new GenericData.Record(SCHEMA);
        record.put("supervisee", supervisee.toRecord());
        record.put("supervisor", supervisor == null ? null : supervisor.toRecord());
        return record;
    }
}
