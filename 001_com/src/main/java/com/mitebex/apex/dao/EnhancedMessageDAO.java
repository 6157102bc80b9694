/*
 * Declares persistence operations for enhanced messages and their dependent records. Monitors,
 * recipients and responses each get an attach method that returns an instance and a persist method
 * that returns nothing, matching the pair for the message itself. Queries find messages by id, by
 * name within an organization, by scenario, by launching person, or by person within a date range
 * and event or incident. Response audit events are fetched by a launch id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.EnhancedMessageMonitor;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicate;
import com.mitebex.apex.model.messaging.EnhancedMessageRecipient;
import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.mitebex.apex.model.messaging.Scenario;

import java.util.Date;
import java.util.List;

public interface EnhancedMessageDAO
{
    
    /**
     * Unlike persistEnhancedMessage, this hands an EnhancedMessage back to the caller.
     */
    EnhancedMessage attachEnhancedMessage(EnhancedMessage e);

    void persistEnhancedMessage(EnhancedMessage e);

    EnhancedMessage getEnhancedMessageById(long id);

    EnhancedMessage getEnhancedMessageByName(Organization org, String name);

    EnhancedMessagePredicate getEnhancedMessagePredicateById(long id);

    List<EnhancedMessage> findEnhancedMessagesByScenario(Scenario scenario);
    
    List<EnhancedMessage> getActiveEnhancedMessagesByLauncher(Person launchedBy);

    /**
     * Takes both an event id and an incident id; the Long and String types let a caller pass null
     * for either one.
     */
    List<EnhancedMessage> getEnhancedMessagesByPersonDateEventIncident(Person person, Date since, Date to, Long eventId, String incidentId);

    void deleteEnhancedMessage(EnhancedMessage enhancedMessage);   
    
    EnhancedMessageMonitor attachEnhancedMessageMonitor(EnhancedMessageMonitor monitor);
    EnhancedMessageRecipient attachEnhancedMessageRecipient(EnhancedMessageRecipient recipient);
    EnhancedMessageResponse attachEnhancedMessageResponse(EnhancedMessageResponse response);
    
    void persistEnhancedMessageMonitor(EnhancedMessageMonitor m);
    void persistEnhancedMessageRecipient(EnhancedMessageRecipient r);
    void persistEnhancedMessageResponse(EnhancedMessageResponse r);
    
    /**
     * Called when a person is deleted. Any enhanced messages matching this person should be orphaned.
     */
    void orphanRecipientEnhancedMessages(Recipient deletedUser);
    
    List<AlarmPointAuditEvent> getResponseAuditEvents(long launchId);
}
