/*
 * Serializable record of a response count tied to a target recipient id, with a countResponse flag
 * alongside it. All three fields are nullable wrappers with no defaults. A fresh instance
 * therefore holds nulls until the setters run, and toString prints them as null.
 */
package com.quabelor.reb.client.reporting.fillcount;

import java.io.Serializable;

public class ResponseCountData implements Serializable
{
	private static final long serialVersionUID = -6695391226690583972L;
	
	private Long targetRecipientId;
	private Boolean countResponse;
	private Integer count;
	
	public String toString()
	{
		StringBuilder result = new StringBuilder("\n").append(this.getClass().getName()).append("\n");
		result.append("targetRecipientId: ").append(targetRecipientId).append("\n");
		result.append("countResponse: ").append(countResponse).append("\n");
		result.append("count: ").append(count).append("\n");
		return result.toString();
	}

	public Long getTargetRecipientId()
	{
		return targetRecipientId;
	}
	public void setTargetRecipientId(Long targetRecipientId)
	{
		this.targetRecipientId = targetRecipientId;
	}
	public Boolean getCountResponse()
	{
		return countResponse;
	}
	public void setCountResponse(Boolean countResponse)
	{
		this.countResponse = countResponse;
	}
	public Integer getCount()
	{
		return count;
	}
	public void setCount(Integer count)
	{
		this.count = count;
	}
}
