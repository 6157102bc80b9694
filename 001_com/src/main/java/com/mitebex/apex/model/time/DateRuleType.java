package com.mitebex.apex.model.time;

/**
 * Defines all the types of Date Rules. This classifies different types of DateRules for different treatments
 * such as persistence etc.
 */

public enum DateRuleType {
	/** Date range Rule that consists of a list of Date ranges. */
	CONTAINER,
	/** Set of date ranges from which the container rule is built. */
	RANGES,
	/** Recurrent Pattern Rule. */
	REPEATINGPATTERN,
    /** Container for holiday events only */
	HOLIDAYCONTAINER;
    
    public String toString() {
        return getName();
    }

    public String getName() {
        return name();
    }

    public String getFormattedName() {
        StringBuffer formattedName = new StringBuffer(getName());
        boolean nextLetterCap = false;
        // Starts at index 1 so the first letter keeps its case; e.g. "HOLIDAY_CONTAINER" becomes
        // "Holiday Container".
        for (int i = 1; i < formattedName.length(); i++) {
            char character = formattedName.charAt(i);
            if (character == '_') {
                // An underscore turns into a space and the letter after it is capitalised; names
                // without underscores only get lower-cased after the first letter.
                formattedName.setCharAt(i, ' ');
                nextLetterCap = true;
            }
            else if (nextLetterCap) {
                formattedName.setCharAt(i, Character.toUpperCase(character));
                nextLetterCap = false;
            }
            else 
                formattedName.setCharAt(i, Character.toLowerCase(character));
        }
        return formattedName.toString(); 
    }
}
