/*
 * Records a REB response, the action taken on it and an optional fill-count tracking object as a
 * JSON token message. The tracking object is itself serialized to JSON and stored as the string
 * value of the fillCount key, so the message holds JSON nested inside a JSON string. The parsing
 * constructor reverses both layers and sets only the fields whose keys are present.
 */
package com.mitebex.apex.audit.messages;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.quabelor.reb.client.panel.RebFillCountTracking;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Audit bean for persisting the details of a REB response action: the response, the response action and the fill count tracking.
 */
public class RebResponseActionMessage extends AbstractAuditEventMessage {
	private static final String FILL_COUNT = "fillCount";
	private static final String RESPONSE = "response";
	private static final String RESPONSE_ACTION = "responseAction";

	private String response;
	private String responseAction;
	private RebFillCountTracking fillCount; 
	
	private static final List<String> validTokens = Arrays.asList(FILL_COUNT, RESPONSE, RESPONSE_ACTION);

	public RebResponseActionMessage() {	}

	public RebResponseActionMessage(String response, String responseAction, RebFillCountTracking fillCount) {
		this.response = response;
		this.responseAction = responseAction;
		this.fillCount = fillCount;
	}

	/**
	 * The JsonSyntaxException caught here comes from decoding the nested fill-count JSON, since
	 * parseMessage already converts errors in the outer text. The null check covers parseMessage
	 * returning null, as Gson does for the JSON text null.
	 */
	public RebResponseActionMessage(String tokenMessage) throws AlarmPointInvalidDataException {
		try {
			Map<String,String> tokens = this.parseMessage(tokenMessage, validTokens);
			if (tokens != null) {
				if (tokens.containsKey(FILL_COUNT)) {
					String fill = tokens.get(FILL_COUNT);
					// A fill string that ValidationHelper treats as empty leaves fillCount null
					// instead of being decoded.
					if(!ValidationHelper.isEmpty(fill)){
						this.setFillCount(new Gson().fromJson(fill, RebFillCountTracking.class));
					}
				}
				if (tokens.containsKey(RESPONSE)) {
		        	this.setResponse(tokens.get(RESPONSE));
		        }
		        if (tokens.containsKey(RESPONSE_ACTION)) {
		        	this.setResponseAction(tokens.get(RESPONSE_ACTION));
		        }
			}
		} catch(JsonSyntaxException ex) {
			throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CANNOT_PARSE_TOKEN_EVENT_MESSAGE_FOR.getLogMessage(), AlarmPointAuditEventType.REB_RESPONSE_ACTION, tokenMessage), ex);
		}

	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String,String> tokens = new LinkedHashMap<String, String>();
		// When fillCount is null, Gson.toJson writes the text null, which the parsing constructor
		// later decodes back to a null object.
		tokens.put(FILL_COUNT, new Gson().toJson(this.fillCount));
		tokens.put(RESPONSE, this.response);
		tokens.put(RESPONSE_ACTION, this.responseAction);
		return tokens;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\n");
		result.append(this.getClass().getName()).append("\n");
		result.append("response: ").append(this.response).append("\n");
		result.append("responseAction: ").append(this.responseAction).append("\n");
		result.append("fillCount:\n");
		if(fillCount != null)
			result.append(fillCount.toString());
		
		return result.toString();
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getResponseAction() {
		return responseAction;
	}

	public void setResponseAction(String responseAction) {
		this.responseAction = responseAction;
	}

	public RebFillCountTracking getFillCount() {
		return this.fillCount;
	}

	public void setFillCount(RebFillCountTracking fillCount) {
		this.fillCount = fillCount;
	}
}
