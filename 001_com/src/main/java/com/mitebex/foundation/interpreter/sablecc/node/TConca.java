/*
 * Token fixed to the ampersand text, optionally placed at a line and position that clones keep;
 * apply dispatches to caseTConca.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class TConca extends Token
{
    public TConca()
    {
        // super.setText is used because this class's own setText always throws.
        super.setText("&");
    }

    public TConca(
        int line,
        int pos)
    {
        super.setText("&");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Node clone()
    {
        return new TConca(
            getLine(),
            getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTConca(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TConca text.");
    }
}
