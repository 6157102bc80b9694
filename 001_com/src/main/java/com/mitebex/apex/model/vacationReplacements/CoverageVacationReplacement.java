package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.time.Group;

/**
 * Marks a replacement where a Group, not only a single replacement person, covers for the
 * vacationer.
 */
public interface CoverageVacationReplacement extends VacationReplacement
{
    /**
     * @return The {@link com.mitebex.apex.model.time.Group} that covers for the vacationer
     * during the {@link #getReplacementPeriod()}
     */
    public Group getCoverage();

    /**
     * Sets the {@link com.mitebex.apex.model.time.Group}
     * 
     * @param coverage
     */
    public void setCoverage(Group coverage);
}
