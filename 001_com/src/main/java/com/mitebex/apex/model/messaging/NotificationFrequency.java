/*
 * Fixes four frequency choices, each carrying the display string it is shown as, and maps a
 * display string back to its constant.
 */
package com.mitebex.apex.model.messaging;

public enum NotificationFrequency{

	TEN("10"),
	THIRTY("30"),
	SIXTY("60"),
	ONETWENTY("120");
	
	private String displayString = "";

	private NotificationFrequency(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() {
		return displayString;
	}
	
	public static NotificationFrequency getEnumFromDisplayString(String s) {
		// Matching is exact and case-sensitive: "30" gives THIRTY, while " 30" or "thirty" give
		// null. A null argument throws NullPointerException.
		if(s.equals("10")) {
			return NotificationFrequency.TEN;
		} else if(s.equals("30")) {
			return NotificationFrequency.THIRTY;
		} else if(s.equals("60")) {
			return NotificationFrequency.SIXTY;
		} else if(s.equals("120")) {
			return NotificationFrequency.ONETWENTY;
		} else {
			return null;
		}
	}
}
