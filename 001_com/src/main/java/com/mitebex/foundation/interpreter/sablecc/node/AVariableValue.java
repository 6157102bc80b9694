/*
 * Represents a value made of one script-variable token; the setter, removeChild and replaceChild
 * each keep the token's parent link consistent as it is swapped in or out, and apply dispatches to
 * caseAVariableValue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

public final class AVariableValue extends PValue
{
    private TScriptVariable _scriptVariable_;

    public AVariableValue()
    {
        // Constructor
    }

    public AVariableValue(
        @SuppressWarnings("hiding") TScriptVariable _scriptVariable_)
    {
        // Constructor
        setScriptVariable(_scriptVariable_);

    }

    @Override
    public Node clone()
    {
        return new AVariableValue(
            cloneNode(this._scriptVariable_));
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAVariableValue(this);
    }

    public TScriptVariable getScriptVariable()
    {
        return this._scriptVariable_;
    }

    public void setScriptVariable(TScriptVariable node)
    {
        if(this._scriptVariable_ != null)
        {
            this._scriptVariable_.parent(null);
        }

        if(node != null)
        {
            // Taking a token that is already in another tree removes it there first, so one token
            // is never shared by two nodes.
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
            // Only a matching token is cleared; any other child leaves the field untouched.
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
            // A null newChild is accepted: the setter then releases the old token and leaves the
            // slot empty.
            setScriptVariable((TScriptVariable) newChild);
            return;
        }

    }
}
