/*
 * Value node wrapping one boolean-literal child; setBooleanLiteral keeps the child's parent link
 * pointing here, and apply routes the node to Analysis.caseABooleanValue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class ABooleanValue extends PValue
{
    private PBooleanLiteral _booleanLiteral_;

    public ABooleanValue()
    {
    }

    public ABooleanValue(PBooleanLiteral _booleanLiteral_)
    {
        setBooleanLiteral(_booleanLiteral_);

    }

    // Builds a new node from cloneNode of the child; the constructor's setter then attaches the
    // result to the new node.
    public Node clone()
    {
        return new ABooleanValue(
            (PBooleanLiteral) cloneNode(_booleanLiteral_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseABooleanValue(this);
    }

    public PBooleanLiteral getBooleanLiteral()
    {
        return _booleanLiteral_;
    }

    // The old child is orphaned before the new one is taken from any former parent and attached;
    // null leaves the value empty.
    public void setBooleanLiteral(PBooleanLiteral node)
    {
        if(_booleanLiteral_ != null)
        {
            _booleanLiteral_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _booleanLiteral_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_booleanLiteral_);
    }

    void removeChild(Node child)
    {
        if(_booleanLiteral_ == child)
        {
            _booleanLiteral_ = null;
            return;
        }

    }

    // A newChild that is not a PBooleanLiteral fails the cast with ClassCastException; a different
    // oldChild is ignored.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_booleanLiteral_ == oldChild)
        {
            setBooleanLiteral((PBooleanLiteral) newChild);
            return;
        }

    }
}
