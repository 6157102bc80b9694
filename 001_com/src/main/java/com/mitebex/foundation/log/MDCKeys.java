package com.mitebex.foundation.log;

/**
 * Enumerates the custom logging Mapped Diagnostic Contexts.
 * 
 */
public enum MDCKeys {
	EVENT_ID, COMPANY_NAME_KEY, NOTIFICATION_ID
}
