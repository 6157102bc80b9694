/*
 * Value node holding a single evaluation subtree, with a setter that keeps the subtree's parent
 * link pointing here and an apply that routes to Analysis.caseAEvaluationValue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AEvaluationValue extends PValue
{
    private PEvaluation _evaluation_;

    public AEvaluationValue()
    {
    }

    public AEvaluationValue(PEvaluation _evaluation_)
    {
        setEvaluation(_evaluation_);

    }

    public Node clone()
    {
        return new AEvaluationValue(
            (PEvaluation) cloneNode(_evaluation_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAEvaluationValue(this);
    }

    public PEvaluation getEvaluation()
    {
        return _evaluation_;
    }

    // Detaches the old subtree, removes node from any prior parent so it has one owner, then
    // attaches it; null empties the value.
    public void setEvaluation(PEvaluation node)
    {
        if(_evaluation_ != null)
        {
            _evaluation_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _evaluation_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_evaluation_);
    }

    // Unmatched children are ignored; a match is dropped without resetting its parent.
    void removeChild(Node child)
    {
        if(_evaluation_ == child)
        {
            _evaluation_ = null;
            return;
        }

    }

    // Routed through setEvaluation so reparenting follows the same rules as a direct set.
    void replaceChild(Node oldChild, Node newChild)
    {
        if(_evaluation_ == oldChild)
        {
            setEvaluation((PEvaluation) newChild);
            return;
        }

    }
}
