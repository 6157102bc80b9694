/*
 * Member-less abstract Node subtype, the common type for argument nodes.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PArguments extends Node
{
}
