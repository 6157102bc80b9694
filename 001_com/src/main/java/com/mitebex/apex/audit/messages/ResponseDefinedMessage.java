/*
 * Holds one defined response option and converts it to and from named string tokens. It can be
 * built from a ResponseChoice, from an EnhancedMessageResponse, or by parsing a token string.
 * getTokens supplies the same seven names in a fixed order. Ordering, equality and hash code all
 * use only the order value, so options sort and match by position alone.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.messaging.EnhancedMessageResponse;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResponseDefinedMessage extends AbstractAuditEventMessage implements Comparable<ResponseDefinedMessage> {

    public static final String ORDER = "order";
    public static final String ACTION = "action";
    public static final String DESCRIPTION = "description";
    public static final String TEXT_RESPONSE = "textResponse";
    public static final String VOICE_PROMPT = "voicePrompt";
    public static final String CONTRIBUTION = "contribution";
    public static final String DIGIT = "digit";


    /**
     * Token names accepted when parsing a token string in the string constructor.
     */
    private static List<String> validTokens = Arrays.asList(
    		ORDER, DESCRIPTION, TEXT_RESPONSE, VOICE_PROMPT, DIGIT, ACTION, CONTRIBUTION);

    /**
     * Order and digit stay -1 when the no-argument constructor is used and no setter is called.
     */
    private int order = -1;
    private String action;
    private String contribution;
    private String textResponse;
    private String description;
    private String voicePrompt;
    private int digit = -1;

    public ResponseDefinedMessage() {
    }

    public ResponseDefinedMessage(ResponseChoice response) {
    	setOrder(response.getOrder());
    	setDescription(response.getDescription());
    	setTextResponse(response.getTextResponse());
    	setVoicePrompt(response.getVoicePrompt());
    	setDigit(response.getDigit());
    	setAction(response.getAction().getAction());
    	// A null contribution is stored as the name of Contribution.NONE, so this constructor
    	// never leaves the contribution field null.
    	String contribution = response.getContribution() == null ? Contribution.NONE.name() : response.getContribution().name();
    	setContribution(contribution);
    }

    public ResponseDefinedMessage(EnhancedMessageResponse response) {
    	// The phone menu choice fills both order and digit, the name fills both description and
    	// text response, and the source description becomes the voice prompt.
    	setOrder(response.getPhoneMenuChoice());
    	setDescription(response.getName());
    	setTextResponse(response.getName());
    	setVoicePrompt(response.getDescription());
    	setDigit(response.getPhoneMenuChoice());
    	// This source carries no action or contribution, so the action is null and the
    	// contribution is the name of NONE.
    	setAction(null);
    	setContribution(Contribution.NONE.name());
    }

    public ResponseDefinedMessage(String tokenMessage) throws AlarmPointInvalidDataException {

        Map<String, String> tokens = parseMessage(tokenMessage, validTokens);

        // Integer.parseInt throws NumberFormatException when the order or digit token is absent
        // (null) or not numeric.
        setOrder(Integer.parseInt(tokens.get(ORDER)));
        setDescription(tokens.get(DESCRIPTION));
        setTextResponse(tokens.get(TEXT_RESPONSE));
        setVoicePrompt(tokens.get(VOICE_PROMPT));
        setDigit(Integer.parseInt(tokens.get(DIGIT)));
        setAction(tokens.get(ACTION));
        setContribution(tokens.get(CONTRIBUTION));
    }

    @Override
    protected Map<String, String> getTokens() {

        // A LinkedHashMap keeps the keys in the order they are put: order, description,
        // textResponse, voicePrompt, digit, action, contribution.
        Map<String, String> tokens = new LinkedHashMap<String, String>();

        tokens.put(ORDER, Integer.toString(getOrder()));
        tokens.put(DESCRIPTION, getDescription());
        tokens.put(TEXT_RESPONSE, getTextResponse());
        tokens.put(VOICE_PROMPT, getVoicePrompt());
        tokens.put(DIGIT, Integer.toString(getDigit()));
        tokens.put(ACTION, getAction());
        tokens.put(CONTRIBUTION, getContribution());

        return tokens;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getContribution() {
		return contribution;
	}

	public void setContribution(String contribution) {
		this.contribution = contribution;
	}

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTextResponse() {
		return textResponse;
	}

	public void setTextResponse(String textResponse) {
		this.textResponse = textResponse;
	}

	public int getDigit() {
		return digit;
	}

	public void setDigit(int digit) {
		this.digit = digit;
	}

	public String getVoicePrompt() {
		return voicePrompt;
	}

	public void setVoicePrompt(String voicePrompt) {
		this.voicePrompt = voicePrompt;
	}

	@Override
    public int compareTo(ResponseDefinedMessage other) {

        // Compares the order values as longs, so order 2 against order 5 gives a negative result.
        return new Long(this.getOrder()).compareTo(new Long(other.getOrder()));
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        ResponseDefinedMessage other = (ResponseDefinedMessage) obj;

        // Two messages with the same order are equal even if every other field differs.
        return this.compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the order, which keeps hashCode consistent with equals.
        return new Integer(getOrder()).hashCode();
    }
}
