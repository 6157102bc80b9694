/*
 * Statement node for an end-while line made of the end-while token, a comment token and a newline
 * token. Setters own the parent bookkeeping, removeChild and replaceChild are the hooks other
 * nodes call when a child moves, and apply routes the node to Analysis.caseAEndwhileStatement.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AEndwhileStatement extends PStatement
{
    private TEndwhile _endwhile_;
    private TComment _comment_;
    private TNewLine _newLine_;

    public AEndwhileStatement()
    {
    }

    // Goes through the setters rather than assigning fields, so each token is detached from
    // whatever tree held it before.
    public AEndwhileStatement(TEndwhile _endwhile_, TComment _comment_, TNewLine _newLine_)
    {
        setEndwhile(_endwhile_);

        setComment(_comment_);

        setNewLine(_newLine_);

    }

    public Node clone()
    {
        return new AEndwhileStatement(
            (TEndwhile) cloneNode(_endwhile_), 
            (TComment) cloneNode(_comment_), 
            (TNewLine) cloneNode(_newLine_));
    }

    // Throws ClassCastException when the Switch is not an Analysis.
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAEndwhileStatement(this);
    }

    public TEndwhile getEndwhile()
    {
        return _endwhile_;
    }

    // Null is accepted and empties the slot after orphaning the previous token.
    public void setEndwhile(TEndwhile node)
    {
        if(_endwhile_ != null)
        {
            _endwhile_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _endwhile_ = node;
    }

    public TComment getComment()
    {
        return _comment_;
    }

    // Example: passing a comment taken from an AEndforStatement makes that statement's removeChild
    // null its _comment_, then the comment's parent becomes this node.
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

    public String toString()
    {
        return ""
            + toString(_endwhile_)
            + toString(_comment_)
            + toString(_newLine_);
    }

    // Sets only the field; does not touch the child's parent, which the calling setter resets.
    void removeChild(Node child)
    {
        if(_endwhile_ == child)
        {
            _endwhile_ = null;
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

    // Checks slots in order and stops at the first match; the cast throws ClassCastException if
    // newChild has the wrong token type.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_endwhile_ == oldChild)
        {
            setEndwhile((TEndwhile) newChild);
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
