package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter for fill-count reporting; the three Boolean and Long fields may be null, and toString
 * prints null for them as-is.
 */
public class FillCountFilter implements Serializable {

	private static final long serialVersionUID = 8998698738209244946L;

	private Boolean responded;
	
	private Boolean countResponse;
	
	private Long targetRecipientId;
	
	/**
	 * Starts empty, so a default-constructed filter never has a null group set, though the setter
	 * can replace it with null.
	 */
	private Set<Long> fillCountGroupIds = new HashSet<Long>();
	
	/**
	 * Instantiate a new instance of {@link FillCountFilter}.
	 */
	public FillCountFilter() {
		
	}
	
	/**
	 * Instantiate a new instance of {@link FillCountFilter}.
	 * @param responded
	 * @param countResponse
	 * @param targetRecipientId
	 */
	public FillCountFilter(Boolean responded, Boolean countResponse, Long targetRecipientId) {
		this.responded = responded;
		this.countResponse = countResponse;
		this.targetRecipientId = targetRecipientId;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\n" + this.getClass().getName() + "\n");
		result.append("responded: " + this.responded + "\n");
		result.append("countResponse: " + this.countResponse + "\n");
		result.append("targetRecipientId: " + this.targetRecipientId + "\n");
		// The null check covers a set cleared through setFillCountGroupIds; the other fields are
		// printed even when null.
		if (this.fillCountGroupIds != null) {
			result.append("fillCountGroupIds: " + this.fillCountGroupIds.toString() + "\n");
		}
		return result.toString();
	}

	/**
	 * @return the responded
	 */
	public Boolean getResponded() {
		return responded;
	}

	/**
	 * @param responded the responded to set
	 */
	public void setResponded(Boolean responded) {
		this.responded = responded;
	}

	/**
	 * @return the countResponse
	 */
	public Boolean getCountResponse() {
		return countResponse;
	}

	/**
	 * @param countResponse the countResponse to set
	 */
	public void setCountResponse(Boolean countResponse) {
		this.countResponse = countResponse;
	}

	/**
	 * @return the targetRecipientId
	 */
	public Long getTargetRecipientId() {
		return targetRecipientId;
	}

	/**
	 * @param targetRecipientId the targetRecipientId to set
	 */
	public void setTargetRecipientId(Long targetRecipientId) {
		this.targetRecipientId = targetRecipientId;
	}

	public Set<Long> getFillCountGroupIds() {
		return fillCountGroupIds;
	}

	/**
	 * The passed set is stored directly, so later changes by the caller show through this filter.
	 */
	public void setFillCountGroupIds(Set<Long> fillCountGroupIds) {
		this.fillCountGroupIds = fillCountGroupIds;
	}
	
	
}
