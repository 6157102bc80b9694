/*
 * Contract for audit events covering type, timestamp, id, UUID and org, plus flags that decide
 * whether an event goes to callbacks or the audit store.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

import java.util.Date;
import java.util.UUID;

import javax.annotation.Nullable;

public interface AuditEvent {
	public AuditEventType getType();
	public Date getTimestamp();
	public void setTimestamp(Date timestamp);

	public long getId();
	public void resetId();

	public UUID getUuid();
	public void setUuid(UUID uuid);

	public Long getOrgId();

	boolean isValidForCallbacks();

	/**
	 * May return null, so callers must check before use.
	 */
	@Nullable
	CallbackType getCallbackType();
	boolean isValidForAuditStore();
}
