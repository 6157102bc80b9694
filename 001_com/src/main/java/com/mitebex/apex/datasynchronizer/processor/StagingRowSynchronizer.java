package com.mitebex.apex.datasynchronizer.processor;

/**
 * This class synchronizes rows when exporting Data.
 *
 */
public interface StagingRowSynchronizer extends RowSynchronizer
{

    /**
     * Processes a single model object.
     * 
     * @param modelObject is the domain model object to process.
     */
    public void processModelObject(Object modelObject);
}
