/*
 * Stand-in for the message schema library (messaging.schema, Avro records): the Kafka value deserializer of a
 * topic's records, the reverse of XAvroGenericRecord.toAvroBinary in the schema of the topic of the same name
 * (topic "revisions", schema REVISIONS). A value that is no record of that schema comes as the
 * SerializationException, which the revision listener acknowledges and skips.
 */
package com.quabelor.messaging.schema;

import fj.data.Either;

import java.io.IOException;
import java.util.Locale;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class XAvroTopicDeserializer implements Deserializer<Either<XAvroGenericRecord, SerializationException>> {

    @Override
    public Either<XAvroGenericRecord, SerializationException> deserialize(String topic, byte[] data) {
        try {
            XAvroTopicSchema topicSchema = XAvroTopicSchema.valueOf(topic.toUpperCase(Locale.ROOT));
            GenericData.Record record = (GenericData.Record) new GenericDatumReader<Object>(topicSchema.getSchema())
                    .read(null, DecoderFactory.get().binaryDecoder(data, null));
            return Either.left(new XAvroGenericRecord() {
                @Override
                public GenericData.Record toRecord() {
                    return record;
                }
            });
        } catch (IOException | RuntimeException e) {
            return Either.right(new SerializationException("Not a record of topic " + topic, e));
        }
    }
}
