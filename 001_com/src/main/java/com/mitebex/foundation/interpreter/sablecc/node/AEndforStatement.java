/*
 * Statement node for an end-for line: the end-for token, a comment token and a newline token.
 * Children are attached only through setters, which unlink the replaced child and pull the new one
 * from any earlier parent, so each child keeps a single parent; apply hands the node to
 * Analysis.caseAEndforStatement.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AEndforStatement extends PStatement
{
    private TEndfor _endfor_;
    private TComment _comment_;
    private TNewLine _newLine_;

    // Leaves all three children null until setters fill them.
    public AEndforStatement()
    {
    }

    public AEndforStatement(TEndfor _endfor_, TComment _comment_, TNewLine _newLine_)
    {
        setEndfor(_endfor_);

        setComment(_comment_);

        setNewLine(_newLine_);

    }

    // Each child passes through cloneNode and then the constructor's setters, which attach it to
    // the copy.
    public Node clone()
    {
        return new AEndforStatement(
            (TEndfor) cloneNode(_endfor_), 
            (TComment) cloneNode(_comment_), 
            (TNewLine) cloneNode(_newLine_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAEndforStatement(this);
    }

    public TEndfor getEndfor()
    {
        return _endfor_;
    }

    // Order matters: the old child's parent is cleared before node is detached from its own
    // parent, so setting the current child again ends with it still attached here.
    public void setEndfor(TEndfor node)
    {
        if(_endfor_ != null)
        {
            _endfor_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _endfor_ = node;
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

    // Renders end-for token, comment, newline in that fixed order.
    public String toString()
    {
        return ""
            + toString(_endfor_)
            + toString(_comment_)
            + toString(_newLine_);
    }

    // Identity comparison; a child equal by content but a different object is not found.
    void removeChild(Node child)
    {
        if(_endfor_ == child)
        {
            _endfor_ = null;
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

    // A null newChild passes the cast and simply empties the matched slot through the setter.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_endfor_ == oldChild)
        {
            setEndfor((TEndfor) newChild);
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
