/*
 * Ties EnumUserType to ClusterType by handing ClusterType.class to the superclass constructor,
 * with no further behavior.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.ClusterType;

public class ClusterTypeUserType extends EnumUserType<ClusterType> {

	@SuppressWarnings("unchecked")
	public ClusterTypeUserType() {
		super(ClusterType.class);
	}
}
