package com.mitebex.foundation.interpreter.sablecc.node;

/**
 * Marker for visitors; nodes cast it to Analysis in apply.
 */
public interface Switch
{
    // tagging interface
}
