/*
 * Single-method contract that maps one object value to another.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public interface Cast
{
    public Object cast(Object value);
}
