/*
 * Names the row fields that ActivityReportRowComparator can sort on; SOURCE has no case there.
 */
package com.mitebex.apex.model.reports;

public enum ActivityReportRowFieldType { 
    TIME_STAMP,
	EVENT_ID,
	INCIDENT,
	DOMAIN,
	DETAIL1,
	DETAIL2,
	DETAIL3,
	SENDER,
	STATUS,
	NOTIFICATION_ID,
	RECIPIENT,
	RESPONSE_TIME,
	SOURCE,
	MESSAGE
       }
