/*
 * Describes one escalation of an event: its reason, the group, the recipients it moved to and
 * from, the escalation type and the user who made it, with each recipient a CallbackRecipient.
 * Enum inputs are stored as their names and the id as text, and getId parses the text back into a
 * UUID.
 */
package com.mitebex.apex.services.reportstatus.model.escalation;

import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class EventEscalationEscalation {
    
    private String id;
    private Long eventId; 
    private String reason;
    private CallbackRecipient group;
    private List<CallbackRecipient> to;
    private List<CallbackRecipient> from;
    private String escalationType;
    private CallbackRecipient byUser;
    
    public EventEscalationEscalation() {
        
    }

    /**
     * reason and escalationType must be non-null because their names are read here; the to and
     * from lists are kept by reference, so later changes by the caller show through the getters.
     */
    public EventEscalationEscalation(UUID id, Long eventId, EventEscalationReason reason, CallbackRecipient group, List<CallbackRecipient> to, List<CallbackRecipient> from, TeamEscalationType escalationType,
            CallbackRecipient byUser) {
        this.id = id == null ? null : id.toString();
        this.eventId = eventId;
        this.reason = reason.name();
        this.group = group;
        this.to = to;
        this.from = from;
        this.escalationType = escalationType.name().toUpperCase();
        this.byUser = byUser;
    }
    
    public UUID getId() {
        return id == null ? null : UUID.fromString(id);
    }

    public Long getEventId() {
        return eventId;
    }

    public String getReason() {
        return reason;
    }

    public CallbackRecipient getGroup() {
        return group;
    }

    public List<CallbackRecipient> getTo() {
        return to;
    }

    public List<CallbackRecipient> getFrom() {
        return from;
    }

    public String getEscalationType() {
        return escalationType;
    }

    public CallbackRecipient getByUser() {
        return byUser;
    }
    
    @Override
    public String toString() {
        // Each list is rendered as its recipients' toString output joined by commas inside
        // parentheses, with Objects.toString printing a null group, user or entry as null.
        return "Reason: " + reason + "Group: " + Objects.toString(group) + "To: (" + String.join(",", to.stream().map(e -> Objects.toString(e)).collect(Collectors.toList())) +
                ")From: (" + String.join(",", from.stream().map(e -> Objects.toString(e)).collect(Collectors.toList())) + 
                ")EscalationType: " + escalationType + "ByUser: " + Objects.toString(byUser);
    }
    
}
