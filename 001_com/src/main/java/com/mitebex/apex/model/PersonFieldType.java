/*
 * Enumerates person fields; convertToEnumType trims and upper-cases text, so " site " gives SITE,
 * while null or blank text gives USERID.
 */
package com.mitebex.apex.model;

public enum PersonFieldType {
	FIRSTNAME, 
	LASTNAME,
	USERID,
	SITE,
	LANGUAGE,
	TIMEZONE;
	
	public static PersonFieldType convertToEnumType(String typeStr){
		PersonFieldType result = USERID;
		if (typeStr !=null){
			typeStr = typeStr.trim();
			if (typeStr.length() > 0){
				typeStr = typeStr.toUpperCase();
				// An unknown name makes Enum.valueOf throw IllegalArgumentException.
				result = Enum.valueOf(PersonFieldType.class, typeStr);
			}
		}
		
		return result;
	}
}
