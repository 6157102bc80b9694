/*
 * Shared comparators for sorting ScenarioListItem lists by name, description or message, ignoring
 * case and tolerating null fields.
 */
package com.mitebex.apex.model.view;

import java.util.Comparator;

public class ScenarioItemComparator {

	/**
	 * A single static instance is shared by all callers; it holds no state.
	 */
	public static final Comparator<ScenarioListItem> ByName = new Comparator<ScenarioListItem>() {
		@Override
		public int compare(ScenarioListItem o1, ScenarioListItem o2) {
			return compareToIgnoreCase(o1.getName(), o2.getName());
		}
	};

	public static final Comparator<ScenarioListItem> ByDescription = new Comparator<ScenarioListItem>() {
		@Override
		public int compare(ScenarioListItem o1, ScenarioListItem o2) {
			return compareToIgnoreCase(o1.getDescription(), o2.getDescription());
		}
	};

	public static final Comparator<ScenarioListItem> ByMessage = new Comparator<ScenarioListItem>() {
		@Override
		public int compare(ScenarioListItem o1, ScenarioListItem o2) {
			return compareToIgnoreCase(o1.getMessage(), o2.getMessage());
		}
	};

	private static int compareToIgnoreCase(String a, String b) {
		if (a == b) { // same reference or both null
			return 0;
		}
		// A null value sorts before any text, e.g. null against "a" gives -1.
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareToIgnoreCase(b);
	}

}
