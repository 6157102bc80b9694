package com.mitebex.apex.component.broker.process.scriptObjects;

import java.util.List;

/**
 * Interface used to represent an group.
 * 
 * 
 */

public interface GroupScriptObject extends RecipientScriptObject {

    /**
     * Returns the members from the group based on its uid.
     * 
     * @return
     */
    public List<String> getMembers();

    /**
     * Returns a list of unique IDs for all the recipients in this group who are currently on-call.
     * 
     * @return
     */
    public List<String> getOnCallMembers();
}
