/*
 * Narrows in-memory report row lists using text criteria that may carry a leading or trailing star
 * as a wildcard. Each public filter method walks the criteria in order. For each criterion,
 * findStyle turns the raw value into a match style and trimAsterix strips the stars to leave the
 * search text. The current list then goes to a per-field private filter that builds a new list of
 * the matching rows. Because each pass feeds the next, criteria combine as AND. Criteria with an
 * unrecognised field name, or a value that is empty after trimming, leave the list unchanged.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.search.SearchCriterion;

import java.util.ArrayList;
import java.util.List;

public class ReportFilterer {
	
	/**
	 * Chosen from the star positions in a criterion value, not from any separate option on the
	 * criterion.
	 */
	public enum FilterStyle	{ STARTS_WITH, CONTAINS, ENDS_WITH };
	
	
	/**
	 * Only the field name "message" is acted on; criteria for other fields are ignored. For
	 * example, "message" with "*fail*" keeps rows whose message contains "fail". If no criterion
	 * applies, the same list instance comes back; otherwise each pass returns a fresh list, so the
	 * caller's list is never altered.
	 */
	public ArrayList<EventAuditReportRow> filterEventAuditReport (ArrayList<EventAuditReportRow> rowList, List<SearchCriterion> criteria) {
		
		for (SearchCriterion sc : criteria) {

			String filterField = sc.getSearchFieldName();
			// The style must be read from the raw value before trimAsterix removes the stars; in
			// the reverse order every value would fall through to CONTAINS.
			FilterStyle style = findStyle(sc.getStringValue());
			String filterValue = trimAsterix(sc.getStringValue());
				
			// A bare "*" or "**" trims to "", so such a criterion applies no filter at all.
			if (filterValue.length()>0) {
				if (filterField.equals("message")){
					rowList = filterEventAuditReportByMessage(rowList, filterValue, style);
				}
			}
		}	
		return rowList;		
	}

	/**
	 * Field names are compared case-sensitively with equals, so "Domain" matches no branch. Each
	 * recognised criterion filters the output of the previous one, so a domain criterion plus a
	 * status criterion keeps only rows meeting both.
	 */
	public ArrayList<ActivityReportRow> filterActivityReport (ArrayList<ActivityReportRow> rowList, List<SearchCriterion> criteria) {
		for (SearchCriterion sc : criteria) {

			String filterField = sc.getSearchFieldName();
			FilterStyle style = findStyle(sc.getStringValue());
			String filterValue = trimAsterix(sc.getStringValue());
				
			if (filterValue.length()>0) {

				if (filterField.equals("domain")){
					rowList = filterActivityReportByDomain(rowList, filterValue, style);
				} else if (filterField.equals("event")){
					rowList = filterActivityReportByEventId(rowList, filterValue, style);
				} else if (filterField.equals("incident")){
					rowList = filterActivityReportByIncident(rowList, filterValue, style);
				} else if (filterField.equals("sender")){
					rowList = filterActivityReportBySender(rowList, filterValue, style);
				} else if (filterField.equals("status")){
					rowList = filterActivityReportByStatus(rowList, filterValue, style);
				} else if (filterField.equals("notification")){
					rowList = filterActivityReportByNotification(rowList, filterValue, style);
				} else if (filterField.equals("recipient")){
					rowList = filterActivityReportByRecipient(rowList, filterValue, style);
				} else if (filterField.equals("responseTime")){
					// Timestamps are matched as text, so only prefix, suffix or substring tests
					// apply, never range comparisons.
					rowList = filterActivityReportByResponseTime(rowList, filterValue, style);
				} else if (filterField.equals("source")){
					// "source" filters on the source notification id, while "notification" filters
					// on the notification id itself.
					rowList = filterActivityReportBySource(rowList, filterValue, style);
				} else if (filterField.equals("message")){
					rowList = filterActivityReportByMessage(rowList, filterValue, style);
				}
			}
		}	
		return rowList;
	}

	/**
	 * Examples: "ab*" gives STARTS_WITH, "*ab" gives ENDS_WITH, "*ab*" and plain "ab" give
	 * CONTAINS. A lone "*" both starts and ends with a star, so it gives CONTAINS. Stars in the
	 * middle of a value are not wildcards.
	 */
	public FilterStyle findStyle (String filter) {
		if ((filter.startsWith("*")) && (filter.endsWith("*"))) {
			return FilterStyle.CONTAINS;
		} else if (filter.startsWith("*")) {
			return FilterStyle.ENDS_WITH;
		} else if (filter.endsWith("*")) {
			return FilterStyle.STARTS_WITH;
		} else {
			// no wildcard defaults to CONTAINS just like wildcard.
			return FilterStyle.CONTAINS;
		}			
	}
		
	/**
	 * Removes at most one star from each end, so "**ab**" becomes "*ab*" and its inner stars are
	 * then matched literally. The trailing star goes first; for "*" that leaves "", and the
	 * leading check then finds nothing to strip.
	 */
	public String trimAsterix (String input) {
		if (input.endsWith("*")) {
			input = input.substring(0, input.length()-1);
		}
		if (input.startsWith("*")) {
			input = input.substring(1, input.length());	
		}
		return input;
	}
		
	/**
	 * All private filters share this pattern: a new list is built in the input order, and matching
	 * is case-sensitive. A row whose compared value is null makes the String call throw
	 * NullPointerException. An empty filter value would match every row under any style.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByDomain(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getDomainName().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				// indexOf returning anything but -1 means the value occurs somewhere, which is a
				// plain substring test.
				if (rr.getDomainName().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getDomainName().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}
		
	/**
	 * Event ids are compared as strings, so "12*" also matches "123".
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByEventId(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getEventId().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getEventId().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getEventId().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}
		
	/**
	 * Same matching as the domain filter, applied to the incident id.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByIncident(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getIncidentId().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getIncidentId().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getIncidentId().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	}
		
	/**
	 * Applied to the notification id, not the source notification id.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByNotification(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getNotificationId().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getNotificationId().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getNotificationId().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Same matching as the domain filter, applied to the sender text.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportBySender(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getSender().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getSender().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getSender().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}
		
	/**
	 * Status text is compared case-sensitively, so "fail*" does not match "Failure".
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByStatus(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getStatus().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getStatus().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getStatus().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}		
	
	/**
	 * Same matching as the domain filter, applied to the recipient text.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByRecipient(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getRecipient().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getRecipient().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getRecipient().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}
	
	/**
	 * Same matching as the domain filter, applied to the string form of the response timestamp.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByResponseTime(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getResponseTimeStamp().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getResponseTimeStamp().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getResponseTimeStamp().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
	
	}
	
	/**
	 * Same matching as the domain filter, applied to the activity row message.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportByMessage(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getMessage().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getMessage().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getMessage().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
		
	}
	
	/**
	 * Same matching as the domain filter, applied to the source notification id.
	 */
	private ArrayList<ActivityReportRow> filterActivityReportBySource(ArrayList<ActivityReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<ActivityReportRow> resultList = new ArrayList<ActivityReportRow>();
		
		for (ActivityReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getSourceNotificationId().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getSourceNotificationId().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getSourceNotificationId().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
		
	}
	
	/**
	 * Mirrors the activity message filter, but for event audit rows. It is the only private filter
	 * reached from filterEventAuditReport.
	 */
	private ArrayList<EventAuditReportRow> filterEventAuditReportByMessage(ArrayList<EventAuditReportRow> rowList, String filterValue, FilterStyle style){
		ArrayList<EventAuditReportRow> resultList = new ArrayList<EventAuditReportRow>();
		
		for (EventAuditReportRow rr : rowList) {
			if (style == FilterStyle.STARTS_WITH) {
				if (rr.getMessage().startsWith(filterValue)) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.CONTAINS) {
				if (rr.getMessage().indexOf(filterValue) != -1) {
					resultList.add(rr);
				}
			} else if (style == FilterStyle.ENDS_WITH) {
				if (rr.getMessage().endsWith(filterValue)) {
					resultList.add(rr);
				}
			}
		}
		return resultList;
		
	}
	
	
 
}
