/*
 * Gives a script read-only details of one notification, as returned by the advanced message report
 * for a given notification ID. Every getter returns a String and is marked @InterpreterAccessable.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.InterpreterAccessable;

/**
 * This interface represents an object to return data to a user script.
 * 
 */
public interface NotificationDetailsReportScriptObject extends AlarmPointScriptObject {

    /**
     * Times come back as Strings, so a script must parse them itself before comparing the created
     * and completed times.
     */
    @InterpreterAccessable
    public String getCompletedTime();

    @InterpreterAccessable
    public String getCreatedTime();

    @InterpreterAccessable
    public String getEventId();

    @InterpreterAccessable
    public String getRecipient();

    @InterpreterAccessable
    public String getPersonName();

    @InterpreterAccessable
    public String getSender();

    @InterpreterAccessable
    public String getStatus();

    @InterpreterAccessable
    public String getResponse();

    @InterpreterAccessable
    public String getParentId();

    @InterpreterAccessable
    public String getId();

    @InterpreterAccessable
    public String getGroupName();

    @InterpreterAccessable
    public String getDynamicTeamName();

    @InterpreterAccessable
    public String getDisplayName();
}
