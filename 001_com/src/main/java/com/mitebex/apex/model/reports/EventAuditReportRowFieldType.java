/*
 * Sort fields for EventAuditReportRowComparator; under TYPE every row compares equal.
 */
package com.mitebex.apex.model.reports;

public enum EventAuditReportRowFieldType { 
	TIME, TYPE, MESSAGE
}
