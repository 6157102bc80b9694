package com.mitebex.apex.model.reports;

import java.util.List;

/**
 * One page of activity rows, with flags telling which detail columns have any data.
 */
public interface EventActivityPage {

	/**
	 * @return the rows
	 */
	public List<ActivityReportRow> getActivityReportRows();

	/**
	 * @param rows the rows to set
	 */
	public void setActivityReportRows(List<ActivityReportRow> rows);

	/**
	 * @return the numberOfPages
	 */
	public int getNumberOfPages();

	/**
	 * @param numberOfPages the numberOfPages to set
	 */
	public void setNumberOfPages(int numberOfPages);

	/**
	 * @return the hasDetail1
	 */
	public boolean hasDetail1();
	
	/**
	 * @return the hasDetail2
	 */
	public boolean hasDetail2();
	
	/**
	 * @return the hasDetail3
	 */
	public boolean hasDetail3();
	
	public String getRecipientName();
	
	public void setRecipientName(String recipientName);

}
