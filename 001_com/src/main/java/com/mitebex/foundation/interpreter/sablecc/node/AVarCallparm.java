/*
 * Wraps a single script-variable token as a call-parameter node; its setter, removeChild and
 * replaceChild together keep the token's parent link pointing here, and apply sends visitors to
 * caseAVarCallparm.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class AVarCallparm extends PCallparm
{
    private TScriptVariable _scriptVariable_;

    public AVarCallparm()
    {
        // Constructor
    }

    public AVarCallparm(
        @SuppressWarnings("hiding") TScriptVariable _scriptVariable_)
    {
        // Constructor
        setScriptVariable(_scriptVariable_);

    }

    @Override
    public Node clone()
    {
        return new AVarCallparm(
            cloneNode(this._scriptVariable_));
    }

    /**
     * The Switch must be an Analysis, or the cast throws ClassCastException.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAVarCallparm(this);
    }

    public TScriptVariable getScriptVariable()
    {
        return this._scriptVariable_;
    }

    public void setScriptVariable(TScriptVariable node)
    {
        // The old token is released first so its parent link no longer names this node.
        if(this._scriptVariable_ != null)
        {
            this._scriptVariable_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._scriptVariable_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._scriptVariable_);
    }

    @Override
    void removeChild(Node child)
    {
        // Remove child
        if(this._scriptVariable_ == child)
        {
            this._scriptVariable_ = null;
            return;
        }

    }

    @Override
    void replaceChild(Node oldChild, Node newChild)
    {
        // Replace child
        if(this._scriptVariable_ == oldChild)
        {
            // Going through the setter rather than assigning the field makes the new token adopt
            // this node and releases the old one; a newChild that is not a TScriptVariable throws
            // ClassCastException.
            setScriptVariable((TScriptVariable) newChild);
            return;
        }

    }
}
