/*
 * Statement node for a call line: a call token, its parameter subtree, a comment token and the
 * closing newline. Each child slot has a getter and a setter that maintains the parent link, while
 * removeChild and replaceChild serve other nodes moving children in or out. toString joins the
 * children in that same order.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class ACallStatement extends PStatement
{
    private TCall _call_;
    private PCallparm _callparm_;
    private TComment _comment_;
    private TNewLine _newLine_;

    public ACallStatement()
    {
    }

    // Setters run in field order, so each argument is pulled from any earlier parent before it is
    // attached; passing null for an argument leaves that slot empty.
    public ACallStatement(TCall _call_, PCallparm _callparm_, TComment _comment_, TNewLine _newLine_)
    {
        setCall(_call_);

        setCallparm(_callparm_);

        setComment(_comment_);

        setNewLine(_newLine_);

    }

    // The copy follows the same child order as the constructor, and each child goes through
    // cloneNode before being attached to the new statement.
    public Node clone()
    {
        return new ACallStatement(
            (TCall) cloneNode(_call_), 
            (PCallparm) cloneNode(_callparm_), 
            (TComment) cloneNode(_comment_), 
            (TNewLine) cloneNode(_newLine_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseACallStatement(this);
    }

    public TCall getCall()
    {
        return _call_;
    }

    public void setCall(TCall node)
    {
        if(_call_ != null)
        {
            _call_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _call_ = node;
    }

    public PCallparm getCallparm()
    {
        return _callparm_;
    }

    // Example: if the node passed in is already the callparm of another ACallStatement, that
    // statement's removeChild nulls its _callparm_ before this one adopts it.
    public void setCallparm(PCallparm node)
    {
        if(_callparm_ != null)
        {
            _callparm_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _callparm_ = node;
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

    // The leading empty string makes the + chain String concatenation; children appear in call,
    // parameter, comment, newline order.
    public String toString()
    {
        return ""
            + toString(_call_)
            + toString(_callparm_)
            + toString(_comment_)
            + toString(_newLine_);
    }

    // Fields are checked in declaration order and only the first reference match is cleared; an
    // unknown child changes nothing.
    void removeChild(Node child)
    {
        if(_call_ == child)
        {
            _call_ = null;
            return;
        }

        if(_callparm_ == child)
        {
            _callparm_ = null;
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

    // Delegates to the matching setter so the new child is reparented and the old one orphaned
    // exactly as in a direct set.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_call_ == oldChild)
        {
            setCall((TCall) newChild);
            return;
        }

        if(_callparm_ == oldChild)
        {
            setCallparm((PCallparm) newChild);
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
