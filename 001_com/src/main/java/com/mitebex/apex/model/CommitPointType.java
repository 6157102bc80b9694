/*
 * Two commit point states and a list holding both.
 */
package com.mitebex.apex.model;

import java.util.Arrays;
import java.util.List;

public enum CommitPointType
{
    INITIATED,
    RESOLVING;

    /**
     * Arrays.asList is fixed-size, so adding or removing elements throws.
     */
    public static final List<CommitPointType> ALL_NON_FINAL =
                    Arrays.asList(CommitPointType.INITIATED,
                                  CommitPointType.RESOLVING);
}
