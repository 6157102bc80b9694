/*
 * Abstract Node subtype with no members, a shared type for statements.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PStatement extends Node
{
}
