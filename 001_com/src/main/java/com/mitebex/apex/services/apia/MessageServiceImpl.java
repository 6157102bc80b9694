/*
 * Forwards each queue operation directly to the outbound queue DAO and adds no logic of its own:
 * enqueue stores a message, dequeue returns XML strings for one organization, agent and service
 * list, and the two timeout methods handle messages older than the given threshold.
 */
package com.mitebex.apex.services.apia;

import com.mitebex.apex.dao.APIAOutboundQueueDAO;
import com.mitebex.apex.model.apia.OutboundMessage;

import java.util.List;

public class MessageServiceImpl implements MessageService
{
    private APIAOutboundQueueDAO outboundQueueDAO;

    /**
     * The DAO must be set before any queue method is called, because each one goes through it.
     */
    public void setOutboundQueueDAO(APIAOutboundQueueDAO outboundQueueDAO)
    {
        this.outboundQueueDAO = outboundQueueDAO;
    }

    @Override
    public void enqueue(OutboundMessage msg)
    {
        getOutboundQueueDAO().enqueue(msg);
    }

    /**
     * Parameters map in order onto the interface's orgId, agent, agentServices and maxMessages.
     */
    @Override
    public List<String> dequeue(long companyId, String agentExternalId, String[] services, int maxReturned)
    {
        return getOutboundQueueDAO().dequeue(companyId, agentExternalId, services, maxReturned);
    }

    @Override
    public void updateOldMessage(long timeoutCriterion)
    {
        getOutboundQueueDAO().updateOldMessage(timeoutCriterion);
    }

    @Override
    public List<OutboundMessage> deleteOldMessage(long timeoutCriterion)
    {
        return getOutboundQueueDAO().deleteOldMessage(timeoutCriterion);
    }

    private APIAOutboundQueueDAO getOutboundQueueDAO()
    {
        return outboundQueueDAO;
    }
}
