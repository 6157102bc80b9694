/*
 * Expression-list node that holds one operation-list subtree; its setter keeps the parent link
 * consistent, and apply routes the node to Analysis.caseAOperationExpressionExpressionList.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

import com.mitebex.foundation.interpreter.sablecc.analysis.Analysis;

@SuppressWarnings({"nls","unchecked"})
public final class AOperationExpressionExpressionList extends PExpressionList
{
    private POperationList _operationList_;

    public AOperationExpressionExpressionList()
    {
    }

    public AOperationExpressionExpressionList(POperationList _operationList_)
    {
        setOperationList(_operationList_);

    }

    // The child goes through cloneNode and then the constructor's setter, which makes the new node
    // its parent.
    public Node clone()
    {
        return new AOperationExpressionExpressionList(
            (POperationList) cloneNode(_operationList_));
    }

    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAOperationExpressionExpressionList(this);
    }

    public POperationList getOperationList()
    {
        return _operationList_;
    }

    // Example: moving an operation list from another expression list makes that list's removeChild
    // null its field, so the subtree ends with exactly one parent, this node.
    public void setOperationList(POperationList node)
    {
        if(_operationList_ != null)
        {
            _operationList_.parent(null);
        }

        if(node != null)
        {
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        _operationList_ = node;
    }

    public String toString()
    {
        return ""
            + toString(_operationList_);
    }

    // No-op when child is not the held operation list.
    void removeChild(Node child)
    {
        if(_operationList_ == child)
        {
            _operationList_ = null;
            return;
        }

    }

    void replaceChild(Node oldChild, Node newChild)
    {
        if(_operationList_ == oldChild)
        {
            setOperationList((POperationList) newChild);
            return;
        }

    }
}
