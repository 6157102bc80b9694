/*
 * Identity transformer that returns its input as is, including null.
 */
package com.mitebex.foundation.component.communication.jms.transformer;

/**
 * Passes through the object unchanged.
 * 
 */
public class PassThroughTransformer<T> implements ObjectTransformer<T, T> {

    @Override
    public T transform(T input) {
        return input;
    }

}
