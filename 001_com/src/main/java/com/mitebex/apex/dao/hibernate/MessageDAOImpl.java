/*
 * Stores message-bus messages as MessageWrapper rows and manages their delivery state with HQL and
 * native SQL on the same table. Messages are saved as posted or unposted. A bus then polls
 * getUnpostedMessagesByBusId for due unposted rows in priority order, and each message is rebuilt
 * from its stored XML with the row id copied back onto it. Ownership moves between buses by
 * rewriting messageBusId: reposessMessages takes rows from a failed bus, adoptOrphanedMessages
 * takes rows with no bus or a stopped node, and unpostMessages re-queues a restarted bus's rows.
 * tagActivePending marks a row WORKING, and retryTagged later resets posted WORKING rows that have
 * timed out.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.communication.messages.InboundEventMessageImpl;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.foundation.component.communication.Message;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.log.FormattedLogging;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

public class MessageDAOImpl extends GenericDAOImpl implements MessageDAO {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(GenericDAOImpl.class);

    /**
     * Finds the newest attempt time among unposted rows that have a non-null attempt time and
     * whose serialized XML matches the bound LIKE pattern. The query returns null when no row
     * matches.
     */
    private static final String GET_LATEST_EXPECT_ACTIVE_TIME =
       "select max(attemptTime) from " + MessageWrapper.class.getName()
       + " where posted = false and attemptTime is not null and messageXML like :msg";

    private static final String REPOSSESS_MESSAGES = 
            "update MessageWrapper set posted=false, messageBusId=:promotedBusId where messageBusId = :failedBusId";

    /**
     * Orphans are rows with no owning bus, or rows whose bus id is a node whose activity status is
     * STOPPED. The status text is fixed when the class loads. ADOPT_ORPHANS uses the same where
     * clause, so the count and the update cover the same rows.
     */
    private static final String COUNT_ORPHANS =
        "select count(*)"
        + " from MessageWrapper"
        + " where messageBusId is null "
        + "  or messageBusId in " 
        + " (select id from com.mitebex.apex.model.location.NodeImpl where activityStatus = '" + ActivityStatus.STOPPED.toString() + "')";

    private static final String ADOPT_ORPHANS =
        "update MessageWrapper"
        + " set posted=false, messageBusId=:promotedBusId"
        + " where messageBusId is null "
        + "  or messageBusId in " 
        + " (select id from com.mitebex.apex.model.location.NodeImpl where activityStatus = '" + ActivityStatus.STOPPED.toString() + "')";

    private static final String UNPOST_MESSAGES = 
            "update MessageWrapper set posted=false where messageBusId=:restartedBusId";

    /**
     * Selects rows whose attempt time is null or not later than the bound time. They are ordered
     * by highest priority first, with equal priorities ordered by ascending id.
     */
    private static final String GET_UNPOSTED_BY_BUS_ID =
            "from MessageWrapper"
            + " where posted=false"
            + " and messageBusId=:busId"
            + " and (( attemptTime = null ) or (attemptTime <= :attemptTime))"
            + " order by priority desc, id ";

    /**
     * Native SQL that counts every row for the bus by bus id alone, posted or not. The one
     * positional parameter is bound in getUnpostedMessageCount.
     */
    private static final String QUERY_MESSAGE_COUNT = "select count(1) as cnt from MSG_BUS_MSGS where MSG_BUS_ID = ?";
    
    private static final String DELETE_MESSAGE = "delete MessageWrapper where id = :messageId";

    private static final String DELETE_MESSAGES = "delete MessageWrapper where id in (:messageIds)";

    private static final String DELETE_ALL_MESSAGES = "delete MessageWrapper ";

    /**
     * Native SQL in which the posted column is compared as the strings bound in retryTagged and
     * status is compared to an enum name.
     */
    private static final String RETRY_TAGGED = 
            "update msg_bus_msgs set posted = :notPosted, attempt_time = :attemptTime WHERE status = :status and attempt_time < :timeOut and posted = :posted";
    private static final String TAG_MESSAGE = "update msg_bus_msgs set status = :status, attempt_time = :attemptTime WHERE msg_id = :msgId";

    @Override
    public void savePostedMessage(MessageBusMessage message) {
        // The wrapper starts with the message's current id. After the save, the wrapper's id is
        // copied back so the message carries the id of its stored row for later delete or
        // getMessage calls.
        MessageWrapper wrapper = new MessageWrapper(message, true);
        saveOrUpdate(wrapper);
        message.setId(wrapper.getId());
    }

    @Override
    public void saveUnpostedMessage(MessageBusMessage message) {
        MessageWrapper wrapper = new MessageWrapper(message, false);
        saveOrUpdate(wrapper);
        message.setId(wrapper.getId());
    }

    @Override
    public void injectMessage(MessageBusMessage message) {
        // Like saveUnpostedMessage(), BUT doesn't change the message's id
        saveOrUpdate(new MessageWrapper(message, false));
    }

    @Override
    public void delete(long messageId) {
        Query query = getSession().createQuery(DELETE_MESSAGE);
        query.setParameter("messageId", messageId, StandardBasicTypes.LONG);
        query.executeUpdate();
    }

    @Override
    public void delete(Set<Long> messageIds) {
        Query query = getSession().createQuery(DELETE_MESSAGES);
        query.setParameterList("messageIds", messageIds, StandardBasicTypes.LONG);
        query.executeUpdate();
    }
    
    @Override
    public void reposessMessages(long failedBusId, Long promotedBusId) {
        Query query = getSession().createQuery(REPOSSESS_MESSAGES);
        // NOTE: promotedBusId may be null!!!...must call setParameter() here with LONG type instead of setLong()
        query.setParameter("promotedBusId", promotedBusId, StandardBasicTypes.LONG);
        query.setParameter("failedBusId", failedBusId);
        query.executeUpdate();
    }
    
    @Override
    public List<MessageBusMessage> getUnpostedMessagesByBusId(long messageBusId, int batchSize) {
        Query query = getSession().createQuery(GET_UNPOSTED_BY_BUS_ID);
        query.setParameter("busId", messageBusId);
        // The current time is bound with the UTC timestamp type, so a row whose attempt time is
        // one minute in the future is skipped until that minute has passed.
        query.setParameter("attemptTime", new Date(), TimestampUTCUserType.INSTANCE);
        // A batchSize of zero or less leaves the result unlimited.
        if (batchSize > 0) {
            query.setMaxResults(batchSize);
        }

        List<MessageBusMessage> unpostedMessages = new ArrayList<MessageBusMessage>();
        for (Object messageWrapper : query.list()) {
            MessageWrapper wrapper = (MessageWrapper) messageWrapper;
            try {
                MessageBusMessage message = wrapper.getMessage();
                message.setId(wrapper.getId());
                unpostedMessages.add(message);
            } catch (CannotResolveClassException e) {
                // message class doesn't exist
                LOGGER.error("Discarding legacy bus message: " + wrapper.getMessageXML(), e);
                // Undecodable rows are deleted in this session and left out of the result, so the
                // returned list can be shorter than batchSize.
                getSession().delete(wrapper);
            }
        }
        return unpostedMessages;
    }

    /**
     * Invokes the inherited saveOrUpdate on the message wrapper.
     * @param wrapper The message to be saved or updated.
     */
    private void saveOrUpdate(MessageWrapper wrapper) {
        super.saveOrUpdate(wrapper);
    }

    @Override
    public int getUnpostedMessageCount(long messageBusId) {
    	SQLQuery query = getSession().createSQLQuery(QUERY_MESSAGE_COUNT);
    	query.addScalar("cnt", StandardBasicTypes.INTEGER);
    	query.setLong(0, messageBusId);
    	Integer result = (Integer) query.uniqueResult();

        // uniqueResult gives null when there is no result, and that case is reported as 0.
        return (result != null ? result.intValue() : 0);
    }

    @Override
    public void adoptOrphanedMessages(long newParentMessageBusId) {
        // check for messages without a bus or belonging to a stopped node (orphans)
        Query countQuery = getSession().createQuery(COUNT_ORPHANS);
        // HQL count returns a Long. The adopting update runs only when at least one orphan exists.
        Long orphanCount = (Long) countQuery.uniqueResult();
        if (orphanCount > 0) {
            // take ownership of the orphaned messages and mark them unposted
            Query query = getSession().createQuery(ADOPT_ORPHANS);
            query.setParameter("promotedBusId", newParentMessageBusId, StandardBasicTypes.LONG);
            query.executeUpdate();
        }
    }

    @Override
    public void unpostMessages(long restartedMessageBusId) {
        Query query = getSession().createQuery(UNPOST_MESSAGES);
        query.setParameter("restartedBusId", restartedMessageBusId);
        query.executeUpdate();
    }

    @Override
    public void deleteAllMessages() {
        Query query = getSession().createQuery(DELETE_ALL_MESSAGES);
        query.executeUpdate();
    }

    @Override
    public MessageBusMessage getMessage(long messageId) {
        // Session get returns null for an unknown id, and this method then returns null as well.
        MessageWrapper wrapper = (MessageWrapper) getSession().get(MessageWrapper.class, messageId);
        if (wrapper != null) {
            MessageBusMessage message = wrapper.getMessage();
            message.setId(wrapper.getId());
            return message;
        }
        return null;
    }
    
    @Override
    public Date getLatestExpectActiveTime() {
        Query query = getSession().createQuery(GET_LATEST_EXPECT_ACTIVE_TIME);
 	   	// The wildcards on both sides let LIKE find the class name anywhere in the XML, so only
 	   	// rows whose serialized form names InboundEventMessageImpl are considered.
 	   	query.setParameter("msg", "%" + InboundEventMessageImpl.class.getName() + "%");
 	   	return (Date) query.uniqueResult();
    }
    
    @Override
    public void retryTagged(long timeoutMS) {
        
        // Example: with timeoutMS 60000 at 12:00:00 the cutoff is 11:59:00. Posted WORKING rows
        // attempted before the cutoff get posted set to N and attempt time set to now, so
        // getUnpostedMessagesByBusId returns them again.
        Date timeOutTime = new Date((new Date()).getTime() - timeoutMS);
        
        Query update = getSession().createSQLQuery(RETRY_TAGGED);
        // mark timed-out working messages as not posted so they are delivered again
        update.setParameter("notPosted", "N");
        update.setParameter("posted", "Y");
        update.setParameter("status", Message.Status.WORKING.name());
        update.setParameter("timeOut", timeOutTime);
        update.setParameter("attemptTime", new Date());
        
        int numUpdated = update.executeUpdate();
        LOGGER.debug("Retry " + numUpdated + " resolutions");
    }
    
    @Override
    public void tagActivePending(long messageId) {
        
        // Sets status to WORKING and stamps the attempt time, so the timeout in retryTagged counts
        // from this call. The posted flag is not changed.
        Query update = getSession().createSQLQuery(TAG_MESSAGE);
        update.setParameter("status", Message.Status.WORKING.name());
        update.setParameter("msgId", messageId);
        update.setParameter("attemptTime", new Date());
        update.executeUpdate();
    }
}
