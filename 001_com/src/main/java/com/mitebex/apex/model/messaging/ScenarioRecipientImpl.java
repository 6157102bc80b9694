/*
 * Links a scenario to one recipient and a fill count. The setters used by the two- and
 * three-argument constructors reject a null recipient and a negative count. getRecipientCount
 * turns the recipient's category into a head count, casting to Group or DynamicTeam to read their
 * sizes. sync copies only the fill count from another instance, and first requires the two to be
 * equal. A nested comparator orders instances by recipient display name, ignoring case.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;
import java.util.List;

public class ScenarioRecipientImpl extends AlarmPointModelObject implements
        ScenarioRecipient {

    private static final long serialVersionUID = -7299934906686813944L;

    private Scenario scenario;

    private Recipient recipient;

    private int fillCount = 0;

    /**
     * default constructor
     */
    public ScenarioRecipientImpl() {
        // Unlike the other constructors, this one skips setRecipient, so the recipient stays null
        // until it is set; getRecipientCount, sync and the comparator all dereference it.
        super();
    }

    /**
     * Constructor to create a basic ScenarioRecipient
     * 
     * @param scenario
     * @param recipient
     */
    public ScenarioRecipientImpl(Scenario scenario, Recipient recipient) {
        super();
        setScenario(scenario);
        setRecipient(recipient);
    }

    /**
     * Constructor to create a ScenarioRecipient with an explicitly set fill
     * count
     * 
     * @param scenario
     * @param recipient
     * @param fillCount
     */
    public ScenarioRecipientImpl(Scenario scenario, Recipient recipient,
            int fillCount) {
        super();
        setScenario(scenario);
        setRecipient(recipient);
        setFillCount(fillCount);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioRecipient#getRecipient
     * ()
     */
    public Recipient getRecipient() {
        return recipient;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#setRecipient(com
     * .mitebex.apex.model.Recipient)
     */
    public void setRecipient(Recipient recipient) {
        // The check runs before the field is touched, so a failed call keeps the previous
        // recipient.
        if (recipient == null) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_SCER_R));
        }
        this.recipient = recipient;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#getFillCount()
     */
    public int getFillCount() {
        return fillCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#setFillCount(int
     * )
     */
    public void setFillCount(int fillCount) {
        // Zero is accepted, and it is also the starting value. Only negative counts throw, and
        // when they do the old value is kept.
        if (fillCount < 0) {
            throw new AlarmPointInvalidPropertyException(
                    logString(LogMessages.INVALID_SCER_N));
        }
        this.fillCount = fillCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.messaging.ScenarioRecipient#
     * getRecipientCount()
     */
    public int getRecipientCount() {
        Recipient recipient = getRecipient();

        // PERSON and DEVICE each count as one, a GROUP counts its workers and a DYNAMIC_TEAM
        // counts its members. For example, a group with five workers gives 5 and an empty group
        // gives 0. Any other category falls through to 1. The casts rely on a GROUP recipient
        // being a Group and a DYNAMIC_TEAM recipient being a DynamicTeam.
        if (recipient.getCategory() == RecipientCategory.PERSON
                || recipient.getCategory() == RecipientCategory.DEVICE)
            return 1;

        else if (recipient.getCategory() == RecipientCategory.GROUP)
            return ((Group) recipient).getWorkers().size();

        else if (recipient.getCategory() == RecipientCategory.DYNAMIC_TEAM)
            return ((DynamicTeam) recipient).getNumberOfMembers();

        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.AlarmPointModelObject#getModelClass()
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScenarioRecipientImpl.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.AlarmPointModelObject#registerRequired()
     */
    @Override
    protected List<Object> registerRequired() {
        // Lists the recipient and the fill count for the base class; the scenario is not among
        // them.
        return createRequiredList(getRecipient(), fillCount);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#sync(com.mitebex
     * .apex.model.messaging.ScenarioRecipient)
     */
    public void sync(ScenarioRecipient scenarioRecipient) {
        // Equality comes from equals, which this class does not override, so the superclass
        // decides what counts as a match. The mismatch message reads this scenario's name and this
        // recipient's display name, so both must be set.
        if (!this.equals(scenarioRecipient)) {
            throw new AlarmPointInvalidArgumentException(logString(
                    LogMessages.INVALID_SYN_SCEP, getScenario().getName(),
                    getRecipient().getDisplayName()));
        }

        // Only the fill count is copied, and it goes through setFillCount, so a negative count
        // from the source is still rejected.
        this.setFillCount(scenarioRecipient.getFillCount());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#getScenario()
     */
    public Scenario getScenario() {
        return scenario;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.messaging.ScenarioRecipient#setScenario(com
     * .mitebex.apex.model.messaging.Scenario)
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    /**
     * @return A default Comparator implementation based on recipient name
     */
    public static Comparator<ScenarioRecipient> getDefaultScenarioRecipientComparator() {
        // Each call returns a new comparator.
        return new DefaultScenarioRecipientComparator();
    }

    /**
     * Default comparator based on ScenarioRecipient name.
     */
    public static class DefaultScenarioRecipientComparator implements
            Comparator<ScenarioRecipient> {

        @Override
        public int compare(ScenarioRecipient sr1, ScenarioRecipient sr2) {
            // A null argument is reported as a ClassCastException carrying a logged message, not
            // as a NullPointerException.
            if (sr1 == null || sr2 == null) {
                throw new ClassCastException(new LogProxy(
                        DefaultScenarioRecipientComparator.class)
                        .format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            // Compares display names ignoring case, so "alice" sorts before "Bob" and "ALICE"
            // equals "alice"; both recipients and both names must be non-null.
            return sr1.getRecipient().getDisplayName().compareToIgnoreCase(
                    sr2.getRecipient().getDisplayName());
        }

    }
}
