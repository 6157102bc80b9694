/*
 * Serializable per-recipient row of a fill count report. It holds a fill count, a total recipient
 * count and running totals of accepted and rejected responses, plus flags for delinking and event
 * termination. Responses are accumulated through the add methods, and getRemainingRecipientCount
 * derives what is still open from the three totals.
 */
package com.quabelor.reb.client.reporting.fillcount;

import java.io.Serializable;

public class RecipientCountData implements Serializable
{
	private static final long serialVersionUID = -8766456085556136695L;

	private Long recipientId;
	private String recipientName;
	/**
	 * The counters start at 0 so the add methods can accumulate without a first assignment;
	 * delinked has no default and stays null until it is set.
	 */
	private Integer fillCount = 0;
	private Integer totalRecipientCount = 0;
	private Integer totalAcceptedResponses = 0;
	private Integer totalRejectedResponses = 0;
	private Boolean delinked;
	private boolean eventTerminated;
	
	/**
	 * A null count is ignored, but the running total itself must not have been set to null through
	 * its setter, because += unboxes it.
	 */
	public void addAcceptedResponse(Integer count)
	{
		if(count != null)
		{
			totalAcceptedResponses += count;
		}
	}
	
	public void addRejectedResponse(Integer count)
	{
		if(count != null)
		{
			totalRejectedResponses += count;
		}
	}
	
	public String toString()
	{
		StringBuilder result = new StringBuilder("\n").append(this.getClass().getName()).append("\n");
		result.append("recipientId: ").append(recipientId).append("\n");
		result.append("recipientName: ").append(recipientName).append("\n");
		result.append("fillCount: ").append(fillCount).append("\n");
		result.append("totalRecipientCount: ").append(totalRecipientCount).append("\n");
		result.append("totalAcceptedResponses: ").append(totalAcceptedResponses).append("\n");
		result.append("totalRejectedResponses: ").append(totalRejectedResponses).append("\n");
		result.append("delinked: ").append(delinked).append("\n");
		result.append("eventTerminated: ").append(eventTerminated).append("\n");
		return result.toString();
	}
	
	/**
	 * Returns total minus accepted minus rejected, clamped at 0, and returns 0 if any of the three
	 * is null; 10, 3 and 2 give 5, while 10, 7 and 5 give -2 and so 0.
	 */
	public Integer getRemainingRecipientCount()
	{
		Integer remainingRecipientCount = 0;
		if((totalRecipientCount != null)
				&& (totalAcceptedResponses != null)
				&& (totalRejectedResponses != null))
		{
			remainingRecipientCount = totalRecipientCount - totalAcceptedResponses - totalRejectedResponses;
		}

		return remainingRecipientCount > 0 ? remainingRecipientCount : 0;
	}
	
	public Long getRecipientId()
	{
		return recipientId;
	}
	public void setRecipientId(Long recipientId)
	{
		this.recipientId = recipientId;
	}
	
	public String getRecipientName()
	{
		return recipientName;
	}
	public void setRecipientName(String recipientName)
	{
		this.recipientName = recipientName;
	}
	
	public Integer getTotalRecipientCount()
	{
		return totalRecipientCount;
	}
	public void setTotalRecipientCount(Integer totalRecipientCount)
	{
		this.totalRecipientCount = totalRecipientCount;
	}
	
	public Integer getTotalAcceptedResponses()
	{
		return totalAcceptedResponses;
	}
	public void setTotalAcceptedResponses(Integer totalAcceptedResponses)
	{
		this.totalAcceptedResponses = totalAcceptedResponses;
	}
	
	public Integer getTotalRejectedResponses()
	{
		return totalRejectedResponses;
	}
	public void setTotalRejectedResponses(Integer totalRejectedResponses)
	{
		this.totalRejectedResponses = totalRejectedResponses;
	}
	
	public Integer getFillCount()
	{
		return fillCount;
	}
	/**
	 * The parameter name differs, but it sets the same fillCount field that getFillCount returns.
	 */
	public void setFillCount(Integer targetFillCount)
	{
		this.fillCount = targetFillCount;
	}
	public Boolean getDelinked()
	{
		return delinked;
	}
	public void setDelinked(Boolean delinked)
	{
		this.delinked = delinked;
	}
	public boolean isEventTerminated()
	{
		return eventTerminated;
	}
	public void setEventTerminated(boolean eventTerminated)
	{
		this.eventTerminated = eventTerminated;
	}
}
