/*
 * Read-only view of one event audit row: text fields, an indent level as both int and string, a
 * Date timestamp, and boxed Long ids that may be null.
 */
package com.mitebex.apex.model.reports;

import java.util.Date;

public interface EventAuditReportRow {

	public String getIndentLevel();
	public String getTimeStamp();
	public String getMessage();
	public String getRecipientType();
	public String getRecipientSubtype();
	public int getIndentLevelInt();
	public Date getTimeStampAsDate();
	public Long getRecipientId();
	public Long getAuditEventId();
	public Long getParentNotificationId();
	public Long getRootNotificationId();
	public String getAuditType();
}
