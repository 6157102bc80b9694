/*
 * Stand-in for the qless Redis job queue client library: turns job data into
 * the string stored in Redis and back.
 */
package com.quabelor.qless.serializer;

public interface QlessSerializer<T> {

    String serialize(T object);

    T deserialize(String string);
}
