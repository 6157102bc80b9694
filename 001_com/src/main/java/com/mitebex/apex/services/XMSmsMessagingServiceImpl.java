/*
 * Turns SMS provider callbacks into notification response messages and injects them into the
 * message bus through MessageDAO. Delivery callbacks identify the target by a client message id,
 * which is parsed into notification and node ids. Status updates and two-way replies give the
 * notification id directly. Every message starts from createMessage with the callback's time.
 * Failures are flagged as protocol provider failures and carry an error text.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.model.XMSmsStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.services.clickatell.XMSmsClientMessageHandler;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.NodeService;
import com.mitebex.apex.services.view.XMSmsMessagingService;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Arrays;
import java.util.Date;

public class XMSmsMessagingServiceImpl extends FoundationObject implements XMSmsMessagingService
{
	/**
	 * Parses the notification id and node id out of a client message id.
	 */
	private final XMSmsClientMessageHandler messageHandler = new XMSmsClientMessageHandler();

    private MessageDAO messageDAO;
    private NodeService nodeService;
    private NotificationService notificationService;
    
    public XMSmsMessagingServiceImpl() 
    {
    }

    @Override
    public void processCallback(String apiId, String cliMsgId, String from, String to, Date timeStamp, String charge, XMSmsStatus status) 
    {
    	// status must not be null; it is used here before the switch.
    	logDebug(LogMessages.CLICKATELL_CALLBACK_RECEIVED, cliMsgId, status.getStatusCode(), status.getStatusDescription());
    	MessageBusMessage message = null;
    	
    	switch(status) 
    	{
    		// Receipt by the recipient maps to DEVICE_DELIVERED, gateway statuses map to
    		// PROVIDER_DELIVERED, queued statuses map to PROVIDER_QUEUED, and a user cancellation
    		// maps to DEVICE_ATTEMPT_FAILURE.
    		case RECEIVED_BY_RECIPIENT:
    			message = generateProcessNotificationResponseMessage(NotificationEventStatus.DEVICE_DELIVERED, cliMsgId, timeStamp);
    			break;
    		case MESSAGE_RECEIVED_BY_GATEWAY:
    		case DELIVERED_TO_GATEWAY:
    			message = generateProcessNotificationResponseMessage(NotificationEventStatus.PROVIDER_DELIVERED, cliMsgId, timeStamp);
    			break;
    		case MESSAGE_QUEUED:
    		case MESSAGE_QUEUED_FOR_LATER_DELIVERY:
    			message = generateProcessNotificationResponseMessage(NotificationEventStatus.PROVIDER_QUEUED, cliMsgId, timeStamp);
    			break;
    		case USER_CANCELLED_MESSAGE_DELIVERY:
    			message = generateProcessNotificationResponseMessage(NotificationEventStatus.DEVICE_ATTEMPT_FAILURE, cliMsgId, timeStamp);
    			break;
    		// Routing errors and every status not listed above produce a delivery failure message.
    		case ROUTING_ERROR:
    		case CANNOT_ROUTE:
    			message = createFailureMessage(cliMsgId, timeStamp, status);
    			break;
    		default:
    			message = createFailureMessage(cliMsgId, timeStamp, status);
    	}
    	
    	if (message != null) 
    	{
    		messageDAO.injectMessage(message);
    	}
    }
    
    @Override
    public void processStatusUpdate(Long notificationId, Long nodeId, String msgBody) 
    {
        // The node is used only in the failure branch, to set the node id and name on the message.
        final Node node = nodeService.getNodeById(nodeId);

        // A body containing "ID: " counts as delivered. It is only audited on the notification,
        // and nothing goes on the bus.
        if(msgBody != null && msgBody.contains("ID: ")) 
        {
            logDebug(LogMessages.CLICKATELL_DELIVERED, notificationId);
            
            //Clickatell reported the message as delivered, audit it on the notification
            notificationService.auditNotification(logString(LogMessages.CLICKATELL_DELIVERED_QUEUED),notificationId);
            
        } else {
        	if ( StringUtility.isEmptyString(msgBody) )
        	{
        		logError(LogMessages.CLICKATELL_EMPTY_MSG_BODY , notificationId);
        		// Replaces an empty body so that the failure message still carries readable text.
        		msgBody = "Received an empty message body from the provider.";
        	} else {
        		logWarn(LogMessages.CLICKATELL_ERROR_REPORTED, msgBody, notificationId);
        	}

            //Clickatell called home with an error, lets create a 2-way message and inject it into the message bus
        	ProcessNotificationResponseMessage message = 
        			generateProcessNotificationResponseMessage(NotificationEventStatus.DELIVERY_FAILURE, notificationId, new Date());
        	message.setMessage(msgBody);
        	message.setProtocolProviderFailure(true);	//set the protocol provider failure flag
        	message.setNodeId(node.getId());
        	message.setNodeName(node.getName());
            messageDAO.injectMessage(message);
        }    	
    }

    @Override
    public void processTwoWayMessage(String apiId, Long notificationId, String from, String to, Date timeStamp, String udh, String msgBody) 
    {
    	logDebug(LogMessages.CLICKATELL_TWO_WAY_MSG_RECEIVED, notificationId, msgBody);

    	ProcessNotificationResponseMessage message = 
    			generateProcessNotificationResponseMessage(NotificationEventStatus.RECEIVED_RESPONSE, notificationId, timeStamp);
    	
    	// Only a non-empty reply is trimmed; a null body is stored as the reply unchanged.
    	if (!StringUtility.isEmptyString(msgBody))
    	{
    	    // trim surrounding whitespace from the reply
    	    msgBody = msgBody.trim();
    	}
    	
    	// The reply text and the sender's address are stored under the "reply" and
    	// "replier_address" keys.
    	message.setStringValue("reply", msgBody);
    	message.setStringValue("replier_address", from);
    	
    	messageDAO.injectMessage(message);
    }

    /**
     * This overload takes a numeric id that is already known and does no parsing.
     */
    private ProcessNotificationResponseMessage generateProcessNotificationResponseMessage(NotificationEventStatus status, Long notifactionId, Date timeStamp) 
    {
    	ProcessNotificationResponseMessage notificationEvent = createMessage(status, timeStamp);
    	notificationEvent.setTargetNotificationId(notifactionId);
    	return notificationEvent;
    }

    private ProcessNotificationResponseMessage generateProcessNotificationResponseMessage(NotificationEventStatus status, String cliMsgId, Date timeStamp) 
    {
    	ProcessNotificationResponseMessage notificationEvent = createMessage(status, timeStamp);
    	// Only the node id parse is inside the try. If that parse throws NumberFormatException,
    	// the message is still returned, without a node id or node name.
    	notificationEvent.setTargetNotificationId(messageHandler.parseNotificationId(cliMsgId));
		try {
			final Long nodeId = messageHandler.parseNodeId(cliMsgId);
			notificationEvent.setNodeId(nodeId);
			Node node = nodeService.getNodeById(nodeId);
			if ( node != null )
			{
			    notificationEvent.setNodeName(node.getName());
			} else {
			    getLogger().warn("Failed to find node by node id parsed from " + cliMsgId);
			}
		} catch (NumberFormatException e) {
	    	getLogger().warn("Failed to parse node id from " + cliMsgId, e);
		}
    	return notificationEvent;
    }
    
    private ProcessNotificationResponseMessage createMessage(NotificationEventStatus status, Date timeStamp)
    {
    	ProcessNotificationResponseMessage notificationEvent = new ProcessNotificationResponseMessage();
    	notificationEvent.setStatus(status);
    	// timeStamp must not be null; it is stored as epoch milliseconds.
    	notificationEvent.setResponseTime(timeStamp.getTime()); //set the event time as specified in the callback
    	notificationEvent.setComponentType(ComponentType.HTTP_CLIENT_DEVICE_ENGINE);
    	return notificationEvent;
    }
    
    private ProcessNotificationResponseMessage createFailureMessage(String cliMsgId, Date timeStamp, XMSmsStatus status)
    {
        // Has the form "Delivery Error: " followed by the status code and the status constant in
        // square brackets.
        String errorMessage = "Delivery Error: " + status.getStatusCode() + " [" + status.toString() + "]";
        ProcessNotificationResponseMessage message = 
                generateProcessNotificationResponseMessage(NotificationEventStatus.DELIVERY_FAILURE, cliMsgId, timeStamp);
        message.setStringValue("message", errorMessage);
        message.setProtocolProviderFailure(true);
        message.setMessage(errorMessage);
        message.setAuditEventType(AlarmPointAuditEventType.SMS_DELIVERY_FAILURE);
        // The audit event gets one token: the status code in square brackets.
        message.setAuditEventTokens(Arrays.asList(new String[] { "[" + status.getStatusCode() + "]" }));
        return message;
    }

    public void setMessageDAO(MessageDAO messageDAO) 
    {
        this.messageDAO = messageDAO;
    }

    public void setNodeService(NodeService nodeService) 
    {
        this.nodeService = nodeService;
    }

    public void setNotificationService(NotificationService notificationService) 
    {
        this.notificationService = notificationService;
    }
}
