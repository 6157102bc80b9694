package com.quabelor.reb.client.event;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Value object representing whether a response choice is required and the list of allowed response choices.
 * 
 *  Provides a validation method for setting the response and a diagnostic display.
 */
public class EventResponseChoices implements Serializable
{
    private static final long serialVersionUID = 2217962960327267364L;

    private boolean enabled;
    private List<String> responseChoiceIds;

    public EventResponseChoices()
    {
        super();
    }

    /**
     * enabled true means that a choice must be set on response.
     * override complete list of choices if enabled
     */
    public EventResponseChoices(boolean enabled, List<String> responseChoiceIds)
    {
        super();
        this.enabled = enabled;
        // The list is stored by reference, so later changes made by the caller affect validation.
        this.responseChoiceIds = responseChoiceIds;
    }

    /**
     * Validation for setting a response.
     * @param responseChoiceId client choice id
     */
    public boolean isValidResponse(String responseChoiceId)
    {
        boolean isValid = true;
        // When disabled, every input is accepted, including null or empty.
        if (enabled)
        {
            // When enabled, a response is rejected if it is empty, if no choice list was set, or
            // if the choice is not in the list.
            if (ValidationHelper.isEmpty(responseChoiceId) || responseChoiceIds == null
                    || !responseChoiceIds.contains(responseChoiceId))
            {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Used for diagnostics.
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder("\n").append(this.getClass().getName()).append("\n");
        result.append("enabled: ").append(enabled).append("\n");
        if (responseChoiceIds != null)
        {
            result.append("responseChoiceIds:\n");
            // The loop appends each entry as is, so a null entry is shown as "null".
            for (String r : responseChoiceIds)
            {
                result.append(r).append("\n");
            }
        }
        return result.toString();
    }

    /**
     * When enabled is <code>true</code> a response must be chosen from
     * {@link #responseChoiceIds} list.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Set enabled to <code>true</code> if a response must be chosen from
     * {@link #getResponseChoiceIds()}, <code>false</code> if not.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Get the list of response choice ids defined by the client.
     */
    public List<String> getResponseChoiceIds()
    {
        return responseChoiceIds;
    }

    /**
     * Set the list of response choice ids to be shown to clients when
     * {@link #isEnabled()} is <code>true</code>.
     * <p>
     * Use short text strings to ensure acceptable behavior on devices.
     * 
     * @param responseChoiceIds response choice ids to be shown to clients when
     *        {@link #isEnabled()} is <code>true</code>.
     */
    public void setResponseChoiceIds(List<String> responseChoiceIds)
    {
        this.responseChoiceIds = responseChoiceIds;
    }
}
