/*
 * Identity Cast shared through one static instance; cast returns its argument unchanged, null
 * included.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public class NoCast implements Cast
{
    public static final NoCast instance = new NoCast();

    private NoCast() {
        // Private constructor to prevent instantiation
    }

    @Override
    public Object cast(Object value)
    {
        return value;
    }
}
