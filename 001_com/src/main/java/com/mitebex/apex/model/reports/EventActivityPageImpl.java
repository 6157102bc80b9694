/*
 * Holds one page of activity report rows with a page count and a recipient name. Setting the rows
 * scans them once and raises hasDetail1, hasDetail2 and hasDetail3 for each detail slot that any
 * row fills, telling callers which detail columns have content.
 */
package com.mitebex.apex.model.reports;

import java.util.List;

public class EventActivityPageImpl implements EventActivityPage {

	List<ActivityReportRow> rows;
	int numberOfPages = 0;
	boolean hasDetail1 = false;
	boolean hasDetail2 = false;
	boolean hasDetail3 = false;
	String recipientName;

	/**
	 * @return the rows
	 */
	public List<ActivityReportRow> getActivityReportRows() {
		return rows;
	}

	/**
	 * @param rows
	 *            the rows to set
	 */
	public void setActivityReportRows(List<ActivityReportRow> rows) {
		this.rows = rows;
		// The flags are computed only here, so changes made later to the list itself are not
		// reflected in them.
		setTheDetailFlags();
	}
	
	/**
	 * Flags only move from false to true here; nothing sets them back, so a later call with rows
	 * lacking details keeps any flag already raised.
	 */
	private void setTheDetailFlags() {
		// Null rows leave all flags as they were.
		if(rows == null){
			return;
		}
		for(ActivityReportRow row : rows){
			// A slot counts only when it is non-null and non-empty; ActivityReportRowImpl returns
			// "" for a missing slot, which fails the length test.
			if(row.getDetail1() != null && row.getDetail1().length() > 0){
				hasDetail1 = true;
			}
			if(row.getDetail2() != null && row.getDetail2().length() > 0){
				hasDetail2 = true;
			}
			if(row.getDetail3() != null && row.getDetail3().length() > 0){
				hasDetail3 = true;
			}
		}
	}

	/**
	 * @return the numberOfPages
	 */
	public int getNumberOfPages() {
		return numberOfPages;
	}

	/**
	 * @param numberOfPages
	 *            the numberOfPages to set
	 */
	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	/**
	 * @return the hasDetail1
	 */
	public boolean hasDetail1() {
		return hasDetail1;
	}

	/**
	 * @return the hasDetail2
	 */
	public boolean hasDetail2() {
		return hasDetail2;
	}

	/**
	 * @return the hasDetail3
	 */
	public boolean hasDetail3() {
		return hasDetail3;
	}

	@Override
	public String getRecipientName()
	{
		return this.recipientName;
	}

	@Override
	public void setRecipientName(String recipientName)
	{
		this.recipientName = recipientName;
	}

}
