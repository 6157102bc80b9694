/*
 * Statement node holding a blank-line token and a newline token as its two children. Setters keep
 * parent links consistent, removeChild and replaceChild let other nodes detach or swap a child
 * found by identity, and apply hands the node to an Analysis visitor.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class ABlanklineStatement extends PStatement
{
    private TBlankline _blankline_;
    private TNewLine _newLine_;

    public ABlanklineStatement()
    {
    }

    public ABlanklineStatement(TBlankline _blankline_, TNewLine _newLine_)
    {
        setBlankline(_blankline_);

        setNewLine(_newLine_);

    }

    public Node clone()
    {
        return new ABlanklineStatement(
            (TBlankline) cloneNode(_blankline_), 
            (TNewLine) cloneNode(_newLine_));
    }

    // Casting to Analysis throws ClassCastException for any Switch that is not an Analysis;
    // otherwise it dispatches to the case method for this node type.
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseABlanklineStatement(this);
    }

    public TBlankline getBlankline()
    {
        return _blankline_;
    }

    // Passing null clears the slot. If node already sits under another parent, that parent drops
    // it first, so a node never has two owners; setting the current child again just clears and
    // then restores its parent link.
    public void setBlankline(TBlankline node)
    {
        if(_blankline_ != null)
        {
            _blankline_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _blankline_ = node;
    }

    public TNewLine getNewLine()
    {
        return _newLine_;
    }

    public void setNewLine(TNewLine node)
    {
        if(_newLine_ != null)
        {
            _newLine_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _newLine_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_blankline_)
            + toString(_newLine_);
    }

    // Matches by reference; the child's own parent link is left for the caller to reset.
    void removeChild(Node child)
    {
        if(_blankline_ == child)
        {
            _blankline_ = null;
            return;
        }

        if(_newLine_ == child)
        {
            _newLine_ = null;
            return;
        }

    }

    void replaceChild(Node oldChild, Node newChild)
    {
        if(_blankline_ == oldChild)
        {
            setBlankline((TBlankline) newChild);
            return;
        }

        if(_newLine_ == oldChild)
        {
            setNewLine((TNewLine) newChild);
            return;
        }

    }
}
