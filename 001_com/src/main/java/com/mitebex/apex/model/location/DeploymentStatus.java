package com.mitebex.apex.model.location;

/**
 * Indicates the status of the Node in the activation/deployment process
 */
public enum DeploymentStatus
{
    /**
     * Indicates the node has not been deployed (installation in progress)
     */
    NOT_DEPLOYED,

    /**
     * Indicates the node has been deployed (activation complete)
     */
    DEPLOYED;

    /**
     * Converts name format from enum format to UI level display. For now, simply return the name format
     */
    public String getName()
    {
        return this.name();
    }

    /**
     * Formats the named enumeration. <br>
     * For example: <br>
     * <ul>
     * <li>When called on:</li>
     * <li>123_ABC_RED</li>
     * <li>Returns:</li>
     * <li>123 Abc Red</li>
     * </ul>
     * 
     * @return the formatted string for external use
     */
    public String getFormattedName()
    {
        StringBuffer tempStr = new StringBuffer(getName());

        // loop through the string at we go
        boolean prevWasChangeMarker = false;
        // Starts at index 1, so the first character keeps its original case; for an enum name it
        // stays upper case.
        for (int i = 1; i < tempStr.length(); i++)
        {
            char tempChar = tempStr.charAt(i);
            // Each underscore becomes a space and marks the next character to be upper-cased, e.g.
            // NOT_DEPLOYED gives "Not Deployed".
            if (tempChar == '_')
            {
                tempStr.setCharAt(i, ' ');
                prevWasChangeMarker = true;
            }
            else
            {
                if (prevWasChangeMarker)
                {
                    tempStr.setCharAt(i, Character.toUpperCase(tempChar));
                    prevWasChangeMarker = false;
                }
                else
                {
                    // Every other character after the first is lower-cased, so DEPLOYED gives
                    // "Deployed".
                    tempStr.setCharAt(i, Character.toLowerCase(tempChar));
                }
            }
        }
        return tempStr.toString();
    }
}
