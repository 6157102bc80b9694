package com.quabelor.reb.services.user;

/**
 * Holds the type of the schedule filters that narrow a user's schedule to the shifts they match.
 */
public class ScheduleFilterFactory {

    private ScheduleFilterFactory() {
    }

    /**
     * A schedule filter: tells whether the given data matches.
     *
     * @param <T> the data the filter looks at
     */
    public interface Filter<T> {
        boolean isMatch(T data);
    }
}
