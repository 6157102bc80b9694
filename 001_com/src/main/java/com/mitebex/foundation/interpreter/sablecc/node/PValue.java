/*
 * Abstract Node type extended by AVariableValue; it declares no members.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PValue extends Node
{
}
