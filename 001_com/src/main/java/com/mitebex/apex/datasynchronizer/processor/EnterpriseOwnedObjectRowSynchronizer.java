package com.mitebex.apex.datasynchronizer.processor;

/**
 * Row synchronizer for objects saved by owner key and not by partner identity alone.
 */
public interface EnterpriseOwnedObjectRowSynchronizer extends EnterpriseRowSynchronizer {

    /**
     * Get the owner field.
     */
    String getOwnerField();

    /**
     * Set the owner field.
     */
    void setOwnerField(String ownerField);

    /**
     * Call this method if the process owns the objects it is synchronizing and will over write the model objects with fields from the staging database.
     */
    void commitResultsByOwner();
}
