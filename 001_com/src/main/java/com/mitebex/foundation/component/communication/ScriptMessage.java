package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.utility.StringUtility;

/**
 * A script message is a component message that will execute an <i>language</i> script for the targeted
 * <i>component</i> contained within the specified message bus identifier.
 */
public class ScriptMessage extends AbstractTargetedComponentMessage {
	/**
	 * Both fields are either null or non-empty with no leading or trailing whitespace. The getters
	 * and setters assert this rule.
	 */
	private String language;
	private String script;
	
	/**
	 * Creates a script message with no specified <i>language</i> and no <i>script</i>.
	 * 
	 * @param messageBusId the message bus identifier
	 * @param componentId the id of the component located within the message bus
	 */
	public ScriptMessage(long messageBusId, String componentId) {
		// The setters are private, so a message built with this constructor keeps a null language
		// and a null script for its whole life.
		this(messageBusId, componentId, null, null);
	}
	
	/**
	 * Creates a script message with the specified language and script.
	 * 
	 * @param messageBusId the message bus identifier
	 * @param componentId the id of the component located within the message bus
	 * @param language the implementation language of the script
	 * @param script the text content of the script
	 */
	public ScriptMessage(long messageBusId, String componentId, String language, String script) {
		super(messageBusId, componentId);
		
		// The private setters assert a null or trimmed non-empty value, so the arguments go
		// through normalize before being stored.
		setLanguage(StringUtility.normalize(language));
		setScript(StringUtility.normalize(script));
	}
	
	/**
	 * Gets the programming language of the script.
	 * 
	 * @return the implementation language
	 */
	public String getLanguage() {
		assert (language == null) || (language.length() > 0 && language.trim().length() == language.length());
		return language;
	}
	
	/**
	 * Gets the text content of the script to be evaluated on the targeted component.
	 * 
	 * @return the script
	 */
	public String getScript() {
		assert (script == null) || (script.length() > 0 && script.trim().length() == script.length());
		return script;
	}
	
	/**
	 * Set the value of the <i>language</i> property.
	 * 
	 * @param language the implementation language
	 */
	private void setLanguage(String language) {
		assert (language == null) || (language.length() > 0 && language.trim().length() == language.length());
		this.language = language;
	}

	/**
	 * Sets the value of the <i>script</i> property.
	 * 
	 * @param script the script to evaluate
	 */
	private void setScript(String script) {
		assert (script == null) || (script.length() > 0 && script.trim().length() == script.length());
		this.script = script;
	}
}
