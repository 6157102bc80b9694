/*
 * Orders activity report rows by one field chosen at construction, comparing that field's strings
 * with a default-locale Collator and flipping the sign for descending order. compare picks the
 * getter through a switch on the field type. SOURCE and any other type without a case fall to the
 * default branch, so every pair of rows compares equal under it.
 */
package com.mitebex.apex.model.reports;

import java.text.Collator;
import java.util.Comparator;

public class ActivityReportRowComparator implements Comparator<ActivityReportRow>{

	 private ActivityReportRowFieldType type;
	 private boolean isAscending;	 
     Collator col = null;

	
	public ActivityReportRowComparator(ActivityReportRowFieldType type, boolean isAscending) {
		this.type = type;
		this.isAscending = isAscending;
		// Collator.getInstance() follows the default locale's collation rules rather than raw
		// character codes, so fields such as timestamps and ids are ordered as locale-collated
		// text, not by number or time.
		col = Collator.getInstance();
	}

	@Override
	public int compare(ActivityReportRow row1, ActivityReportRow row2) {
		
		int result = 0;
		switch (type) {
			
		case TIME_STAMP:
			 // Each case compares the same getter on both rows; getDetail1..3 on
			 // ActivityReportRowImpl return an empty string rather than null when a slot is
			 // missing.
			 result = col.compare(row1.getTimeStamp(), row2.getTimeStamp());
			 break;
		case EVENT_ID:
			 result = col.compare(row1.getEventId(), row2.getEventId());
			 break;
		case INCIDENT:
			 result = col.compare(row1.getIncidentId(), row2.getIncidentId());
			 break;
		case DOMAIN:
			 result = col.compare(row1.getDomainName(), row2.getDomainName());
			 break;
		case DETAIL1:
			 result = col.compare(row1.getDetail1(), row2.getDetail1());
			 break;
		case DETAIL2:
			 result = col.compare(row1.getDetail2(), row2.getDetail2());
			 break;
		case DETAIL3:
			 result = col.compare(row1.getDetail3(), row2.getDetail3());
			 break;
		case SENDER:
			 result = col.compare(row1.getSender(), row2.getSender());
			 break;
		case STATUS:
			 result = col.compare(row1.getStatus(), row2.getStatus());
			 break;
		case NOTIFICATION_ID:
			 result = col.compare(row1.getNotificationId(), row2.getNotificationId());
			 break;
		case RECIPIENT:
			 result = col.compare(row1.getRecipient(), row2.getRecipient());
			 break;
		case RESPONSE_TIME:
			 result = col.compare(row1.getResponseTimeStamp(), row2.getResponseTimeStamp());
			 break;
		case MESSAGE:
			 result = col.compare(row1.getMessage(), row2.getMessage());
			 break;
		default:
			 result = 0;
			 break;
		}
		
		// Negation reverses the order; for example, a collator result of 1 stays 1 when ascending
		// and becomes -1 when descending, and 0 stays 0 either way.
		return isAscending ? result : -result;
	}

}
