/*
 * Reports which recipients failed for a notification trigger, alongside the total recipient count,
 * with each recipient a CallbackRecipient.
 */
package com.mitebex.apex.services.reportstatus.model.ntfnnotargets;

import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

public class TargetedRecipientFailures {
    
    private String triggerType;
    private List<CallbackRecipient> recipients = new ArrayList<>();
    private int totalRecipients;
    
    public TargetedRecipientFailures() {
        
    }

    /**
     * The trigger type is stored as its formatted name in upper case, so INITIAL_EVENT becomes
     * Initial Event and then INITIAL EVENT; the recipients are copied into this object's own list,
     * so later changes to the caller's list have no effect.
     */
    public TargetedRecipientFailures(@NonNull List<CallbackRecipient> recipients, int totalRecipients, RecipientFailureTriggerType triggerType) {
        this.triggerType = triggerType.getFormattedName().toUpperCase();
        this.recipients.addAll(recipients);
        this.totalRecipients = totalRecipients;
    }
    
    public String getTriggerType() {
        return triggerType;
    }
    
    public List<CallbackRecipient> getRecipients() {
        return recipients;
    }
    
    public int getTotalRecipients() {
        return totalRecipients;
    }
    
    @Override
    public String toString() {
        return String.format("triggerType=%s totalRecipients=%d recipients=%s", triggerType.toString(), totalRecipients,
            recipients.stream().map(e -> Objects.toString(e)).collect(Collectors.joining(",")));
    }
}
