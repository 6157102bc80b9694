package com.mitebex.foundation.audit;

import java.util.Date;

/**
 * The AuditEvent is used to audit events occurring within the system.
 *
 */
public interface AuditEvent{
	
	/** Return type
	 * @return
	 * the type of audit event.
	 */
	public AuditEventType getType();
	
	/** Return timestamp
	 * @return
	 * the time the event was generated.
	 */	
	public Date getTimestamp();

	/**
	 * Allows the AuditEvent timestamp to be modified.
	 * 
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Date timestamp);

	/** Returns id
	 * @return
	 * a generated unique identifier for the event.
	 */
	public long getId();

	/** 
	 * Clear the id of the audit event.
	 */
	public void resetId();

	/**
	 * Return the organization associated with the audit event
	 * or null if not associated with an organization.
	 */
	public Long getOrgId();
}
