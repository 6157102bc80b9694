package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.util.List;

/**
 * This interface allows users to interrogate and use an advanced message object live in a script.
 * 
 */
public interface AdvancedMessageScriptObject extends AlarmPointScriptObject {

    /**
     * Returns true if the bypass Phone Intro is checked.
     * 
     * @return
     */
    public boolean isBypassPhoneIntro();

    /**
     * Used to query if the advanced message has completed
     * 
     * @return true if completed
     */
    public boolean isCompleted();

    /**
     * Used to check to see if the determine if the input parameter is a valid response.
     * 
     * @param response
     * @return
     */
    public boolean isValidResponse(String response);

    /**
     * Used to process the input response and takes the person Ids that are responding
     * 
     * @param response
     * @param responders
     * @return
     */
    public String processResponse(String response, List<String> responders);

    /**
     * Used to return the UID corresponding to the input digit index.
     * 
     * @param digit
     * @return
     */
    public String getResponseFromDigit(String digit);

    /**
     * Performs the enhancedMessage.
     */
    public void performNotification();

    /**
     * Sets the handler script of the advancedMessage.
     * 
     * @param script
     */
    public void setHandlerScript(String script);

    /**
     * Sets the presentation script of the advancedMessage.
     * 
     * @param script
     */
    public void setPresentationScript(String script);

    /**
     * Sets the presentation script of the advancedMessage by the specified or created priority
     * method on the advancedMessage.
     * 
     * @param script
     * @param priority
     * @return
     */
    public boolean setPresentationScript(String script, String priority);

    /**
     * Creates a ContentScriptObject within the current advancedMessage.
     * 
     * @return
     */
    public ContentScriptObject createContent();

    /**
     * Sets the current advancedMessage content script object.
     * 
     * @param contentScriptObject
     */
    public void setContent(ContentScriptObject contentScriptObject);

    /**
     * Sets the current advanced message content according to the specified priority level.
     * 
     * @param contentScriptObject
     * @param priorityLevel
     */
    public void setContent(ContentScriptObject contentScriptObject, String priorityLevel);

    /**
     * Delinks the current device from the advanced message.
     */
    public void delink();

    /**
     * Returns and Attribute for the advanced message to use in the presentation, conclusion, and
     * response scripts.
     * 
     * @param attributeName
     * @return
     */
    public ScriptVariable getAttribute(String attributeName);

    /**
     * Returns the Fill Count for the Recipient from the advanced message.
     * 
     * @param fillCountLevel
     * @return
     */
    public ScriptVariable getTargetFillCount(String fillCountLevel);

    /**
     * Returns the Additional Fill Count from the advanced message.
     * 
     * @return
     */
    public ScriptVariable getAdditionalFillCount();

    /**
     * Returns the failed or success response count. The countCategory would be in {'FAILURE', or
     * 'SUCCESS'}
     * 
     * @param fillCountLevel
     * @return
     */
    public ScriptVariable getRespondedCount(String fillCountLevel);

    /**
     * Returns the miscellaneous responded count.
     * 
     * @return
     */
    public ScriptVariable getMiscRespondedCount();

    /**
     * Returns the count for the device in the advanced message based on the device category.
     * 
     * @param countCategory
     * @return
     */
    public ScriptVariable getDeliveredCount(String countCategory);

    /**
     * Returns the number of people that were delivered to outside of the current scope of the
     * groups or teams originally defined,
     * 
     * @return
     */
    public ScriptVariable getMiscDeliveredCount();

    /**
     * Sets the status of the advanced message and completes it.
     * 
     * @param completionStatus
     */
    public void setConcluded(String completionStatus);

    /**
     * Returns a string that represents the completion status.
     * 
     * @return
     */
    public String getCompletionStatus();

    /**
     * Returns an AdvancedMessageReportScriptObject object representing the summary data of the
     * advancedMessage.
     * 
     * @return
     */
    public AdvancedMessageReportScriptObject getSummary();

    /**
     * Sets the ability of this enhancedMessage to allow devices that have indicated they are out of
     * coverage to be notified using this enhancedMessage.
     * 
     * @param allowed
     */
    public void setAllowOutOfCoverageNotifications(boolean allowed);

    /**
     * Registers a notification is a recipient response. This is used to count the number of success
     * or failure responses. Valid instances of category can be found when an instance of this class
     * is created by the advancedMessage object.
     * 
     * @param category
     * @param personGlobalId
     */
    public void incrementResponseCount(String category, String personGlobalId);

    /**
     * Adjusts the Fill Count for the Recipient from the advanced message and delinks from all other
     * devices from that person.
     * 
     * @param fillName
     * @param personGlobalId
     */
    public void adjustFillCountAndDeLink(String fillName, String personGlobalId);

    /**
     * Adjusts the Misc Fill Count for the Recipient from the advanced message and delinks from all
     * other devices from that person.
     * 
     * @param fillName
     * @param personGlobalId
     * @param sourceGroupGlobalId
     */
    public void adjustFillCountAndDeLink(String fillName, String personGlobalId, String sourceGroupGlobalId);

    /**
     * Returns true if the device has an affect on the specified name.
     * 
     * @param name
     * @return
     */
    public boolean isAffectsFill(String name);

    /**
     * Returns the number of choices given in the script.
     * @return
     */
    public int getChoicesCount();

}
