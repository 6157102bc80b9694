package com.mitebex.foundation.audit;

/** The base types of audit events.
 */
public enum AuditEventType {
	SYNCHRONIZATION,
	NODE,
	WEB,
	FOUNDATION
}
