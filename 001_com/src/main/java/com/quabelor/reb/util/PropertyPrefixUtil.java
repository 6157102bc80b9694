/*
 * Strips one known application property-name prefix from a name so callers get the bare name.
 */
package com.quabelor.reb.util;

import com.quabelor.reb.client.validation.ValidationHelper;

public class PropertyPrefixUtil {
	
	private static final String PROPERTY_PREFIX_PROPERTYLANG = "xAppProp_Lang_";
	private static final String PROPERTY_PREFIX_PHRASESLANG = "xAppPropPhrase_";
	private static final String PROPERTY_PREFIX_LANGPRES = "xAppProp_";
	private static final String PROPERTY_PREFIX_EXTPROPS = "xAppExtProp_";
	
	public static String removePropertyNamePrefix(String propertyName) {
		//Removes the first matching property name prefix (case-insensitive), if any.
		//The more specific prefixes are checked before the shorter ones they start with.
		String result = propertyName;
		// Null or empty names, and names with no known prefix, are returned unchanged.
		if(!ValidationHelper.isEmpty(propertyName)) {
			if(propertyName.toLowerCase().startsWith(PROPERTY_PREFIX_PROPERTYLANG.toLowerCase())) {
				// Example: "XAPPPROP_LANG_title" matches the first prefix ignoring case, and
				// cutting the prefix's 14 characters yields "title".
				result = propertyName.substring(PROPERTY_PREFIX_PROPERTYLANG.length());
			}
			else if(propertyName.toLowerCase().startsWith(PROPERTY_PREFIX_PHRASESLANG.toLowerCase())) {
				result = propertyName.substring(PROPERTY_PREFIX_PHRASESLANG.length());

			}
			else if(propertyName.toLowerCase().startsWith(PROPERTY_PREFIX_LANGPRES.toLowerCase())) {
				result = propertyName.substring(PROPERTY_PREFIX_LANGPRES.length());
			}
			else if(propertyName.toLowerCase().startsWith(PROPERTY_PREFIX_EXTPROPS.toLowerCase())) {
				result = propertyName.substring(PROPERTY_PREFIX_EXTPROPS.length());
				
			}
		}
		return result;
	}
	
}
