/*
 * Ties EnumUserType to the TagType nested in SmppSMSCParameter by passing that nested class to the
 * superclass constructor.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.engines.providers.SmppSMSCParameter;

public class SmppTagTypeUserType extends EnumUserType<SmppSMSCParameter.TagType> {

	@SuppressWarnings("unchecked")
	public SmppTagTypeUserType() {
		super(SmppSMSCParameter.TagType.class);
	}

}
