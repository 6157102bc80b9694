/*
 * Decodes a raw message body into a value of type T.
 */
package com.quabelor.callbacks.processor;

@FunctionalInterface
public interface MessageTransformer<T> {

   T transform(byte[] body);

}
