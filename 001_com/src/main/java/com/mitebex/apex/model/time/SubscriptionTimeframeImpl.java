package com.mitebex.apex.model.time;

import com.mitebex.apex.model.Person;

/**
 * Implementation of {@link SubscriptionTimeframe}.
 */
public class SubscriptionTimeframeImpl extends TimeframeImpl implements SubscriptionTimeframe {

    private static final long serialVersionUID = 4462171880123918867L;

    /**
     * Makes the timeframe the user's default: always active (every day of the week, all day) in the user's
     * preferred time zone.
     */
    public void setDefaultTimeFrameForUser(Person user) {
        String name = user.getTargetName() + " - Default 24 x 7";
        DeviceTimeframe twentyFourSeven = DeviceTimeframeImpl.getDefaultTwentyFourSevenTimeframe(user.getPreferredTimezone(), null, name);
        purgeIncludedRules();
        for (DateRule rule : twentyFourSeven.getIncludedRules()) {
            addIncludeRule(rule);
        }
        setName(name);
        changeTimeZone(user.getPreferredTimezone());
    }
}
