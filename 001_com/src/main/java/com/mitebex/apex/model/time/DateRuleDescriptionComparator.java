/*
 * Orders date rules by their descriptions, ignoring case, and puts rules without a description
 * before all others.
 */
package com.mitebex.apex.model.time;

import java.util.Comparator;

public class DateRuleDescriptionComparator implements Comparator<DateRule> {

	public int compare(DateRule e1, DateRule e2) {
		if(e1.getDescription() == null && e2.getDescription() == null) return 0;
		if(e1.getDescription() == null) return -1;
		if(e2.getDescription() == null) return 1;
		// Case is ignored, so "Weekend" and "weekend" compare as equal and return 0.
		return (e1.getDescription()).compareToIgnoreCase((e2.getDescription()));
    }
}
