/*
 * Immutable double-colon token: its text is set once in either constructor, clones copy the line
 * and position, and apply sends visitors to caseTDoublecolon.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class TDoublecolon extends Token
{
    public TDoublecolon()
    {
        super.setText("::");
    }

    public TDoublecolon(
        int line,
        int pos)
    {
        super.setText("::");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Node clone()
    {
        return new TDoublecolon(
            getLine(),
            getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTDoublecolon(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        // Rejecting every text change keeps the token's text at what the constructor set.
        throw new RuntimeException(
            "Cannot change TDoublecolon text.");
    }
}
