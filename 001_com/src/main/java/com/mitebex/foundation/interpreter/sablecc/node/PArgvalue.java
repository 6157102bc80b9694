/*
 * Abstract Node type that AValueArgvalue extends; it adds no members.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PArgvalue extends Node
{
}
