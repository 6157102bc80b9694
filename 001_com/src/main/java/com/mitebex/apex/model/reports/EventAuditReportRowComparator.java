/*
 * Compares audit rows by timestamp string or by message, using a default-locale Collator and
 * negating the result for descending order. TYPE has no case, so every pair compares equal under
 * it.
 */
package com.mitebex.apex.model.reports;

import java.text.Collator;
import java.util.Comparator;

public class EventAuditReportRowComparator implements Comparator<EventAuditReportRow>{
	
	private boolean isAscending; 
	 private EventAuditReportRowFieldType type;
	 Collator col = null;
	
	public EventAuditReportRowComparator(EventAuditReportRowFieldType type, boolean isAscending) {
		this.type = type;
		this.isAscending = isAscending;
		col = Collator.getInstance();
	}

	@Override
	public int compare(EventAuditReportRow row1, EventAuditReportRow row2) {
		
		int result = 0;
		switch (type) {
			
		case TIME:
			 result = col.compare(row1.getTimeStamp(), row2.getTimeStamp());
			 break;
		case MESSAGE:
			 result = col.compare(row1.getMessage(), row2.getMessage());
			 break;
		default:
			 result = 0;
			 break;
		}
		
		// When descending, a collator result of -1 becomes 1, so the rows swap places.
		return isAscending ? result : -result;
	}

}
