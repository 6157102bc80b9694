/*
 * Contract for linking a recipient to a scenario with a fill count, a count of the people the
 * recipient stands for, and a way to copy state from a matching instance.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Recipient;

public interface ScenarioRecipient {

    public Scenario getScenario();

    public void setScenario(Scenario scenario);

    public Recipient getRecipient();

    public void setRecipient(Recipient recipient);

    public int getFillCount();

    public void setFillCount(int fillCount);

    /**
     * @return The number of recipients represented by this object.
     */
    public int getRecipientCount();

    public void sync(ScenarioRecipient scenarioRecipient);

}
