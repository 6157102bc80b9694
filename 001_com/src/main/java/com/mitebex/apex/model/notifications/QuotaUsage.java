/*
 * Carries quota figures through plain getters and setters: two organization ids, plus minimum and
 * used counts for inbound and outbound, all as boxed Long fields.
 */
package com.mitebex.apex.model.notifications;

public class QuotaUsage 
{
	/**
	 * Each field is a Long that stays null until it is set, so callers that unbox a getter result
	 * must handle null.
	 */
	private Long quotaOrgId;
	
	private Long sessionOrgId;
	
	private Long minInbound;
	
	private Long minOutbound;
	
	private Long usedInbound;
	
	private Long usedOutbound;

	public Long getQuotaOrgId() 
	{
		return quotaOrgId;
	}

	public void setQuotaOrgId(Long quotaOrgId) 
	{
		this.quotaOrgId = quotaOrgId;
	}

	public Long getSessionOrgId() 
	{
		return sessionOrgId;
	}

	public void setSessionOrgId(Long sessionOrgId) 
	{
		this.sessionOrgId = sessionOrgId;
	}

	public Long getMinInbound() 
	{
		return minInbound;
	}

	public void setMinInbound(Long minInbound) 
	{
		this.minInbound = minInbound;
	}

	public Long getMinOutbound() 
	{
		return minOutbound;
	}

	public void setMinOutbound(Long minOutbound) 
	{
		this.minOutbound = minOutbound;
	}

	public Long getUsedInbound() 
	{
		return usedInbound;
	}

	public void setUsedInbound(Long usedInbound) 
	{
		this.usedInbound = usedInbound;
	}

	public Long getUsedOutbound() 
	{
		return usedOutbound;
	}

	public void setUsedOutbound(Long usedOutbound) 
	{
		this.usedOutbound = usedOutbound;
	}	
}
