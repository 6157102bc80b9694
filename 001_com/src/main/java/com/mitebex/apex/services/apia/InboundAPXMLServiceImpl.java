package com.mitebex.apex.services.apia;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.messages.ExternalServiceResponseMessage;
import com.mitebex.apex.component.hub.APXMLData;
import com.mitebex.apex.component.hub.MessageTransformer;
import com.mitebex.apex.component.hub.ape2.foundation.APMessage;
import com.mitebex.apex.component.hub.ape2.foundation.APXMLException;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.type.ID;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.ExternalPropertySetResponse;
import com.quabelor.reb.services.properties.ExternalPropertySetService;

import java.util.List;
import java.util.Map;

/**
 * InboundAPXMLService implementation.
 */
public class InboundAPXMLServiceImpl extends AlarmPointObject implements InboundAPXMLService
{
	private EventService eventService;
	private NotificationService notificationService;
	private OrganizationService organizationService;
	private ExternalPropertySetService externalPropertySetService;
	private MessageDAO messageDAO;
	private AuditService auditService;
  private boolean logAudit;

	private MessageTransformer transformer;
  
  /**
   * Prefix of a generated incident ID of the form INCIDENT_ID-1234567890, and
   * the max length of a user-defined incident ID.
   */
  private static final String GENERATE_INCIDENT_ID_PREFIX = "INCIDENT_ID-";
  private static final int MAX_INCIDENT_ID_LENGTH = 250;

	//////////////////////
	// CONSTRUCTORS
	//////////////////////
	/**
	 * Constructs an {@code InboundAPXMLServiceImpl} object.
	 */
	public InboundAPXMLServiceImpl()
	{
		this.setTransformer(new MessageTransformer());
	}

	//////////////////////
	// MUTATORS
	//////////////////////
	/**
	 * Sets the EventService
	 * @param eventService - The EventService.
	 * @throws AlarmPointNullArgumentException if {@code eventService} is {@code null}.
	 */
	public void setEventService(EventService eventService)
	{
		if(eventService == null)
		{
			throw new AlarmPointNullArgumentException("eventService");
		}
		this.eventService = eventService;
	}

	/**
	 * Sets the NotificationService
	 * @param notificationService - The NotificationService.
	 * @throws AlarmPointNullArgumentException if {@code notificationService} is {@code null}.
	 */
	public void setNotificationService(NotificationService notificationService)
	{
		if(notificationService == null)
		{
			throw new AlarmPointNullArgumentException("notificationService");
		}
		this.notificationService = notificationService;
	}

	/**
	 * Sets the OrganizationService
	 * @param organizationService - The OrganizationService.
	 * @throws AlarmPointNullArgumentException if {@code organizationService} is {@code null}.
	 */
	public void setOrganizationService(OrganizationService organizationService)
	{
		if(organizationService == null)
		{
			throw new AlarmPointNullArgumentException("organizationService");
		}
		this.organizationService = organizationService;
	}

	/**
	 * Sets the ExternalPropertySetService.
	 * @param externalPropertySetService - The ExternalPropertySetService.
	 * @throws AlarmPointNullArgumentException if {@code externalPropertySetService} is {@code null}.
	 */
	public void setExternalPropertySetService(ExternalPropertySetService externalPropertySetService)
	{
		if(externalPropertySetService == null)
		{
			throw new AlarmPointNullArgumentException("externalPropertySetService");
		}
		this.externalPropertySetService = externalPropertySetService;
	}

	/**
	 * Sets the MessageDAO
	 * @param messageDAO - The MessageDAO.
	 * @throws AlarmPointNullArgumentException if {@code messageDAO} is {@code null}.
	 */
	public void setMessageDAO(MessageDAO messageDAO)
	{
		if(messageDAO == null)
		{
			throw new AlarmPointNullArgumentException("messageDAO");
		}
		this.messageDAO = messageDAO;
	}

	/**
	 * Sets the AuditService.
	 * @param auditService - The AuditService.
	 * @throws AlarmPointNullArgumentException if {@code auditService} is {@code null}.
	 */
	public void setAuditService(AuditService auditService)
	{
		if(auditService == null)
		{
			throw new AlarmPointNullArgumentException("auditService");
		}
		this.auditService = auditService;
	}

  /**
   * Sets the logAudit flag.
   * @param logAudit If {@code true}, then audit messages should be logged,
   *     otherwise log messages should go to {@code warn}.
   */
  public void setLogAudit(boolean logAudit)
  {
    this.logAudit = logAudit;
  }

	//////////////////////
	// PUBLIC METHODS
	//////////////////////
	/**
	 * Parses a String APXML message into an APMessage
	 * @param message The APXML message
	 * @return If successful, the APMessage representation of the APXML message.
	 *     If unsuccessful, an error APMessage.
	 */
	@Override
	public APMessage parseMessage(String message)
	{
		APMessage parsedMessage = null;
		try
		{
			parsedMessage = new APMessage(message);
		}
		catch(Exception ex)
		{
			// The constructor's failure is turned into an ERROR reply rather than thrown, so
			// callers always get an APMessage back. The exception text becomes the error detail.
			return createErrorResponse("HUB_POST", logString(LogMessages.MALFORMED_APXML),
				ex.getMessage(), message);
		}

		return parsedMessage;
	}

	/**
	 * Processes an inbound APXML message.
	 * @param message The APXML message
	 * @param org The Organization to which {@code message} is being sent. If {@code null}, the Organization
	 *     must be fetched from the "company_name" token in {@code message}.
	 * @param lastActionUser The user that performed the last action on the event.
	 * @return If successful, the APMessage representation of the response APXML message.
	 *     If unsuccessful, an error APMessage.
	 */
	@Override
	public APMessage process(String message, Organization org, String lastActionUser)
	{
		APMessage parsedMessage = null;
		try
		{
			parsedMessage = new APMessage(message);
		}
		catch(Exception ex)
		{
			// The parse failure is handled here, before the APMessage overload runs, so that
			// overload never sees a null from a failed parse.
			return createErrorResponse("HUB_POST", logString(LogMessages.MALFORMED_APXML),
				ex.getMessage(), message);
		}
		return process(parsedMessage, org, lastActionUser);
	}

	/**
	 * Processes an inbound APMessage.
	 * @param message The APMessage to be processed.
	 * @param org The Organization to which {@code message} is being sent. If {@code null}, the Organization
	 *     must be fetched from the "company_name" token in {@code message}.
	 * @param lastActionUser The user that performed the last action on the event.
	 * @return If successful, the APMessage representation of the response APXML message.
	 *     If unsuccessful, an error APMessage.
	 * @throws AlarmPointNullArgumentException if {@code message} is {@code null}.
	 */
	@Override
	public APMessage process(APMessage message, Organization org,
		String lastActionUser)
	{
		if(message == null)
		{
			throw new AlarmPointNullArgumentException("message");
		}
		else if(isErrorResponse(message))
		{
			// An inbound ERROR message (method 0) is handed back unchanged. This lets a failed
			// parse from parseMessage pass straight through process without being treated as a
			// request.
			return message;
		}

		if(org == null)
		{
			 try
			 {
				// With no caller-supplied org, the company comes from the "company_name" tag. Any
				// failure here, including an unknown name, becomes an UNKNOWN_COMPANY reply.
				org = getOrganizationService().validateCompany(message.getDataTag("company_name"));
			 }
			 catch(Exception e)
			 {
				return createErrorResponse(message, "UNKNOWN_COMPANY",
					logString(LogMessages.UNKNOWN_COMPANY), null);
			 }
		}
		else
		{
			// When a caller-supplied org is given, it overrides whatever company_name the message
			// carried, so later steps and the echoed reply agree with the org actually used.
			message.setDataTag("company_name", org.getName());
		}

		APMessage response = null;
		try
		{
			// The order of these checks matters. The delete-event and delete-incident tests share
			// methods 3 and 14, and are told apart only by whether event_id is present.
			if(isAddEvent(message))
			{
				response = processAddEvent(message, org);
			}
			else if(isDeleteEvent(message))
			{
				response = processDeleteEvent(message, lastActionUser, org);
			}
			else if(isDeleteIncident(message))
			{
          response = processDeleteIncident(message, org);
      }
      else if(isResponse(message))
			{
				// processResponse returns null on every path that doesn't throw, so a Response
				// message yields a null reply here.
				response = processResponse(message, org);
			}
			else
			{
				throw new AlarmPointInvalidArgumentException(logString(
					LogMessages.UNRECOGNIZED_MESSAGE_TYPE, message.getMethodString(), message.getMethodSubclassString()));
			}
		}
		catch(Exception ex)
		{
			// Every handler exception, including the unrecognised-type one above, is folded into a
			// HUB_POST error reply, so process never throws past the null check.
			response = createErrorResponse(message, "HUB_POST",
				logString(LogMessages.GENERAL_ERROR), ex.getMessage());
		}

		return response;
	}

  private APMessage processAddEvent(APMessage message, Organization org) throws APXMLException
  {
      assert message != null;
      assert org != null;

      APXMLData inboundData = getTransformer().transform(message);
      // The transform must yield exactly one Event. This is checked only when assertions are
      // enabled; otherwise only the first one is used.
      assert inboundData.extractEvents().size() == 1;

      Event event = (Event) inboundData.extractEvents().get(0);
      //Check that predicate data pre-populated on the Event doesn't exceed
      //the maximum length.
      event.checkMaxPredicateValueLength();

      event.setCompanyId(org.getId());
      event.setCompanyName(org.getName());
      String incidentId = event.getIncidentId();
      
      /* If an incident ID is provided and is too long, stop processing. */
      if (!StringUtility.isEmptyString(incidentId))
      {
        // The length check runs before saveOrUpdateEvent, so an over-long incident ID never
        // persists the event. The reply still echoes the ID and the event's current id.
        if (incidentId.length() > MAX_INCIDENT_ID_LENGTH)
        {
            APMessage response = createErrorResponse(message, "INCIDENT_ID_TOO_LONG", 
                logString(LogMessages.INCIDENT_ID_TOO_LONG, 
                    MAX_INCIDENT_ID_LENGTH, incidentId), 
                null);
            response.setDataTag("incident_id", event.getIncidentId());
            response.setDataTag("event_id", String.valueOf(event.getId()));
            response.rebuild();
            return response;
        }
      }

      // The event is saved first because a generated incident ID needs the id that saving assigns.
      // For example, event id 42 gives "INCIDENT_ID-42".
      getEventService().saveOrUpdateEvent(event);

      if (StringUtility.isEmptyString(incidentId))
      {
          event.setIncidentId(GENERATE_INCIDENT_ID_PREFIX + event.getId());
      }

      // The event is injected only after its incident ID is final, so downstream messages always
      // carry one.
      getNotificationService().injectEventMessage(event);

      // With logAudit on, creation goes to the audit service. Otherwise it is written to the warn
      // log with the event id and XML.
      if(isLogAudit())
      {
          //Add an audit event for the Event creation
          ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(
              event.getId(), event.getUUID(),
              AlarmPointAuditEventType.EVENT_CREATED_XML, inboundData.getXML(), Long.valueOf(org.getId()));
          getAuditService().saveOrUpdateAuditEvent(auditEvent);
      }
      else
      {
          logWarn(LogMessages.EVENT_CREATED, event.getId(), inboundData.getXML());
      }

      APMessage response = createOKResponse(message);
      response.setDataTag("incident_id", event.getIncidentId());
      response.setDataTag("event_id", String.valueOf(event.getId()));
      response.rebuild();
      return response;
  }

	private APMessage processDeleteEvent(APMessage message, String lastActionUser, Organization org)
	{
		assert message != null;

		// Get error processing out of the way first.
		long id;
		{
			String strId = message.getDataTag("event_id");
			if(StringUtility.isEmptyString(strId))
			{
				// An empty event_id cannot reach here through process, since isDeleteEvent
				// requires the tag to exist. The tag may still hold an empty value, though.
				throw new AlarmPointInvalidArgumentException(
					logString(LogMessages.NO_EVENT_ID));
			}
			try
			{
				id = Long.parseLong(strId);
			}
			catch(Exception ex)
			{
				throw new AlarmPointInvalidArgumentException(
					logString(LogMessages.CANNOT_CONVERT_EVENT_ID, strId));
			}
			// parseLong accepts zero and negatives, so these are rejected separately. For example,
			// "-5" parses fine but fails this check.
			if(id <= 0)
			{
				throw new AlarmPointInvalidArgumentException(
					logString(LogMessages.INVALID_EVENT_ID, id));
			}
		}

		// Pass the delete request on to the EventService.
		getEventService().sendDeleteEvent(id, lastActionUser,
			"MGT_SYS", org.getId());
		return createOKResponse(message);
	}

    private APMessage processDeleteIncident(APMessage message, Organization org)
    {
        assert message != null;

		// Get error processing out of the way first.
        String id = message.getDataTag("incident_id");
		if(StringUtility.isEmptyString(id))
		{
			// Missing input is audited before the exception is thrown, so the rejected delete
			// leaves an audit record even though the caller gets an error reply.
			AlarmPointAuditEvent auditEvent = AlarmPointAuditEvent.createEvent(
					AlarmPointAuditEventType.DELETE_METHOD_INVALID_INPUT, Long.valueOf(org.getId()));
			getAuditService().saveOrUpdateAuditEvent(auditEvent);
            throw new AlarmPointInvalidArgumentException(
                    logString(LogMessages.NO_INCIDENT_ID));
        }

		// Pass the delete request on to the EventService.
        getEventService().sendDeleteIncident(id, org.getId());
		AlarmPointAuditEvent auditEvent = AlarmPointAuditEvent.createEvent(
				AlarmPointAuditEventType.DELETE_INCIDENT, id, Long.valueOf(org.getId()));
		getAuditService().saveOrUpdateAuditEvent(auditEvent);
        return createOKResponse(message);
    }

	private APMessage processResponse(APMessage message, Organization org)
	{
		assert message != null;

		String requestId = message.getDataTag("request_id");
		String destination = message.getDataTag("destination");
        String epsRequestUuid = message.getDataTag("quabelorRebRequestUuid");
        // A message carrying quabelorRebRequestUuid is stored as an external property set response
        // and handled no further. The destination and request_id checks never apply to it.
        if (!StringUtility.isEmptyString(epsRequestUuid))
        {

            String propertiesJSON = message.getDataTag("additionalTokens");

            ExternalPropertySetResponse epsResponse = new ExternalPropertySetResponse();
            epsResponse.setRequestUuid(epsRequestUuid);
            epsResponse.setResponseRaw(message.toString());
            epsResponse.setResponseProperties(propertiesJSON);
            getExternalPropertySetService().saveOrUpdateResponse(epsResponse);
            return null;
        }
		if(StringUtility.isEmptyString(destination))
		{
			throw new AlarmPointInvalidArgumentException(
				logString(LogMessages.NO_DESTINATION));
		}

		// Convert the APMessage into an ExternalServiceResponseMessage.
		if(!StringUtility.isEmptyString(requestId))
		{
			ExternalServiceResponseMessage internalMessage = new ExternalServiceResponseMessage();
			internalMessage.setWasSuccessful(true);
			// The request ID is built from the destination tag, not from request_id. request_id
			// only decides whether the message is forwarded at all.
			internalMessage.setRequestID(new ID(destination));
			internalMessage.setOrgId(org.getId());
			internalMessage.setCompanyName(org.getName());
			for(Map.Entry<String, List<String>> token : message.getDataTags().entrySet())
			{
				internalMessage.getCommodity().addData(token.getKey(), token.getValue());
			}
			getMessageDAO().injectMessage(internalMessage);
		}
		// A message with a destination but an empty request_id is accepted and dropped without
		// error.
		return null;
	}

	/*
	 * Properties-related methods
	 */

	/**
	 * Gets the EventService.
	 * @return The EventService.
	 * @throws AlarmPointUninitializedException if {@code eventService} is {@code null}.
	 */
	private EventService getEventService()
	{
		if(eventService == null)
		{
			throw new AlarmPointUninitializedException("eventService");
		}
		return eventService;
	}

	/**
	 * Gets the NotificationService.
	 * @return The NotificationService.
	 * @throws AlarmPointUninitializedException if {@code notificationService} is {@code null}.
	 */
	private NotificationService getNotificationService()
	{
		if(notificationService == null)
		{
			throw new AlarmPointUninitializedException("notificationService");
		}
		return notificationService;
	}

	/**
	 * Gets the OrganizationService.
	 * @return The OrganizationService.
	 * @throws AlarmPointUninitializedException if {@code organizationService} is {@code null}.
	 */
	private OrganizationService getOrganizationService()
	{
		if(organizationService == null)
		{
			throw new AlarmPointUninitializedException("organizationService");
		}
		return organizationService;
	}

	/**
	 * Gets the ExternalPropertySetService.
	 * @return The ExternalPropertySetService.
	 * @throws AlarmPointUninitializedException if {@code externalPropertySetService} is {@code null}.
	 */
	private ExternalPropertySetService getExternalPropertySetService()
	{
		if(externalPropertySetService == null)
		{
			throw new AlarmPointUninitializedException("externalPropertySetService");
		}
		return externalPropertySetService;
	}

	/**
	 * Gets the MessageDAO.
	 * @return The MessageDAO.
	 * @throws AlarmPointUninitializedException if {@code messageDAO} is {@code null}.
	 */
	private MessageDAO getMessageDAO()
	{
		if(messageDAO == null)
		{
			throw new AlarmPointUninitializedException("messageDAO");
		}
		return messageDAO;
	}

	/**
	 * Gets the AuditService.
	 * @return The AuditService.
	 * @throws AlarmPointUninitializedException if {@code auditService} is {@code null}.
	 */
	private AuditService getAuditService()
	{
		if(auditService == null)
		{
			throw new AlarmPointUninitializedException("auditService");
		}
		return auditService;
	}

	/**
	 * Sets the Transformer.
	 * @param transformer - The Transformer.
	 */
	private void setTransformer(MessageTransformer transformer)
	{
		assert transformer != null;
		this.transformer = transformer;
	}

	/**
	 * Gets the Transformer.
	 * @return The Transformer.
	 * @throws AlarmPointUninitializedException if {@code transformer} is {@code null}.
	 */
	private MessageTransformer getTransformer()
	{
		if(transformer == null)
		{
			throw new AlarmPointUninitializedException("transformer");
		}
		return transformer;
	}

  private boolean isLogAudit()
  {
    return logAudit;
  }


  /*
	 * Helper methods
	 */
	private boolean isAddEvent(APMessage message)
	{
		assert message != null;
		// The method numbers 2, 0, 3 and 14 are codes understood by APMessage.isMethod, and are
		// used here as they stand.
		return message.isMethod(2);
	}

	private boolean isErrorResponse(APMessage message)
	{
		assert message != null;
		return message.isMethod(0);
	}

	private boolean isDeleteEvent(APMessage message)
	{
		assert message != null;
		return (message.isMethod(3) || message.isMethod(14))
			&& message.hasDataTag("event_id");
	}

    private boolean isDeleteIncident(APMessage message)
    {
        assert message != null;
        return (message.isMethod(3) || message.isMethod(14))
                && message.hasDataTag("incident_id")
                && !message.hasDataTag("event_id");
    }

	private boolean isResponse(APMessage message)
	{
		assert message != null;
		return message.isMethod("Response");
	}
	@Override
	public APMessage createErrorResponse(String errorCode, String errorText,
      String errorDetail, String incomingMessage)
	{
		APMessage response = new APMessage();
		response.setMethod("ERROR");
		response.setMethodSubclass("");
		response.setDataTag("errorcode", errorCode);
		response.setDataTag("errortext", errorText);
      // A null detail is replaced with "Undefined", so the errordetail tag is always set.
      response.setDataTag("errordetail", (errorDetail != null) ? errorDetail : "Undefined");
      response.setDataTag("incoming_message", incomingMessage);
		response.rebuild();
		return response;
	}

	private APMessage createErrorResponse(APMessage message, String errorCode,
			String errorText, String errorDetail)
	{
		assert message != null;
		// The original message is rebuilt before being copied and read, so the copy and
		// getAPXMLMessage reflect tags set earlier, such as company_name.
		message.rebuild();
		APMessage response = new APMessage(message);
		response.setMethod("ERROR");
		response.setMethodSubclass("");
		response.setDataTag("errorcode", errorCode);
		response.setDataTag("errortext", errorText);
      response.setDataTag("errordetail", (errorDetail != null) ? errorDetail : "Undefined");
		response.setDataTag("incoming_message", message.getAPXMLMessage());
		response.rebuild();
		return response;
	}

	private APMessage createOKResponse(APMessage message)
	{
		assert message != null;
		// The message is rebuilt before copying for the same reason as in createErrorResponse: the
		// reply must carry the current tags.
		message.rebuild();
		APMessage response = new APMessage(message);
		response.setMethod("OK");
		response.setMethodSubclass("");
		response.rebuild();
		return response;
	}

}
