package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;

import java.util.Set;

/**
 * Common interface used by Entity Data Synchronizers
 */
public interface DataSynchronizer
{
    /**
     * Performs the data synchronization and returns a Set of ReportKeepers
     * detailing the actions taken.
     */
    public Set<ReportKeeper> process(
        String companyName)
        throws Exception;
}
