package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.APIAOutboundQueueDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.model.apia.OutboundMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.Transaction;

/**
 * Implements data access methods for APIA outbound message queue in Hibernate
 */
public class APIAOutboundQueueDAOImpl extends GenericDAOImpl implements APIAOutboundQueueDAO
{
    private static final long TIMEOUT = 120000; // 2 min
    private static final String QUERY_QUEUEED_MESSAGES = "select  message from com.mitebex.apex.model.apia.OutboundMessageImpl as message " +
                                             "where ((message.agentExternalId is not null and message.agentExternalId = :agentExternalId) or " +
                                             "(message.agentExternalId is null and message.domainService in (:services))) and (message.companyId = :companyId) " +
                                             "and message.processing = false order by message.priority, message.id";
    private static final String QUERY_QUEUEED_MESSAGES_ALL_COMPANIES = "select  message from com.mitebex.apex.model.apia.OutboundMessageImpl as message " +
                                             "where ((message.agentExternalId is not null and message.agentExternalId = :agentExternalId) or " +
                                             "(message.agentExternalId is null and message.domainService in (:services))) " +
                                             "and message.processing = false order by message.priority, message.id";
    /**
     * A zero access time is excluded so messages never claimed are left alone; only claimed rows
     * older than the cutoff are reset.
     */
    private static final String UPDATE_QUEUEED_MESSAGES = "update com.mitebex.apex.model.apia.OutboundMessageImpl " +
                                                          "set processing = false where accesstime <> 0 and accesstime < :timeout " +
                                                          "and processing = true ";
    /**
     * Clearing agentExternalId lets any agent for the message's domain service dequeue it instead
     * of only the original agent.
     */
    private static final String UPDATE_OLD_QUEUEED_MESSAGES = "update com.mitebex.apex.model.apia.OutboundMessageImpl " +
                                                              "set agentExternalId = null where saveTime <> 0 and saveTime < :timeout " +
                                                              "and agentExternalId is not null ";
    /**
     * Only messages already released from their agent are removed, so updateOldMessage must run
     * first for a message to become deletable.
     */
    private static final String QUERY_DELETE_OLD_QUEUEED_MESSAGES = "select message from com.mitebex.apex.model.apia.OutboundMessageImpl as message " +
                                             "where message.agentExternalId is null and message.saveTime <> 0 and message.saveTime < :timeout";

    /**
     * Saves message to DB.
     * Implementation of APIAOutboundQueueDAO interface.
     * 
     * @param msg - outbound message
     */ 
    public void enqueue(OutboundMessage msg)
    {
        if(msg == null)
        {
            throw new AlarmPointNullArgumentException("msg");
        }

        // A newly saved message is never marked as claimed, so the next dequeue can pick it up.
        msg.setProcessing(false);

        Date currentTime = new Date();
        // Save time in epoch milliseconds drives the age checks in updateOldMessage and
        // deleteOldMessage.
        msg.setSaveTime(currentTime.getTime());

        getSession().save(msg);
    }

    /**
     * Pulls outbound elements for specified external system and company id.
     * 
     * @param companyId - Id of company.
     *                    If call should not be limited by company id, then use -1 for it.
     * @param agentExternalId - external system id
     * @param services - list of hosted services to get messages for
     * @param maxReturned - max number of messages to pull 
     * @return list of message XML strings
     */
    public List<String> dequeue(long companyId, String agentExternalId, String[] services, int maxReturned)
    {
        if(services == null)
        {
            throw new AlarmPointNullArgumentException("services");
        }

        // Throws for a negative maxReturned; zero or less otherwise means no row limit below.
        List<String> result = new ArrayList<String>(maxReturned);

        Query query;

        // -1 selects the query without the company condition; any other value filters by company.
        if( companyId == -1L )
        {
            query = getSession().createQuery(QUERY_QUEUEED_MESSAGES_ALL_COMPANIES);
        }
        else
        {
            query = getSession().createQuery(QUERY_QUEUEED_MESSAGES);
            query.setLong("companyId", companyId);
        }

        query.setString("agentExternalId", agentExternalId);
        query.setParameterList("services", services);

        // throttle down the number of messages returned
        if (maxReturned > 0)
        {
          query.setMaxResults(maxReturned);
        }

        List<OutboundMessage> msgs = HibernateCastUtil.list(query);
        List<OutboundMessage> deleteMsgs = new ArrayList<OutboundMessage>(maxReturned);

        if(msgs != null)
        {
            for(OutboundMessage msg : msgs)
            {
                //setting this message as processing and adding to result, if it was not set as processing yet
                Transaction transaction = getSession().beginTransaction();

                try
                {
                    // Row lock then refresh re-reads the message under the lock, so a concurrent
                    // dequeue that already claimed it is seen as processing and skipped instead of
                    // being handed out twice.
                    getSession().buildLockRequest(LockOptions.UPGRADE).lock(msg);
                    getSession().refresh(msg);

                    // Already claimed by another caller between the query and the lock; roll back
                    // to release the lock and leave the message to that caller.
                    if (msg.isProcessing())
                    {
                        transaction.rollback();
                        continue;
                    }

                    msg.setProcessing(true);

                    Date currentTime = new Date();
                    msg.setAccesstime(currentTime.getTime());

                    // The processing flag and access time are committed before the XML is added,
                    // so a failed commit never returns a message.
                    transaction.commit();
                    result.add(msg.getAPXML());
                    deleteMsgs.add(msg);
                }
                catch (Exception ex)
                {
                    // Any failure, including a lock wait, drops only this message; the loop
                    // continues and the message stays queued for a later call.
                    transaction.rollback();
                }
            }

            // now delete the list
            for(OutboundMessage msg : deleteMsgs  )
            {
                getSession().delete(msg);
            }

            // flush the deletions immediately
            getSession().flush();
        }

        // re-queue stuck messages
        updateQueue();

        return result;
    }

    /**
     * Clears the agent external id of outbound messages saved before the time out.
     * 
     * @param timeoutCriterion - time out in milliseconds
     */
    public void updateOldMessage(long timeoutCriterion)
    {
        Date currentTime = new Date();
        // Cutoff is now minus the criterion; with now = 1,000,000 and criterion 300,000, messages
        // saved before 700,000 lose their agent id.
        long timeout = currentTime.getTime() - timeoutCriterion;

        Query query = getSession().createQuery(UPDATE_OLD_QUEUEED_MESSAGES);
        query.setParameter("timeout", timeout);
        query.executeUpdate();
    }

    /**
     * Deletes outbound messages that have no agent external id and were saved before the time out.
     * 
     * @param timeoutCriterion - time out in milliseconds
     * @return list of deleted outbound messages
     */
    public List<OutboundMessage> deleteOldMessage(long timeoutCriterion)
    {
        Date currentTime = new Date();
        long timeout = currentTime.getTime() - timeoutCriterion;

        Query query = getSession().createQuery(QUERY_DELETE_OLD_QUEUEED_MESSAGES).setParameter("timeout",timeout);
        List<OutboundMessage> msgs =HibernateCastUtil.list(query);

        // Deletions are queued in the session and not flushed here; the returned list is the same
        // entities.
        for( OutboundMessage msg: msgs )
        {
            getSession().delete(msg);
        }

        return msgs;
    }

    /**
     * Re-queue processing / stuck messages only.
     * Do not change if processing is false.
     */
    private void updateQueue()
    {
        Date currentTime = new Date();
        // Claims made before now minus two minutes count as stuck; at now = 500,000 the cutoff is
        // 380,000.
        long timeout = currentTime.getTime() - TIMEOUT;

        Query query = getSession().createQuery(UPDATE_QUEUEED_MESSAGES);
        query.setParameter("timeout", timeout);
        query.executeUpdate();
    }
}
