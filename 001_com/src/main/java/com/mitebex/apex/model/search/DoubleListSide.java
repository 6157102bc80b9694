package com.mitebex.apex.model.search;

/**
 * Enumeration of possible widget selector sides.
 */
public enum DoubleListSide
{
    /**
     * Order matters to callers that use ordinal(); keep LEFT first.
     */
    LEFT, RIGHT;
}
