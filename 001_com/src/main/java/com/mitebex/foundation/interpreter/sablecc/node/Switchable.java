/*
 * Contract for objects that accept a Switch visitor through apply.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public interface Switchable
{
    public void apply(Switch sw);
}
