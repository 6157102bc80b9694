package com.mitebex.apex.dao.hibernate.types;

/**
 * The kinds of custom property whose names must not clash within a company.
 */
public enum CustomPropertyType {
	CUSTOM_FIELD, CUSTOM_ATTRIBUTE
}
