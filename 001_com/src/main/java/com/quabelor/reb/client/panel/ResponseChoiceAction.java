package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Defines the allowable actions that can result from a response.
 */
public enum ResponseChoiceAction
{
    /**
     * The second flag marks the fill count actions; the third marks actions whose responses add to
     * the fill count.
     */
    RECORD_RESPONSE("Record Response", false, false),

    ASSIGN_TO_USER("Assign to User", false, false),
    
    STOP_NOTIFYING_USER("Stop Notifying User", false, false),
    
    ESCALATE("Escalate", false, false),
    
    END("End", false, false),
    
    INVALID_RESPONSE("Invalid Response", false, false),
    
    STOP_NOTIFYING_TARGET("Stop Notifying Target", false, false),
    /**
     * Only COUNT_RESPONSE both belongs to the fill count group and adds to the count.
     */
    COUNT_RESPONSE("Add to Response Count", true, true),
    /**
     * Belongs to the fill count group but responses with it are not counted.
     */
    OMIT_RESPONSE_COUNT("Do Not Add to Response Count", true, false);

    // The completed list of actions.
    private static final List<String> ALL_ACTIONS = Arrays.asList(RECORD_RESPONSE.name(), ASSIGN_TO_USER.name(), STOP_NOTIFYING_USER.name(),
        ESCALATE.name(), END.name(), INVALID_RESPONSE.name(), STOP_NOTIFYING_TARGET.name(), COUNT_RESPONSE.name(), OMIT_RESPONSE_COUNT.name());

    // I18N friendly name used in the UI.
    private String action;

    /**
     * @see #isFillCountAction()
     */
    private boolean fillCountAction;
    
    /**
     * @see #isAffectsFillCount()
     */
    private boolean affectsFillCount;

    /**
     * Constructor.
     * 
     * @param action
     *            the i18n friendly name.
     * @param fillCountAction
     *            the fill count action flag.
     * @param affectsFillCount
     *            whether choice contributes to fill count 
     */
    ResponseChoiceAction(String action, boolean fillCountAction, boolean affectsFillCount)
    {
        // The first argument is the label shown in the UI, not the enum name that isValidAction
        // checks.
        this.action = action;
        this.fillCountAction = fillCountAction;
        this.affectsFillCount = affectsFillCount;
    }

    /**
     * Determines if the action provided is a valid action.
     * 
     * @param name
     *            the name from the enumeration.
     * @return if the action is valid, return true. Otherwise, return false.
     */
    public static boolean isValidAction(String name)
    {
        // Matching is exact and case-sensitive against the constant names; a null or empty name is
        // rejected first.
        return !ValidationHelper.isEmpty(name) && ALL_ACTIONS.contains(name);
    }

    /**
     * Gets the i18 friendly name.
     * 
     * @return the name to display to the user.
     */
    public String getAction()
    {
        return this.action;
    }

    /**
     * Get whether this action is one of the fill count actions.
     * 
     * @return whether this action is one of the fill count actions.
     */
    public boolean isFillCountAction()
    {
        return fillCountAction;
    }

    /**
     * Get whether this action implies that a response (if any) contributes to the fill count.
     * @return whether this action implies that a response (if any) contributes to the fill count.
     */
    public boolean isAffectsFillCount()
    {
        return affectsFillCount;
    }
}
