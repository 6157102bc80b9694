/*
 * Eight constants whose toString returns the lowercased name, which here is the same as name().
 */
package com.mitebex.apex.invoqscript;

public enum AlarmPointScriptObjectName
{
    incident,
    event,
    main,
    process,
    interaction,
    script,
    content,
    notification;

    @Override
    public String toString()
    {
        return name().toLowerCase();
    }

}
