/*
 * Abstract Node subtype with no members, grouping boolean-literal nodes by type.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PBooleanLiteral extends Node
{
}
