/*
 * Declares a binding of a scenario to an owner under a fast-access number, plus a check for
 * whether all three are set.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Person;


public interface FastAccessScenario {

  public Scenario getScenario();

  public void setScenario(Scenario scenario);

  public Person getOwner();

  public void setOwner(Person person);

  public int getFastAccessNumber();

  public void setFastAccessNumber(int fastAccessNumber);

  public boolean isComplete();
}
