/*
 * Greater-than-or-equal token whose text is fixed at construction; the two constructors differ
 * only in whether line and position are set, clone carries both, and apply calls
 * caseTGreaterThanOrEqual.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class TGreaterThanOrEqual extends Token
{
    public TGreaterThanOrEqual()
    {
        super.setText(">=");
    }

    public TGreaterThanOrEqual(
        int line,
        int pos)
    {
        // The superclass setter is called directly since the override below throws.
        super.setText(">=");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Node clone()
    {
        return new TGreaterThanOrEqual(
            getLine(),
            getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTGreaterThanOrEqual(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException(
            "Cannot change TGreaterThanOrEqual text.");
    }
}
