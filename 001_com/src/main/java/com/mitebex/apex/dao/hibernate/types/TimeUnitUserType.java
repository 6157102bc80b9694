/*
 * Ties EnumUserType to the TimeUnit imported from the foundation utility package, passing its
 * class to the superclass constructor.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.foundation.utility.TimeUnit;

public class TimeUnitUserType extends EnumUserType<TimeUnit> {

	@SuppressWarnings("unchecked")
	public TimeUnitUserType() {
		super(TimeUnit.class);
	}
}
