/*
 * Argument-value node wrapping one object-variable token; its setter maintains the token's parent
 * link and apply passes the node to Analysis.caseAObjectArgvalue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AObjectArgvalue extends PArgvalue
{
    private TObjectVariable _objectVariable_;

    public AObjectArgvalue()
    {
    }

    // Attaching through the setter pulls the token out of any earlier parent.
    public AObjectArgvalue(TObjectVariable _objectVariable_)
    {
        setObjectVariable(_objectVariable_);

    }

    public Node clone()
    {
        return new AObjectArgvalue(
            (TObjectVariable) cloneNode(_objectVariable_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAObjectArgvalue(this);
    }

    public TObjectVariable getObjectVariable()
    {
        return _objectVariable_;
    }

    // Three steps in order: orphan the current token, detach node from its old parent, adopt it;
    // null just clears the slot.
    public void setObjectVariable(TObjectVariable node)
    {
        if(_objectVariable_ != null)
        {
            _objectVariable_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _objectVariable_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_objectVariable_);
    }

    // Compares by reference and clears the field only; the caller fixes the child's parent link.
    void removeChild(Node child)
    {
        if(_objectVariable_ == child)
        {
            _objectVariable_ = null;
            return;
        }

    }

    // A newChild that is not a TObjectVariable fails the cast.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_objectVariable_ == oldChild)
        {
            setObjectVariable((TObjectVariable) newChild);
            return;
        }

    }
}
