/*
 * Holds three long warning settings, set once by the constructor into package-private fields that
 * code in the same package can read or change.
 */
package com.mitebex.apex.services.node;

public class WarningThreshold {

    long firstWarningThreshold;
    long finalWarningThreshold;
    long intervalBetweenWarning;
    
    public WarningThreshold(long firstWarningThreshold, long finalWarningThreshold, long intervalBetweenWarning)  {
        this.firstWarningThreshold = firstWarningThreshold;
        this.finalWarningThreshold = finalWarningThreshold;
        this.intervalBetweenWarning = intervalBetweenWarning;
    }
}
