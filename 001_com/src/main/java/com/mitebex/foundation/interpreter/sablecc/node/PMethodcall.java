/*
 * Member-less abstract Node type giving method-call nodes one static type.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PMethodcall extends Node
{
}
