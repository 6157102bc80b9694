/*
 * Base for notification states that are identified by the simple name of their class, with
 * equality and hashing based on that name. valueOf reads a state instance from a static field of a
 * given subclass. delinkChildren passes one event object down to every child of a notification.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class NotificationState extends FoundationObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static NotificationState valueOf(Class<? extends NotificationState> clazz, String value)
    {
        try
        {
            // The field must be static because it is read with a null target. Any lookup, access
            // or cast failure is rethrown as AlarmPointInvalidStateException.
            Field field = clazz.getDeclaredField(value);

            return (NotificationState) field.get(null);
        }
        catch (Exception e)
        {
            throw new AlarmPointInvalidStateException(e);
        }
    }

    public final String getName()
    {
        String name = getClass().getName();

        // For a nested class such as Outer$Closed, only the text after the last '$' is kept, which
        // gives "Closed".
        if (name.lastIndexOf('$') > 0)
        {
            name = name.substring(name.lastIndexOf('$') + 1);
        }

        return name;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (getClass() != obj.getClass()) return false;

        NotificationState stateObj = (NotificationState) obj;
        return getName().equals(stateObj.getName());
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public final String toString()
    {
        return getName();
    }

    protected void delinkChildren(Notification parent, NotificationEvent event)
    {
        /**
         * this allows a delink event to choose whether it delinks children or not
         * if the delinkIncludeChildren doesn't exist or is true, we delink children
         */
        if (!event.variableExists("delinkIncludeChildren") || event.getBooleanValue("delinkIncludeChildren"))
        {
            for (Notification child : parent.getChildren())
            {
                // The shared event is retargeted before each child processes it, so each child
                // sees the parent's id as origin and itself as target.
                event.setOriginNotificationID(parent.getId());
                event.setTargetNotification(child);
                child.process(event);
            }
        }
    }
}
