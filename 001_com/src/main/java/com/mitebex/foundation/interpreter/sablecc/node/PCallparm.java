/*
 * Abstract Node type extended by AVarCallparm; it declares nothing itself.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

public abstract class PCallparm extends Node
{
}
