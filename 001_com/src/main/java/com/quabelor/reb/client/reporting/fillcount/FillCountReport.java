/*
 * Serializable report holding a switch for whether the fill count report is enabled, together with
 * the per-recipient rows that make it up.
 */
package com.quabelor.reb.client.reporting.fillcount;

import java.io.Serializable;
import java.util.List;

public class FillCountReport implements Serializable
{
	private static final long serialVersionUID = 5469802746163185262L;
	private boolean enableFillCountReport;
	private List<RecipientCountData> recipientCounts;
	
	public String toString()
	{
		StringBuilder result = new StringBuilder("\n").append(this.getClass().getName()).append("\n");
		result.append("enableFillCountReport: ").append(enableFillCountReport).append("\n");
		// A null list is left out of the text entirely, while an empty list prints just the
		// header; each row appends its own multi-line toString.
		if(recipientCounts != null)
		{
			result.append("recipientCounts:\n");
			for(RecipientCountData r : recipientCounts)
			{
				result.append(r.toString());
			}
		}
		return result.toString();
	}
	
	public boolean isEnableFillCountReport()
	{
		return enableFillCountReport;
	}
	public void setEnableFillCountReport(boolean enableFillCountReport)
	{
		this.enableFillCountReport = enableFillCountReport;
	}
	public List<RecipientCountData> getRecipientCounts()
	{
		return recipientCounts;
	}
	public void setRecipientCounts(List<RecipientCountData> recipientCounts)
	{
		this.recipientCounts = recipientCounts;
	}
}
