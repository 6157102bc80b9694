/*
 * Consumes one already decoded message of type T per call.
 */
package com.quabelor.callbacks.processor;

@FunctionalInterface
public interface MessageProcessor<T> {

   void process(T message);

}
