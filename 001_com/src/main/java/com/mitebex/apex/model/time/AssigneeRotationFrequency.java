package com.mitebex.apex.model.time;

/**
 * How often the assignees of a coverage timeframe rotate (see CoverageTimeframe.getRotateAssigneesCount()).
 */
public enum AssigneeRotationFrequency {
    EVERY_SHIFT,
    DAILY,
    WEEKLY,
    MONTHLY;
}
