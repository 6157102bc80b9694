/*
 * Empty abstract Node subtype serving only as a shared static type.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PEvaluation extends Node
{
}
