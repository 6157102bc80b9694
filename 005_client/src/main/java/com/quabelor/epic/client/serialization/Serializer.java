package com.quabelor.epic.client.serialization;

import java.io.OutputStream;

/**
 * Writes the data to upload to a stream; the implementation closes the stream when it is done, so
 * that the reading side sees its end.
 */
public interface Serializer {

    void serialize(OutputStream outputStream);
}
