/*
 * Abstract Node type held as the single child of AValueArgvalue.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PExpressionList extends Node
{
}
