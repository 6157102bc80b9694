/*
 * Statement node for a line holding a comment token followed by a newline token, with setters that
 * keep each child's parent link pointing at this node.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class ACommentStatement extends PStatement
{
    private TComment _comment_;
    private TNewLine _newLine_;

    public ACommentStatement()
    {
    }

    public ACommentStatement(TComment _comment_, TNewLine _newLine_)
    {
        setComment(_comment_);

        setNewLine(_newLine_);

    }

    public Node clone()
    {
        return new ACommentStatement(
            (TComment) cloneNode(_comment_), 
            (TNewLine) cloneNode(_newLine_));
    }

    /**
     * Double dispatch: the visitor must be an Analysis, otherwise the cast throws.
     */
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseACommentStatement(this);
    }

    public TComment getComment()
    {
        return _comment_;
    }

    /**
     * Edge case: setting the node that is currently this statement's comment clears its parent,
     * then sees no parent to remove it from, and finally links it back here.
     */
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

    /**
     * Output is the comment's text form followed by the newline's, with nothing inserted between.
     */
    public String toString()
    {
        return ""
            + toString(_comment_)
            + toString(_newLine_);
    }

    /**
     * Package-private hook used when another node's setter takes a child from this node; it only
     * forgets the reference.
     */
    void removeChild(Node child)
    {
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

    /**
     * No match leaves the node unchanged.
     */
    void replaceChild(Node oldChild, Node newChild)
    {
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
