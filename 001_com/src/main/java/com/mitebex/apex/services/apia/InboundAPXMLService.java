package com.mitebex.apex.services.apia;

import com.mitebex.apex.component.hub.ape2.foundation.APMessage;
import com.mitebex.apex.model.location.Organization;

/**
 * InboundAPXMLService - A service that processes inbound APXML messages.
 */
public interface InboundAPXMLService {

  /**
   * Parses a String APXML message into an APMessage
   * @param message The APXML message
   * @return If successful, the APMessage representation of the APXML message.
   *     If unsuccessful, an error APMessage.
   */
  APMessage parseMessage(String message);

  /**
   * Processes an inbound APXML message.
   * @param message The APXML message
   * @param org The Organization to which {@code message} is being sent. If {@code null}, the Organization
   *     must be fetched from the "company_name" token in {@code message}.
   * @param lastActionUser The user that performed the last action on the event.
   * @return If successful, the APMessage representation of the response APXML message.
   *     If unsuccessful, an error APMessage.
   */
    APMessage process(String message, Organization org, String lastActionUser);

  /**
   * Processes an inbound APMessage.
   * @param message The APMessage to be processed.
   * @param org The Organization to which {@code message} is being sent. If {@code null}, the Organization
   *     must be fetched from the "company_name" token in {@code message}.
   * @param lastActionUser The user that performed the last action on the event.
   * @return If successful, the APMessage representation of the response APXML message.
   *     If unsuccessful, an error APMessage.
   * @throws AlarmPointNullArgumentException If {@code message} is {@code null}.
   */
    APMessage process(APMessage message, Organization org, String lastActionUser);

    /**
     * Builds a standalone ERROR message whose tags carry the code, text, detail and the raw
     * incoming text. It takes a raw string so that callers with no parsed APMessage can still
     * reply, for example when parsing fails.
     */
    APMessage createErrorResponse(String errorCode, String errorText, String errorDetail, String incomingMessage);
}
