/*
 * Ties EnumUserType to the SplitMethod nested in GsmServiceProvider, not the SMPP one, by passing
 * its class to the superclass constructor.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.engines.providers.GsmServiceProvider;

public class GsmSplitMethodUserType extends EnumUserType<GsmServiceProvider.SplitMethod> {

	@SuppressWarnings("unchecked")
	public GsmSplitMethodUserType() {
		super(GsmServiceProvider.SplitMethod.class);
	}

}
