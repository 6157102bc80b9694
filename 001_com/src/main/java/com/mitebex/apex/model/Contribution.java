/*
 * Four constants, NONE, POSITIVE, NEUTRAL and NEGATIVE, with no behavior.
 */
package com.mitebex.apex.model;

public enum Contribution
{
    NONE,
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
