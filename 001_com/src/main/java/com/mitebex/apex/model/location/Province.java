/*
 * Province is a RegionImpl subtype that adds no fields or behaviour of its own.
 */
package com.mitebex.apex.model.location;

public class Province extends RegionImpl {
	
	private static final long serialVersionUID = 1L;
	
}
