package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * AdvancedMessageReportScriptObject interface represents an object that stores and makes available
 * reporting data to the user from a completed or terminated advanced message.
 * 
 */
public interface AdvancedMessageReportScriptObject extends AlarmPointScriptObject {

    /* constants for the population set */
    String POPULATION_COUNT          = "Population";

    /* constants for the status categories */
    String PENDING_COUNT             = "Pending";

    /* constants for the response categories */
    String NOTIFIED_COUNT            = "Notified";

    /**
     * Response-category key, passed as the argument to getResponseCount;
     * getSuccessOneWayNotificationIds returns the people behind this count.
     */
    String SUCCESS_ONE_WAY_COUNT     = "Success One Way";

    /**
     * Response-category key for getResponseCount; it pairs with getSuccessTwoWayNotificationIds,
     * so renaming the string breaks scripts that pass the literal text.
     */
    String SUCCESS_TWO_WAY_COUNT     = "Success Two Way";

    /**
     * Response-category key for getResponseCount; the value contains no space, unlike the other
     * multi-word keys, so scripts must match it exactly.
     */
    String FAILURE_COUNT             = "Failure";

    /**
     * Response-category key for getResponseCount; the value keeps the space, so "NotNotified"
     * would not match this category.
     */
    String NOT_NOTIFIED_COUNT        = "Not Notified";

    /**
     * Returns the number of status types that fall into the category status category. Valid
     * instances of category can be found when an instance of this class is created by the
     * advancedMessage object.
     * 
     * @param status
     * @return
     */
    public Integer getStatusCount(String status);

    /**
     * Returns the number of responses from the enhanced message that fall into the specified
     * response category. Valid instances of category can be found when an instance of this class is
     * created by the advancedMessage object.
     * 
     * @param response
     * @return
     */
    public Integer getResponseCount(String response);

    /**
     * Returns the status of whether a fill was successful with the fill name passed in. Valid
     * instances of fillName can be found when an instance of this class is created by the
     * advancedMessage object.
     * 
     * @param fillName
     * @return
     */
    public boolean hasFillCount(String fillName);

    /**
     * Returns the number of people originally required in the fill. Valid instances of fillName can
     * be found when an instance of this class is created by the advancedMessage object.
     * 
     * @param fillName
     * @return
     */
    public Integer getRequiredFillCount(String fillName);

    /**
     * Returns the current number of responders to the fill message. Valid instances of fillName can
     * be found when an instance of this class is created by the advancedMessage object.
     * 
     * @param fillName
     * @return
     */
    public Integer getCurrentFillCount(String fillName);

    /**
     * Returns the number of miscellaneous users required for the fill.
     * 
     * @return
     */
    public Integer getRequiredMiscFillCount();

    /**
     * Returns the number of miscellaneous responders to the fill message.
     * 
     * @return
     */
    public Integer getCurrentMiscFillCount();

    /**
     * Returns an array of people's identifications who were part of the original population.
     * 
     * @return
     */
    public ScriptVariable getPopulationNotificationIds();

    /**
     * Returns an array of people's identifications who were still pending a response when the
     * message completed.
     * 
     * @return
     */
    public ScriptVariable getPendingNotificationIds();

    /**
     * Returns an array of people's identifications who were notified.
     * 
     * @return
     */
    public ScriptVariable getNotifiedNotificationIds();

    /**
     * Returns an array of people's identifications who had a success one way response.
     * 
     * @return
     */
    public ScriptVariable getSuccessOneWayNotificationIds();

    /**
     * Returns an array of people's identifications who had a successful two way response.
     * 
     * @return
     */
    public ScriptVariable getSuccessTwoWayNotificationIds();

    /**
     * Returns an array of people's identifications that were never notified.
     * 
     * @return
     */
    public ScriptVariable getNotNotifiedNotificationsIds();

    /**
     * Returns an array of people's identifications that had a failure response.
     * 
     * @return
     */
    public ScriptVariable getFailureNotificationIds();

    /**
     * Returns a NotificationDetailsReportScriptObject object that can be used in the script action
     * of devices.
     * 
     * @param notificationId
     * @return
     */
    public NotificationDetailsReportScriptObject getNotificationDetails(String notificationId);
}
