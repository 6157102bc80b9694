/*
 * Abstract Node subtype without members, a common type for iterator nodes.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PIterator extends Node
{
}
