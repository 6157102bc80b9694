/*
 * Ties EnumUserType to the SplitMethod nested in SmppServiceProvider, distinct from the GSM one,
 * via its class passed to the superclass constructor.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.engines.providers.SmppServiceProvider;

public class SplitMethodUserType extends EnumUserType<SmppServiceProvider.SplitMethod> {

	@SuppressWarnings("unchecked")
	public SplitMethodUserType() {
		super(SmppServiceProvider.SplitMethod.class);
	}

}
