package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseJoinedTableFieldSynchronizer;

import java.util.Map;

/**
 * A joined table synchronizer is different from a base table synchronizer.
 * It holds a map of joined table field synchronizers which copy the joined
 * table's staging values into the surrounding collection model object.
 */
public interface EnterpriseJoinedTableRowSynchronizer extends EnterpriseRowSynchronizer {
	
	/**
	 * The keys of this map are used only through its values. Callers iterate the values and expect
	 * the map to be set, not null.
	 */
	public Map<String, EnterpriseJoinedTableFieldSynchronizer> getJoinedTableFieldSynchronizers();
	
	/**
	 * This must be set before setOrgId or processRow is called, because both iterate the map.
	 */
	public void setJoinedTableFieldSynchronizers(
			Map<String, EnterpriseJoinedTableFieldSynchronizer> joinedTableFieldSynchronizers);
	
}
