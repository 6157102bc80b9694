/*
 * Contract for a named reply option of a scenario, with a description, a fill flag and a phone
 * menu choice, which can be ordered against other responses.
 */
package com.mitebex.apex.model.messaging;

public interface ScenarioResponse extends Comparable<ScenarioResponse> {

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public boolean isAffectsFill();

    public void setAffectsFill(boolean affectsFill);

    public int getPhoneMenuChoice();

    public void setPhoneMenuChoice(int phoneMenuChoice);

    public void sync(ScenarioResponse responseToSync);
}
