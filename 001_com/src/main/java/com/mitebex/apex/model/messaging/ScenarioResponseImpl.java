/*
 * Holds one scenario response option as a model object, and checks that its name is non-empty and
 * its phone menu choice is a single digit. Responses are ordered by phone menu choice. sync copies
 * the fill flag, the description and the name from another response, and leaves the phone menu
 * choice and the owning scenario as they are.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;

import java.util.List;

public class ScenarioResponseImpl extends AlarmPointModelObject implements
        ScenarioResponse {

    private static final long serialVersionUID = 185045521397004918L;

    private Scenario scenario;

    private String name;

    private String description;

    private boolean affectsFill;

    /**
     * Starts at 0, which lies inside the accepted range of 0 to 9.
     */
    private int phoneMenuChoice;

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioResponse#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#setName(java.lang
     * .String)
     */
    public void setName(String name) {
        // Null and empty names both throw and leave the previous name in place; a name made only
        // of spaces has a length above zero and is accepted.
        if (name == null || name.length() == 0) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_SCE_RES));
        }

        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#setDescription(
     * java.lang.String)
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#isAffectsFill()
     */
    public boolean isAffectsFill() {
        return affectsFill;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#setAffectsFill(
     * boolean)
     */
    public void setAffectsFill(boolean affectsFill) {
        this.affectsFill = affectsFill;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#getPhoneMenuChoice
     * ()
     */
    public int getPhoneMenuChoice() {
        return phoneMenuChoice;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#setPhoneMenuChoice
     * (int)
     */
    public void setPhoneMenuChoice(int phoneMenuChoice) {
        // Accepts 0 through 9 inclusive. For example, 9 is stored, while 10 or -1 throw and the
        // old value is kept.
        if (phoneMenuChoice < 0 || phoneMenuChoice > 9) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_SCEP_NUM));
        }

        this.phoneMenuChoice = phoneMenuChoice;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(ScenarioResponse o) {
        // Orders by phone menu choice as a number, so a response on 2 sorts before one on 7, and
        // two responses on the same digit compare as equal whatever their names.
        return (new Integer(getPhoneMenuChoice())).compareTo(new Integer(
                o.getPhoneMenuChoice()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioResponseImpl.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.AlarmPointModelObject#registerRequired()
     */
    @Override
    protected List<Object> registerRequired() {
        // Lists the fill flag, the name and the phone menu choice for the base class; the
        // description and the scenario are not among them.
        return createRequiredList(affectsFill, name, phoneMenuChoice);
    }

    /**
     * @return the scenario
     */
    public Scenario getScenario() {
        return scenario;
    }

    /**
     * @param scenario
     *            the scenario to set
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioResponse#sync(com.mitebex
     * .apex.model.messaging.ScenarioResponse)
     */
    public void sync(ScenarioResponse responseToSync) {

        // The fields are copied in this order, so a null or empty source name throws from setName
        // only after the fill flag and the description have already been overwritten.
        this.setAffectsFill(responseToSync.isAffectsFill());
        this.setDescription(responseToSync.getDescription());
        this.setName(responseToSync.getName());
    }

}
