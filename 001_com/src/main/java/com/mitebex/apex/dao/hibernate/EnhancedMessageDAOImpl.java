/*
 * Stores and queries enhanced messages, their recipient, response and monitor records, and the
 * response audit events of an event, all through the Hibernate session inherited from
 * GenericDAOImpl. The attach methods put an object into the session with saveOrUpdate and fall
 * back to merge if a DataAccessException is raised. The matching persist methods only check their
 * argument for null and then flush, so an object reaches the database only if it was attached
 * earlier in the same session. Lookups run HQL built from the string constants, with entities and
 * values bound as named parameters.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.EnhancedMessageImpl;
import com.mitebex.apex.model.messaging.EnhancedMessageMonitor;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicate;
import com.mitebex.apex.model.messaging.EnhancedMessagePredicateImpl;
import com.mitebex.apex.model.messaging.EnhancedMessageRecipient;
import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.foundation.log.LogProxy;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

public class EnhancedMessageDAOImpl extends GenericDAOImpl implements EnhancedMessageDAO
{
    private final LogProxy logProxy = new LogProxy(getClass());
    
    
    /**
     * Shared from-clause with the alias enh_msg; QUERY_WHERE_ORG opens the where-clause, so every
     * later fragment can start with " and".
     */
    private static final String QUERY_FROM = "from com.mitebex.apex.model.messaging."
            + "EnhancedMessageImpl enh_msg";
    private static final String QUERY_WHERE_ORG = " where enh_msg.organization = :org";
    
    /**
     * Name lookup scoped to one organization, used by getEnhancedMessageByName.
     */
    private static final String QUERY_ENH_MSGS_BY_ENH_MSG_ORG = QUERY_FROM + QUERY_WHERE_ORG
                  + "   and enh_msg.name = :msgName";

    private static final String QUERY_ENH_MSG_BY_SCEN = "from com.mitebex.apex.model."
            + "messaging.EnhancedMessageImpl enh_msg where enh_msg.scenario = :scenario";
    
    /**
     * Joins messages to events through the eventId value rather than a mapped association. The two
     * event status literals are built into the string once, from EventStatus.toString(), when the
     * class loads. Results come oldest creationTime first.
     */
    private static final String QUERY_ACTIVE_ENH_MSG_BY_PERSON = "SELECT enh_msg from com.mitebex.apex.model."
            + "messaging.EnhancedMessageImpl enh_msg, com.mitebex.apex.model.event.EventImpl as e "
            + " where enh_msg.eventId = e.id and enh_msg.launcher = :launcher  and enh_msg.completionStatus = NULL"
            + " and (e.status = '" + EventStatus.ACTIVE.toString() + "' or e.status = '" + EventStatus.SUSPENDED.toString()
            + "') order by enh_msg.creationTime";
    
    
    /**
     * If saveOrUpdate succeeds, the argument itself is returned and is now managed by the session.
     * If it raises DataAccessException, the copy managed by the session is returned, so callers
     * should keep the return value, not the argument.
     */
    public EnhancedMessage attachEnhancedMessage(EnhancedMessage enhancedMessage)
    {
        if (enhancedMessage == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG));
        }

        try
        {
            getSession().saveOrUpdate(enhancedMessage);

            return enhancedMessage;
            
        }
        catch(DataAccessException dae)
        {
            // merge copies the argument's state onto the instance the session manages and returns
            // that instance, which may be a different object.
            return (EnhancedMessage)getSession().merge(enhancedMessage);
        }
    }

    
    /**
     * No null check here; the delete is issued when the session next flushes.
     */
    public void deleteEnhancedMessage(EnhancedMessage enhancedMessage)
    {
        getSession().delete(enhancedMessage);
    }
  

    @SuppressWarnings("unchecked")
    public List<EnhancedMessage> findEnhancedMessagesByScenario(Scenario scenario)
    {
        Query query = getSession().createQuery(QUERY_ENH_MSG_BY_SCEN).setParameter("scenario",
                scenario);
        return HibernateCastUtil.list(query);
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<EnhancedMessage> getActiveEnhancedMessagesByLauncher(Person person)
    {
        Query query = getSession().createQuery(QUERY_ACTIVE_ENH_MSG_BY_PERSON).setParameter(
                "launcher", person);
        return HibernateCastUtil.list(query);
    }


    public EnhancedMessage getEnhancedMessageById(long enhancedMessageId)
    {
        // Session.get returns null when no row has this id.
        return (EnhancedMessage)getSession().get(EnhancedMessageImpl.class, enhancedMessageId);
    }


    /**
     * Returns the only message with this name in the organization, or null if there is none. Two
     * or more matches throw AlarmPointInvalidDataException, as does a null organization or a null
     * name.
     */
    public EnhancedMessage getEnhancedMessageByName(Organization organization, String name)
    {
        if (organization == null || name == null)
        {
            throw new AlarmPointInvalidDataException(logProxy.format(LogMessages.INVALID_ORG_DOM));
        }
        // Capping the fetch at 2 rows is enough to tell "one" from "more than one" without loading
        // every duplicate.
        Query query = getSession().createQuery(QUERY_ENH_MSGS_BY_ENH_MSG_ORG).setEntity("org",
                organization).setParameter("msgName", name).setFetchSize(2).setMaxResults(2);

        @SuppressWarnings("unchecked")
        List<EnhancedMessage> results = HibernateCastUtil.list(query);

        if (results.isEmpty())
        {
            return null;
        }
        else if (results.size() > 1)
        {
            throw new AlarmPointInvalidDataException(logProxy.format(LogMessages.TOO_MANY_DATA));
        }

        return results.get(0);
    }


    /**
     * Optional filter fragments. Both date bounds are strict, so a message created exactly at
     * startTime or endTime is excluded.
     */
    private static final String AND_BY_START_DATE = " and enh_msg.creationTime > :startTime ";
    private static final String AND_BY_END_DATE = " and enh_msg.creationTime < :endTime ";
    private static final String AND_BY_EVENT_ID = " and enh_msg.eventId = :eventId ";
    private static final String AND_BY_INCEDENT_ID = " and enh_msg.incidentId = :incidentId ";

    /**
     * Only the person's organization goes into the query; the person is otherwise used only for
     * the null check. For example, with startDate and eventId set and the other filters null, the
     * query becomes the org condition plus " and enh_msg.creationTime > :startTime " plus " and
     * enh_msg.eventId = :eventId ".
     */
    @SuppressWarnings("unchecked")
    public List<EnhancedMessage> getEnhancedMessagesByPersonDateEventIncident(Person person,
            Date startDate, Date endDate, Long eventId, String incidentId)
    {
        if (person == null)
        {
            throw new AlarmPointInvalidArgumentException(logProxy.format(LogMessages.INVALID_EMSG_PER));
        }

        String queryString = QUERY_FROM + QUERY_WHERE_ORG;
        // according to the parameters is what conditions should be included
        if (startDate != null)
        {
            queryString += AND_BY_START_DATE;
        }
        if (endDate != null)
        {
            queryString += AND_BY_END_DATE;
        }

        if (eventId != null)
        {
            queryString += AND_BY_EVENT_ID;
        }

        if (incidentId != null)
        {
            queryString += AND_BY_INCEDENT_ID;
        }
        Query query = getSession().createQuery(queryString);

        // Each binding below must mirror its fragment above: same null test, same parameter name.
        // Hibernate rejects a query with an unbound named parameter, and rejects a binding whose
        // name does not appear in the query.
        query.setEntity("org", person.getOrganization());
        if (startDate != null)
        {
            // Dates are bound through TimestampUTCUserType.INSTANCE instead of Hibernate's default
            // date binding.
            query.setParameter("startTime", startDate, TimestampUTCUserType.INSTANCE);
        }
        if (endDate != null)
        {
            query.setParameter("endTime", endDate, TimestampUTCUserType.INSTANCE);
        }
        if (eventId != null)
        {
            query.setLong("eventId", eventId.longValue());
        }
        if (incidentId != null)
        {
            query.setString("incidentId", incidentId);
        }
        return HibernateCastUtil.list(query);
    }

    
    public EnhancedMessagePredicate getEnhancedMessagePredicateById(long id)
    {
        return (EnhancedMessagePredicate)getSession().get(EnhancedMessagePredicateImpl.class, id); 
    }


    /**
     * flush writes every pending change in the session, not just this message. The argument is
     * only checked for null.
     */
    public void persistEnhancedMessage(EnhancedMessage enhancedMessage)
    {
        if (enhancedMessage == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_PERSIS_EMSG));
        }

        getSession().flush();
    }


    /**
     * Returns the argument itself in both branches; the instance produced by merge is not handed
     * back.
     */
    public EnhancedMessageRecipient attachEnhancedMessageRecipient(EnhancedMessageRecipient enhancedMessageRecipient)
    {
        if (enhancedMessageRecipient == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        try
        {
            getSession().saveOrUpdate(enhancedMessageRecipient);
            
        }
        catch(DataAccessException dae)
        {
            getSession().merge(enhancedMessageRecipient);
        }

        return enhancedMessageRecipient;
    }

    
    /**
     * Same attach pattern as the recipient variant, applied to a response.
     */
    public EnhancedMessageResponse attachEnhancedMessageResponse(EnhancedMessageResponse enhancedMessageResponse)
    {
        if (enhancedMessageResponse == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        try
        {
            getSession().saveOrUpdate(enhancedMessageResponse);
            
        }
        catch(DataAccessException dae)
        {
            getSession().merge(enhancedMessageResponse);
        }

        return enhancedMessageResponse;
    }

    
    /**
     * Same attach pattern as the recipient variant, applied to a monitor.
     */
    public EnhancedMessageMonitor attachEnhancedMessageMonitor(EnhancedMessageMonitor enhancedMessageMonitor)
    {
        if (enhancedMessageMonitor == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        try
        {
            getSession().saveOrUpdate(enhancedMessageMonitor);
            
        }
        catch(DataAccessException dae)
        {
            getSession().merge(enhancedMessageMonitor);
        }

        return enhancedMessageMonitor;
    }

    
    /**
     * Flush before clear: clearing first would throw away unflushed changes. After clear, every
     * entity loaded earlier is detached, so callers must reattach or reload objects before
     * touching them through this session again.
     */
    public void persistEnhancedMessageRecipient(EnhancedMessageRecipient enhancedMessageRecipient)
    {
        if (enhancedMessageRecipient == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        getSession().flush();
        getSession().clear();
    }


    /**
     * Same flush-then-clear sequence as persistEnhancedMessageRecipient; it also detaches
     * everything in the session.
     */
    public void persistEnhancedMessageResponse(EnhancedMessageResponse enhancedMessageResponse)
    {
        if (enhancedMessageResponse == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        getSession().flush();
        getSession().clear();
    }

    
    /**
     * Same flush-then-clear sequence, applied after monitors have been attached.
     */
    public void persistEnhancedMessageMonitor(EnhancedMessageMonitor enhancedMessageMonitor)
    {
        if (enhancedMessageMonitor == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_EMSG_ATT));
        }

        getSession().flush();
        getSession().clear();
    }

    

    /**
     * Bulk HQL delete of every EnhancedMessageRecipient row linked to the recipient.
     */
    private final static String ORPHAN_ENHANCED_MESSAGE_BY_RECIPIENT = "delete from com.mitebex.apex.model.messaging.EnhancedMessageRecipient enhMsg where enhMsg.recipient = :recipient ";

    /**
     * executeUpdate goes straight to the database and skips the session cache, so recipient
     * objects already loaded in the session stay in memory. The count of deleted rows is ignored.
     */
    public void orphanRecipientEnhancedMessages(Recipient recipient)
    {
        Query query = getSession().createQuery(ORPHAN_ENHANCED_MESSAGE_BY_RECIPIENT).setParameter(
                "recipient", recipient);

        query.executeUpdate();
    }


    /**
     * Audit event types that count as responses: injected responses and received live replies.
     */
    private static final List<AlarmPointAuditEventType> RESPONSE_AUDIT_EVENT_TYPES =
        Arrays.asList(
            AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED,
            AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED);
    
    /**
     * Response audits of one event, oldest timestamp first; the type list is expanded into the IN
     * clause.
     */
    private static final String QUERY_RESPONSE_AUDITS = 
        "FROM ProcessAuditEvent ae WHERE ae.eventId = :eventId AND ae.apAuditEventType IN :types" +
        " ORDER BY ae.timestamp";
    
    public List<AlarmPointAuditEvent> getResponseAuditEvents(long eventId)
    {
        @SuppressWarnings("unchecked")
        List<AlarmPointAuditEvent> results = 
            HibernateCastUtil.list(getSession()
                .createQuery( QUERY_RESPONSE_AUDITS )
                .setParameter("eventId", eventId)
                .setParameterList("types", RESPONSE_AUDIT_EVENT_TYPES));
        
        return results;
    }
}
