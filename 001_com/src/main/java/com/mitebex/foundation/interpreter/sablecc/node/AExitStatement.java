/*
 * Statement node for an exit line: an exit token, a comment token and a newline token. Each slot
 * is written only through its setter, which clears the old child's parent, pulls the new one out
 * of any previous parent and links it here; removeChild and replaceChild let other nodes run that
 * bookkeeping by identity.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AExitStatement extends PStatement
{
    private TExit _exit_;
    private TComment _comment_;
    private TNewLine _newLine_;

    public AExitStatement()
    {
    }

    // Arguments are attached in field order; any of them may be null.
    public AExitStatement(TExit _exit_, TComment _comment_, TNewLine _newLine_)
    {
        setExit(_exit_);

        setComment(_comment_);

        setNewLine(_newLine_);

    }

    // The copy is assembled from cloneNode of each child, passed through the same constructor so
    // the copy becomes their parent.
    public Node clone()
    {
        return new AExitStatement(
            (TExit) cloneNode(_exit_), 
            (TComment) cloneNode(_comment_), 
            (TNewLine) cloneNode(_newLine_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAExitStatement(this);
    }

    public TExit getExit()
    {
        return _exit_;
    }

    // If node is the exit token of a different statement, that statement loses it before this one
    // links it.
    public void setExit(TExit node)
    {
        if(_exit_ != null)
        {
            _exit_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _exit_ = node;
    }

    public TComment getComment()
    {
        return _comment_;
    }

    public void setComment(TComment node)
    {
        if(_comment_ != null)
        {
            _comment_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _comment_ = node;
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

    // Concatenates exit, comment and newline forms in that order; the leading "" forces String
    // concatenation.
    public String toString()
    {
        return ""
            + toString(_exit_)
            + toString(_comment_)
            + toString(_newLine_);
    }

    void removeChild(Node child)
    {
        if(_exit_ == child)
        {
            _exit_ = null;
            return;
        }

        if(_comment_ == child)
        {
            _comment_ = null;
            return;
        }

        if(_newLine_ == child)
        {
            _newLine_ = null;
            return;
        }

    }

    // newChild must match the slot's type or the cast throws; nothing changes when oldChild is not
    // a current child.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_exit_ == oldChild)
        {
            setExit((TExit) newChild);
            return;
        }

        if(_comment_ == oldChild)
        {
            setComment((TComment) newChild);
            return;
        }

        if(_newLine_ == oldChild)
        {
            setNewLine((TNewLine) newChild);
            return;
        }

    }
}
