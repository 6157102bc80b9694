/*
 * Holds one expression-list child as an argument-value tree node, keeping the child's parent link
 * in step on every set, remove and replace, and sending visitors to caseAValueArgvalue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class AValueArgvalue extends PArgvalue
{
    private PExpressionList _expressionList_;

    public AValueArgvalue()
    {
        // Constructor
    }

    public AValueArgvalue(
        @SuppressWarnings("hiding") PExpressionList _expressionList_)
    {
        // Constructor
        setExpressionList(_expressionList_);

    }

    @Override
    public Node clone()
    {
        // The copy is built through the one-argument constructor, so the cloned child is adopted
        // by the copy via setExpressionList.
        return new AValueArgvalue(
            cloneNode(this._expressionList_));
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAValueArgvalue(this);
    }

    public PExpressionList getExpressionList()
    {
        return this._expressionList_;
    }

    public void setExpressionList(PExpressionList node)
    {
        if(this._expressionList_ != null)
        {
            this._expressionList_.parent(null);
        }

        if(node != null)
        {
            // A node already held elsewhere is first detached from its old parent, so it never
            // hangs under two parents.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._expressionList_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._expressionList_);
    }

    @Override
    void removeChild(Node child)
    {
        // Remove child
        if(this._expressionList_ == child)
        {
            // Only the field is cleared here; the setter that called removeChild rewrites the
            // child's parent link right afterwards.
            this._expressionList_ = null;
            return;
        }

    }

    @Override
    void replaceChild(Node oldChild, Node newChild)
    {
        // Replace child
        if(this._expressionList_ == oldChild)
        {
            setExpressionList((PExpressionList) newChild);
            return;
        }

    }
}
