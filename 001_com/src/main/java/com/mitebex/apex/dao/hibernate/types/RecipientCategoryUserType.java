/*
 * Binds the inherited EnumUserType mapping to the RecipientCategory class.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.RecipientCategory;

public class RecipientCategoryUserType extends EnumUserType<RecipientCategory> {

	public RecipientCategoryUserType() {
		super(RecipientCategory.class);
	}
}
