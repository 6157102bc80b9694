/*
 * Links an Attribute model object to the AttributeCategory the mapper resolves from the defaulted
 * and validated staged value, adding the attribute to the category's attributes and setting the
 * attribute's category.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeCategory;

/**
 * Provides matching on attribute names with attribute groups in the database lookup
 * table.
 *
 */
public class EnterpriseAttributeCategoryFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {

	@Override
	public void setModelPropertyValue( String value_p )
	{
		Object objectValue = getModelTypeMapper().toModelObject( getFieldDefaulter().defaultValue( value_p ) );
		validateObjectValue( objectValue );
		
		Attribute attr = (Attribute)getModelObject();
		AttributeCategory category = (AttributeCategory)objectValue;
		category.getAttributes().add( attr );
			
		attr.setCategory( category );
	}
}
