/*
 * Arguments node holding a single argument-value child, with parent-link bookkeeping in its setter
 * and dispatch to Analysis.caseASimpleargArguments through apply.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class ASimpleargArguments extends PArguments
{
    private PArgvalue _argvalue_;

    public ASimpleargArguments()
    {
    }

    public ASimpleargArguments(PArgvalue _argvalue_)
    {
        setArgvalue(_argvalue_);

    }

    public Node clone()
    {
        return new ASimpleargArguments(
            (PArgvalue) cloneNode(_argvalue_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseASimpleargArguments(this);
    }

    public PArgvalue getArgvalue()
    {
        return _argvalue_;
    }

    // Clears the previous value's parent, takes node away from any other owner, then links it
    // here; null leaves the arguments empty.
    public void setArgvalue(PArgvalue node)
    {
        if(_argvalue_ != null)
        {
            _argvalue_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _argvalue_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_argvalue_);
    }

    // Only the field is reset; the removed child's parent link is left to the caller.
    void removeChild(Node child)
    {
        if(_argvalue_ == child)
        {
            _argvalue_ = null;
            return;
        }

    }

    // Any PArgvalue subtype fits the slot; other types fail the cast.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_argvalue_ == oldChild)
        {
            setArgvalue((PArgvalue) newChild);
            return;
        }

    }
}
