/*
 * Empty abstract Node subtype; it only gives factor nodes a type.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PFactor extends Node
{
}
