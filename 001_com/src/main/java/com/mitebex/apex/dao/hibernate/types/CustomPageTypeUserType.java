/*
 * Ties EnumUserType to CustomPageType by passing CustomPageType.class to the superclass
 * constructor, adding nothing else.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.CustomPageType;

public class CustomPageTypeUserType extends EnumUserType<CustomPageType> {

	@SuppressWarnings("unchecked")
	public CustomPageTypeUserType() {
		super(CustomPageType.class);
	}

}
