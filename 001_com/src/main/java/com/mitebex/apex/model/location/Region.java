/*
 * Contract for a named region with an abbreviation, a category and a country; regions are
 * comparable and cacheable, and callers can set the id.
 */
package com.mitebex.apex.model.location;

import com.mitebex.foundation.type.Cacheable;

public interface Region extends Comparable<Region>, Cacheable {

	long getId();
	
	void setId(long id);
	
	String getName();
	
	void setName(String name);
	
	String getAbbreviatedName();
	
	void setAbbreviatedName(String abbreviatedName);
	
	RegionCategory getRegionCategory();
	
	void setRegionCategory(RegionCategory regionCategory);
	
	Country getCountry();
	
	void setCountry(Country country);
	
}
