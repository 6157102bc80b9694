/*
 * Turns a collection of response-defined audit events into two lookups keyed by each response's
 * text: one to its description and one to its voice prompt. Both maps are filled once in the
 * constructor, and callers read them through the getters.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.messages.ResponseDefinedMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PersonDeliveryResponseDefinitionMap {

	private Map<String, String> textResponseToResponseDescMap = new HashMap<String, String>();
	private Map<String, String> textResponseToVoicePromptMap = new HashMap<String, String>();
	
	/**
	 * Constructor populates internal maps
	 * @param responseDefinitionAudits The collection of response defined audits that generated in the notification.
	 */
	public PersonDeliveryResponseDefinitionMap( Collection<AlarmPointAuditEvent> responseDefinitionAudits ) {
		
		// A null collection is allowed and leaves both maps empty, so later lookups return null
		// instead of failing.
		if( responseDefinitionAudits == null )
			return;
		
		for( AlarmPointAuditEvent e : responseDefinitionAudits ) {
			// Each event's token message is parsed into a ResponseDefinedMessage, which supplies
			// the text, description and voice prompt.
			ResponseDefinedMessage responseMessage = new  ResponseDefinedMessage(e.getTokenMessage());
			
			// Both maps use the same key, so if two events define the same text response, the one
			// iterated later overwrites both the description and the prompt.
			textResponseToResponseDescMap.put( responseMessage.getTextResponse(), responseMessage.getDescription() );
			textResponseToVoicePromptMap.put( responseMessage.getTextResponse(), responseMessage.getVoicePrompt() );
		}
		
	}//constructor
	
	/**
	 * @return the textResponseToResponseDescMap
	 */
	public Map<String, String> getTextResponseToResponseDescMap() {
		// The internal map itself is returned, so a caller's changes show up in later reads.
		return textResponseToResponseDescMap;
	}

	/**
	 * @return the textResponseToVoicePromptMap
	 */
	public Map<String, String> getTextResponseToVoicePromptMap() {
		return textResponseToVoicePromptMap;
	}
	
}//class
