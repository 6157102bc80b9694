package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;
import java.util.Date;

/**
 * Scheduled scenarios link a scenario to a regular schedule that defines when
 * an instance of that scenario should be launched.
 */
public class ScheduledScenario extends AlarmPointModelObject {

    private static final long serialVersionUID = -5622610400424050589L;

    private Scenario scenario;

    private DateRule schedule;

    /**
     * Default constructor
     */
    public ScheduledScenario() {
        super();
    }

    /**
     * Basic constructor for a scheduled scenario
     * 
     * @param scenario
     * @param schedule
     */
    public ScheduledScenario(Scenario scenario, DateRule schedule) {
        // Neither argument is checked, so a null schedule only fails later in nextLaunchDate.
        setScenario(scenario);
        setSchedule(schedule);
    }

    /**
     * @return The next Date when this ScheduledScenario is scheduled to launch
     *         an instance from now. This will return null if the
     *         ScheduledScenario has no future occurrences.
     */
    public Date nextLaunchDate() {
        // Uses the current clock time, so repeated calls can give different results.
        Date now = new Date();
        return nextLaunchDate(now);
    }

    /**
     * @param afterDate
     * @return The next Date when this ScheduledScenario is scheduled to launch
     *         an instance after the provided Date. This will return null if the
     *         ScheduledScenario has no future occurrences.
     */
    public Date nextLaunchDate(Date afterDate) {
        // A null schedule throws NullPointerException here; the start of the next occurrence range
        // is returned, or null when none remains.
        DateRule schedule = getSchedule();
        DateRange nextInstance = schedule.getNextOccurrence(afterDate);
        if (nextInstance != null)
            return nextInstance.getStartDate();

        return null;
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

    /**
     * @return the schedule
     */
    public DateRule getSchedule() {
        return schedule;
    }

    /**
     * @param schedule
     *            the schedule to set
     */
    public void setSchedule(DateRule schedule) {
        this.schedule = schedule;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ScheduledScenario.class;
    }

    /**
     * Default Comparator for ScheduledScenario based on schedule description
     * 
     * @see com.mitebex.apex.model.time.DateRule#getDescription()
     * 
     * @return A default scheduled scenario comparator
     */
    public static Comparator<ScheduledScenario> getDefaultComparator() {
        return new DefaultScheduledScenarioComparator();
    }

    /**
     * Default Comparator for ScheduledScenario based on schedule description
     */
    public static class DefaultScheduledScenarioComparator implements
            Comparator<ScheduledScenario> {
        /**
         * Shared logger used only to format the null-comparison message.
         */
        static LogProxy proxy = new LogProxy(
                DefaultScheduledScenarioComparator.class);

        @Override
        public int compare(ScheduledScenario schedule1, ScheduledScenario schedule2) {
            // Nulls are reported with ClassCastException rather than NullPointerException.
            if (schedule1 == null || schedule2 == null) {
                throw new ClassCastException(proxy
                        .format(LogMessages.INVALID_SCH_NULL_COMPARE));
            }
            // Orders by schedule description ignoring case; a missing schedule or description
            // throws.
            return schedule1.getSchedule().getDescription()
                    .compareToIgnoreCase(schedule2.getSchedule().getDescription());
        }
    }

    /**
     * Scenario name Comparator for ScheduledScenario based on scenario name
     * 
     * @return A default scheduled scenario comparator
     */
    public static Comparator<ScheduledScenario> getScenarioNameComparator() {
        return new ScenarioNameComparator();
    }

    /**
     * Scenario name Comparator for ScheduledScenario based on scenario name
     */
    public static class ScenarioNameComparator implements
            Comparator<ScheduledScenario> {
        /**
         * Logs under the default comparator's class, so messages from this comparator show that
         * class name.
         */
        static LogProxy proxy = new LogProxy(
                DefaultScheduledScenarioComparator.class);

        @Override
        public int compare(ScheduledScenario schedule1, ScheduledScenario schedule2) {
            if (schedule1 == null || schedule2 == null) {
                throw new ClassCastException(proxy
                        .format(LogMessages.INVALID_SCH_NULL_COMPARE));
            }
            // Orders by scenario name ignoring case; a scheduled scenario without a scenario
            // throws.
            return schedule1.getScenario().getName()
                    .compareToIgnoreCase(schedule2.getScenario().getName());
        }
    }

}
