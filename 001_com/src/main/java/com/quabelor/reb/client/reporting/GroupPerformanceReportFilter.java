/*
 * Adds to the inherited group filter a reporting date range and a list of parent group ids, each
 * read and replaced through plain accessors.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupsFilter;

import java.util.ArrayList;
import java.util.List;

public class GroupPerformanceReportFilter extends GroupsFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a range built from two null arguments, so the getter returns non-null unless a
	 * setter passes null.
	 */
	private ReportDateRange reportDateRange = new ReportDateRange(null, null);

	private List<Id> parentGroupIds = new ArrayList<Id>();

	public ReportDateRange getReportDateRange() {
		return this.reportDateRange;
	}

	public void setReportDateRange(ReportDateRange reportDateRange) {
		this.reportDateRange = reportDateRange;
	}

	public List<Id> getParentGroupIds() {
		return this.parentGroupIds;
	}

	public void setParentGroupIds(List<Id> parentGroupIds) {
		this.parentGroupIds = parentGroupIds;
	}
}
