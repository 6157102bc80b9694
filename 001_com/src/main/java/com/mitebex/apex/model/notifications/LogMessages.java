/*
 * Fixed log texts for notification handling, with each enum constant carrying its message through
 * the foundation LogMessages interface. Texts containing {0} or {1} mark positional argument
 * slots.
 */
package com.mitebex.apex.model.notifications;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
	NULL_CHILD("Children nodes should not be set to null")
	, PARENT_SELF("A Notification cannot set itself as a parent")
	, DUPL_ADD_NOTIF("Notifications should only be added to index once.")
	, INTERPRETER_HALT_DUE_TO_DATABASE_ERROR("Database error causes presentation script failure: {0}")
	, NOTIFICATION_DEFAULT("Notification State: {0} unable to process {1} event! Ignoring.")
	;
	
    private String logMessage;

    /**
     * The text is fixed when each constant is created and never changes afterwards, because its
     * setter is private.
     */
    private LogMessages(String logMessage)
    {
    	setLogMessage(logMessage);
    }

	@Override
	public String getLogMessage()
	{
		return logMessage;
	}
	
	private void setLogMessage(String logMessage)
	{
		this.logMessage = logMessage;
	}
}
