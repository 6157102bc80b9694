/*
 * Less-than-or-equal token with constant text; clone rebuilds it from the stored line and
 * position, and apply dispatches visitors to caseTLessThanOrEqual.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class TLessThanOrEqual extends Token
{
    public TLessThanOrEqual()
    {
        super.setText("<=");
    }

    public TLessThanOrEqual(
        int line,
        int pos)
    {
        super.setText("<=");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Node clone()
    {
        return new TLessThanOrEqual(
            getLine(),
            getPos());
    }

    /**
     * A Switch that is not an Analysis makes the cast throw ClassCastException.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTLessThanOrEqual(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException(
            "Cannot change TLessThanOrEqual text.");
    }
}
