package com.mitebex.apex.datasynchronizer.processor;

/**
 * Staging rows for user supervisors are matched on the user's external key column.
 */
public class StagingUserSupervisorRowSynchronizerImpl extends StagingRowSynchronizerImpl {
	
	
	/**
	 * Rows are keyed by the user's external key.
	 */
	@Override
	protected String getExternalKeyFieldName() {
		
		return "user_external_key";
	}
}
