/*
 * Fixed error texts for the time model, each constant carrying its message and exposing it through
 * the foundation LogMessages interface. Code raising an error passes a constant to its log helper.
 * HolidayContainer, for example, uses INVALID_DATE_PART when rejecting a rule type other than its
 * own.
 */
package com.mitebex.apex.model.time;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    INVALID_AHOLD_CLO("Abstract Holiday is not cloneable."),
    INVALID_ARULE_CLO("Abstract DateRule is not Cloneable."),
    INVALID_OBJ_CLO("Object is not cloneable."),
    INVALID_TIMEF_CLO("Cannot clone TimeFrame due to unknown error"),
    INVALID_THRES("Cannot query a null threshold Date"),
    INVALID_DUR_STR("Must provide an HH:MM string to set duration"),
    INVALID_DUR_STR_1("Duration not specified in HH:MM format"),
    INVALID_PARSE_STR("Cannot parse string a nonblank one is provided"),
    INVALID_DATE_SER("Cannot search on a NULL date"),
    INVALID_PEROID("Cannot query on an empty or incomplete Period"),
    INVALID_HOLID("NULL Holiday Type passed in."),
    INVALID_COMP_OBJ("Cannot compare this object to null"),
    INVALID_COMP_PER("Cannot compare to NULL persons."),
    INVALID_COMP_TF("Cannot compare to NULL time frames."),
    INVALID_COMP_GRP("Cannot compare to NULL Group."),
    INVALID_ADD_WK("Cannot add workers to a schedule team when no team has been set"),
    INVALID_CHK_WK("Cannot check for a NULL Worker"),
    /**
     * The leading bar is the character the message names as forbidden in schedule names. It is not
     * a separator.
     */
    INVALID_SCH_NAME("| is not allowed in schedule name"),
    INVALID_CLO_OBJ("Object not cloneable"),
    INVALID_NAME_LIST("No NumberList provided!"),
    INVALID_DATE_PART("Attempt to set repeating pattern as being a non repeating pattern"),
    INVALID_DATE_RULE("Attempt to set date range rule as being a non date range rule"),
    INVALID_DATE_CHK("Date to check in range must not be null"),
    INVALID_DATE_DEF("Cannot determine whether date is in range before range is fully defined"),
    INVALID_DATER("DateRange to intersect with must not be null"),
    INVALID_DATERS("Range uninitialized without a start date (for isEmptyRange)"),
    INVALID_DATERE("Range uninitialized without a end date (for isEmptyRange)"),
    INVALID_DATE_DUR("Cannot determine duration without a starting date"),
    INVALID_DATED_END("No duration or end date has been set"),
    INVALID_DATED_STA("Cannot set duration until the start date has been set"),
    INVALID_DATER_STA("No start date specified in date range"),
    INVALID_DATER_END("No end date specified in date range"),
    GROUP_INVALID_NOW("Team and all group members are inactive"),
    GROUP_NOTSCHEDULED_NOW("Team and all group members are inactive or not in schedule"),
    INVALID_FREQ("Unknown frequency setting"),
    /**
     * Texts containing {0} carry a placeholder for the offending value, such as the month or
     * weekday given. The caller must substitute it before showing the message.
     */
    INVALID_MOUTH("No such month ({0})"),
    INVALID_WEEKDAYL("No WeekDayList provided!"),
    INVALID_CALEN("No java.util.Calendar List provided!"),
    INVALID_WEEKDAY("No such weekday ({0})"),
    NULL_WEEKDAY("NULL week day provided."),
    UNABLE_TO_CLONE_ERROR("Java Server Error - Cannot clone object"),
    INVALID_VOICE_MAIL_OPTION("Invalid voice mail option \"{0}\"");

    /**
     * Set once by the constructor through a private setter, so each constant's text is fixed for
     * the life of the program.
     */
    private String logMessage;


    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    /**
     * The accessor required by the foundation interface. Loggers read the message through it
     * rather than through the constant's name.
     */
    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

}
