/*
 * Stores Redis values as XStream XML bytes. The XStream comes from an XStreamSerializer given to
 * the setter, and it must be set before either method is used.
 */
package com.mitebex.apex.component.b2c;

import com.thoughtworks.xstream.XStream;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class XmlRedisSerializer implements RedisSerializer<Object> {

    private XStream xstream;
    private static final byte[] EMPTY_ARRAY = new byte[0];

    @Override
    public Object deserialize(byte[] bytes) {
        // Null or empty input reads as null, which matches serialize writing an empty array for
        // null, so null round-trips.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            // Decoding here and getBytes in serialize both use the platform default charset, so
            // hosts with different defaults may not read each other's data.
            String xml = new String(bytes);
            return xstream.fromXML(xml);
        } catch (Exception ex) {
            // Any failure, including a null xstream, surfaces as Spring's SerializationException.
            throw new SerializationException("Cannot deserialize", ex);
        }
    }

    @Override
    public byte[] serialize(Object object) {
        if (object == null) {
            return EMPTY_ARRAY;
        }
        try {
            String xml = xstream.toXML(object);
            return xml.getBytes();
        } catch (Exception ex) {
            throw new SerializationException("Cannot serialize", ex);
        }
    }

    public void setXStreamSerializer(XStreamSerializer xStreamSerializer) {
        this.xstream = xStreamSerializer.getXStream();
    }
}
