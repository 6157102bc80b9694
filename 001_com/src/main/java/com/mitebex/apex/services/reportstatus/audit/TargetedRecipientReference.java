package com.mitebex.apex.services.reportstatus.audit;

/**
 * Used for Targeted.recipients; adds nothing beyond RecipientReference but a distinct type.
 */
public class TargetedRecipientReference extends RecipientReference {

    /**
     * Class Constructor calls the base constructor with the given
     * recipient type.
     * @param recipientType the recipient type
     */
    public TargetedRecipientReference(RecipientType recipientType) {
        super(recipientType);
    }

}
