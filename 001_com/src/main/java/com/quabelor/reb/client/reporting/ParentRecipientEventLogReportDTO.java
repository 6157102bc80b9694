/*
 * Extends the event log report entry with a parent recipient's id and name and a recipient type
 * held as a string. The three fields start null and are set and read through plain accessors with
 * no checks.
 */
package com.quabelor.reb.client.reporting;

public class ParentRecipientEventLogReportDTO extends EventLogReportDTO {

	private static final long serialVersionUID = -4300937207388865264L;

	private Long parentRecipientId;
	private String parentRecipientName;
	private String recipientTypeString;

	public Long getParentRecipientId() {
		return this.parentRecipientId;
	}

	public void setParentRecipientId(Long parentRecipientId) {
		this.parentRecipientId = parentRecipientId;
	}

	public String getParentRecipientName() {
		return this.parentRecipientName;
	}

	public void setParentRecipientName(String parentRecipientName) {
		this.parentRecipientName = parentRecipientName;
	}

	public String getRecipientTypeString() {
		return this.recipientTypeString;
	}

	public void setRecipientTypeString(String recipientTypeString) {
		this.recipientTypeString = recipientTypeString;
	}
}
