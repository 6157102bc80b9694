/*
 * Marker interface that adds no methods to the staging row synchronizer contract.
 */
package com.mitebex.apex.datasynchronizer.processor;

public interface StagingTeamMembershipRowSynchronizer extends StagingRowSynchronizer 
{

}
