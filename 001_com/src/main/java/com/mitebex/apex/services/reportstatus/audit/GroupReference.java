/*
 * A RecipientReference whose recipient type is always preset to GROUP.
 */
package com.mitebex.apex.services.reportstatus.audit;

public class GroupReference extends RecipientReference {

    public GroupReference() {
        super(RecipientType.GROUP);
    }

}
