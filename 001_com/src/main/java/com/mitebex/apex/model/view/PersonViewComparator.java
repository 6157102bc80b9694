/*
 * Factory of comparators for sorting PersonView lists. Each call returns a new comparator that
 * orders by one field, ignoring case.
 */
package com.mitebex.apex.model.view;

import java.util.Comparator;

public class PersonViewComparator {
	public static Comparator<PersonView> byDefaultFields() {
		return new Comparator<PersonView>() {
			@Override
			public int compare(PersonView o1, PersonView o2) {
				// Sorts on the "Last, First" form, so people order by last name first.
				return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
			}
		};
	}

	public static Comparator<PersonView> byTargetName() {
		return new Comparator<PersonView>() {
			@Override
			public int compare(PersonView o1, PersonView o2) {
				// The compared fields must be non-null, since compareToIgnoreCase is called on the
				// first one directly.
				return o1.getTargetName().compareToIgnoreCase(o2.getTargetName());
			}
		};
	}

	public static Comparator<PersonView> bySite() {
		return new Comparator<PersonView>() {
			@Override
			public int compare(PersonView o1, PersonView o2) {
				return o1.getSiteName().compareToIgnoreCase(o2.getSiteName());
			}
		};
	}

	public static Comparator<PersonView> byTimeZone() {
		return new Comparator<PersonView>() {
			@Override
			public int compare(PersonView o1, PersonView o2) {
				// Orders by zone id text, not by offset, so "GMT" sorts before "UTC".
				return o1.getTimeZone().getID().compareToIgnoreCase(o2.getTimeZone().getID());
			}
		};
	}
}
