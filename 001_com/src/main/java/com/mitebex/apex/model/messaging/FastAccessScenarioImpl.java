/*
 * Binds a scenario to an owning person under a single-digit fast-access number. The setters reject
 * a null scenario, a null owner and any number outside 0 to 9, and the number starts at -1 so that
 * isComplete stays false until a number is set. compareTo orders by owner, then by number with 0
 * last, then by scenario.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;

import java.util.List;


public class FastAccessScenarioImpl extends AlarmPointModelObject implements FastAccessScenario, Comparable<FastAccessScenario> {
  private static final long serialVersionUID = -5538624367446236322L;

  private Scenario scenario;
  private Person owner;
  /**
   * -1 marks "no number yet". setFastAccessNumber can never store it.
   */
  private int fastAccessNumber = -1;


  public FastAccessScenarioImpl() {
    super();
  }

  @Override
  public Scenario getScenario() {
    return scenario;
  }

  @Override
  public void setScenario(Scenario scenario) {
    if (scenario == null) {
      throw new AlarmPointInvalidPropertyException(logString(LogMessages.INVALID_SCE_FSCE));
    }
    this.scenario = scenario;
  }

  @Override
  public Person getOwner() {
    return owner;
  }

  @Override
  public void setOwner(Person person) {
    if (person == null) {
      throw new AlarmPointInvalidPropertyException(logString(LogMessages.INVALID_ORG_FSCE));
    }
    this.owner = person;
  }

  @Override
  public int getFastAccessNumber() {
    return fastAccessNumber;
  }

  /**
   * Accepts 0 through 9 inclusive. For example, 10 or -1 throws
   * AlarmPointInvalidPropertyException.
   */
  @Override
  public void setFastAccessNumber(int fastAccessNumber) {
    if (fastAccessNumber < 0 || fastAccessNumber > 9) {
      throw new AlarmPointInvalidPropertyException(logString(LogMessages.INVALID_FACC_NUM));
    }
    this.fastAccessNumber = fastAccessNumber;
  }

  /**
   * Uses the getters, so an object from the no-argument constructor is incomplete until a scenario
   * and owner are set and the number has left -1.
   */
  @Override
  public boolean isComplete() {
    return getScenario() != null && getOwner() != null && getFastAccessNumber() >= 0 && getFastAccessNumber() <= 10;
  }


  /**
   * Compares owners with the default person comparator first. For the same owner it compares
   * numbers, and for the same number it compares scenarios when both are non-null.
   */
  @Override
  public int compareTo(FastAccessScenario o) {
    int result = PersonImpl.getDefaultComparator().compare(getOwner(), o.getOwner());
    if (result == 0) {
      result = new Integer(getFastAccessNumber()).compareTo(o.getFastAccessNumber());
      // Moves 0 after every other number. For example, 0 against 3 first compares as -1 and is
      // flipped to 1 here, while 3 against 0 becomes -1.
      if (result != 0 && getFastAccessNumber() == 0) {
        result = 1;
      }
      else if (result != 0 && o.getFastAccessNumber() == 0) {
        result = -1;
      }
    }
    if (result == 0 && getScenario() != null && o.getScenario() != null) {
      result = getScenario().compareTo(o.getScenario());
    }
    return result;
  }

  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return FastAccessScenarioImpl.class;
  }

  @Override
  protected List<Object> registerRequired() {
    return createRequiredList(owner, fastAccessNumber, scenario);
  }


}
