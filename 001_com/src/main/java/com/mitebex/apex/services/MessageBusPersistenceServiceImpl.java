package com.mitebex.apex.services;

import com.mitebex.apex.services.view.NodeService;
import com.mitebex.foundation.component.communication.MessageBusImpl;
import com.mitebex.foundation.component.communication.MessageBusMessage;

/**
 * Keeps the message bus's non-transient messages through the <code>NodeService</code>: a message
 * sent now is saved as posted, one held for a later attempt as unposted.
 */
public class MessageBusPersistenceServiceImpl implements MessageBusImpl.PersistenceService {

    private NodeService nodeService;

    @Override
    public void persistMessage(MessageBusMessage message, boolean isNew) {
        if (isNew) {
            getNodeService().savePostedMessage(message);
        }
        else {
            getNodeService().saveUnpostedMessage(message);
        }
    }

    @Override
    public void depersistMessage(long messageId) {
        getNodeService().delete(messageId);
    }

    @Override
    public void tagMessageActivePending(long messageId) {
        getNodeService().tagActivePending(messageId);
    }

    public NodeService getNodeService() {
        return nodeService;
    }

    public void setNodeService(NodeService nodeService) {
        this.nodeService = nodeService;
    }
}
