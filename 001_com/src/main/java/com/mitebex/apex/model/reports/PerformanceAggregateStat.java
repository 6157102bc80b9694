/*
 * Aggregates response performance for one recipient: event and response counts with positive and
 * negative subsets, mean and maximum time to respond in minutes, and peer and management
 * escalation counts, plus organisation id and name. Neutral response count and response percentage
 * are computed on each call from the stored counts rather than stored, so they always follow the
 * latest setter calls. A separate helper turns a minutes value into a whole-number string for
 * display.
 */
package com.mitebex.apex.model.reports;

import org.apache.commons.lang.builder.ToStringBuilder;

public class PerformanceAggregateStat {
	private Long recipientId;
	private String recipientType;
	private String displayName;
	private Long orgId;
	private String orgName;
	private long eventCount;
	private long responseCount;
	private long positiveResponseCount;
	private long negativeResponseCount;
	private double meantTimeToRespondInMins;
	private double maxTimeToRespondInMins;
	private long peerEscalationCount;
	private long managementEscalationCount;
	
	public PerformanceAggregateStat() {}

	/**
	 * Sets every field except orgId and orgName, which stay null until their setters are called.
	 */
	public PerformanceAggregateStat(Long recipientId, String recipientType, String displayName, long eventCount,
			long responseCount, long positiveResponseCount, long negativeResponseCount,
			double meantTimeToRespondInMins, double maxTimeToRespondInMins, long peerEscalationCount,
			long managementEscalationCount) {
		super();
		this.recipientId = recipientId;
		this.recipientType = recipientType;
		this.displayName = displayName;
		this.eventCount = eventCount;
		this.responseCount = responseCount;
		this.positiveResponseCount = positiveResponseCount;
		this.negativeResponseCount = negativeResponseCount;
		this.meantTimeToRespondInMins = meantTimeToRespondInMins;
		this.maxTimeToRespondInMins = maxTimeToRespondInMins;
		this.peerEscalationCount = peerEscalationCount;
		this.managementEscalationCount = managementEscalationCount;
	}

	public Long getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(Long recipientId) {
		this.recipientId = recipientId;
	}

	public String getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getEventCount() {
		return eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public long getResponseCount() {
		return responseCount;
	}

	public void setResponseCount(long responseCount) {
		this.responseCount = responseCount;
	}

	public long getPositiveResponseCount() {
		return positiveResponseCount;
	}

	public void setPositiveResponseCount(long positiveResponseCount) {
		this.positiveResponseCount = positiveResponseCount;
	}

	public long getNegativeResponseCount() {
		return negativeResponseCount;
	}

	public void setNegativeResponseCount(long negativeResponseCount) {
		this.negativeResponseCount = negativeResponseCount;
	}
	
	/**
	 * Whatever responses are neither positive nor negative; with 10 responses, 6 positive and 3
	 * negative the result is 1.
	 */
	public long getNeutralResponseCount(){
		return responseCount - (negativeResponseCount + positiveResponseCount);
	}

	public double getMeantTimeToRespondInMins() {
		return meantTimeToRespondInMins;
	}

	public void setMeantTimeToRespondInMins(double meantTimeToRespondInMins) {
		this.meantTimeToRespondInMins = meantTimeToRespondInMins;
	}
	
	/**
	 * Formats the argument, not a field. Values strictly between 0 and 1 are shown as "1" so a
	 * response under a minute does not read as zero; others go through Math.round, so 0.3 gives
	 * "1", 0 gives "0", 2.4 gives "2" and 2.5 gives "3".
	 */
	public String getFormattedTTR(double ttr){
		long roundedValue;
		if(ttr > 0 && ttr < 1){
			roundedValue = 1;
		}else{
			roundedValue = Math.round(ttr);
		}
		return String.valueOf(roundedValue);
	}

	public double getMaxTimeToRespondInMins() {
		return maxTimeToRespondInMins;
	}

	public void setMaxTimeToRespondInMins(double maxTimeToRespondInMins) {
		this.maxTimeToRespondInMins = maxTimeToRespondInMins;
	}

	public long getPeerEscalationCount() {
		return peerEscalationCount;
	}

	public void setPeerEscalationCount(long peerEscalationCount) {
		this.peerEscalationCount = peerEscalationCount;
	}

	public long getManagementEscalationCount() {
		return managementEscalationCount;
	}

	public void setManagementEscalationCount(long managementEscalationCount) {
		this.managementEscalationCount = managementEscalationCount;
	}
	
	/**
	 * With zero events the method returns 0; without the guard, dividing a positive response count
	 * by 0.0 would give Infinity and the int cast would turn it into Integer.MAX_VALUE.
	 */
	public int getResponsePercentage(){
		if(getEventCount() == 0){
			return 0;
		}else{
			double num = getResponseCount();
			double denum = getEventCount();
			
			// The int cast truncates, so 7 responses over 9 events gives 77.77 and returns 77; the
			// result is not capped at 100.
			return (int)(num/denum * 100);
		}
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	

	/**
	 * Builds the string reflectively from every field, including null org values, without calling
	 * the derived getters.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
	
	
	
	
}
