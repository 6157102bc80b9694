package com.mitebex.apex.model.event;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;
import java.util.List;

/**
 * Event lifecycle states; the TERMINATED family is terminal, and ACTIVE and SUSPENDED count as in
 * progress.
 */
public enum EventStatus
{
    CREATE,
    ACTIVE,
    TERMINATED,
    TERMINATED_EXTERNAL,
    TERMINATED_BY_USER,
    TERMINATED_WITH_ERR,
    TERMINATED_FAILFILL,
    TERMINATED_EXT_FAILFILL,
    TERMINATED_PASSFILL,
    TERMINATED_EXT_PASSFILL,
    SUPPRESSED,
    SUSPENDED,
    PURGED;

    /**
     * A new terminal status must be added both here and in AbstractEventImpl.isTerminated.
     */
    private static final ImmutableSet<EventStatus> TERMINATED_VALUES =
            ImmutableSet.of(
                    TERMINATED,
                    TERMINATED_BY_USER,
                    TERMINATED_EXTERNAL,
                    TERMINATED_WITH_ERR,
                    TERMINATED_FAILFILL,
                    TERMINATED_EXT_FAILFILL,
                    TERMINATED_PASSFILL,
                    TERMINATED_EXT_PASSFILL);

    /**
     * These hold status names rather than enum values, for comparing against stored string
     * statuses.
     */
    public static final List<String> ACQUIRABLE_STATUS = ImmutableList.of(
            ACTIVE.toString(),
            SUSPENDED.toString());

    /**
     * List of EventStatuses viewed as IN-PROGRESS.  Note that {@link #SUSPENDED} is included
     * in this list.
     */
    public static final List<String> IN_PROGRESS_STATUS = ImmutableList.of(
            ACTIVE.toString(),
            SUSPENDED.toString());

    /**
     * Utility method to determine if the current status is a terminal status.  
     * @return true if the status is some form of TERMINATION, false otherwise.
     */
    public boolean isTerminated()
    {
        return TERMINATED_VALUES.contains(this);
    }

    /**
     * Returns an EnumSet of all EventStatus values that would cause an event to be considered terminated.
     *
     * @return the terminated statuses
     */
    public static EnumSet<EventStatus> terminatedValues()
    {
        // Returns a new mutable copy on each call, so callers can change it without affecting the
        // shared set.
        return EnumSet.copyOf(TERMINATED_VALUES);
    }
}
