/*
 * Empty abstract Node subtype that only names a category of node.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class POperationList extends Node
{
}
