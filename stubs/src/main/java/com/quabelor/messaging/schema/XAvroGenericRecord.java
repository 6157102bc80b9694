/*
 * Stand-in for the message schema library (messaging.schema, Avro records): a record that is
 * sent as Avro binary (Apache Avro) in the schema of a topic.
 */
package com.quabelor.messaging.schema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;

public abstract class XAvroGenericRecord {

    /** This record as an Avro generic record of its own schema. */
    public abstract GenericData.Record toRecord();

    /**
     * Encodes the record in the topic's schema (a union of the records the topic carries).
     */
    public byte[] toAvroBinary(XAvroTopicSchema topicSchema) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(bytes, null);
        try {
            new GenericDatumWriter<Object>(topicSchema.getSchema()).write(toRecord(), encoder);
            encoder.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
