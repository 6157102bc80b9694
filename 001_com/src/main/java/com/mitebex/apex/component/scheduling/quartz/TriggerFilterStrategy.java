package com.mitebex.apex.component.scheduling.quartz;

/**
 * Strategy enums for determining how to filter jobs from execution in the {@link TriggerFilter}. 
 */
public enum TriggerFilterStrategy {
    NODE_ID,
    
    /** Fire or veto based on the cancel threshold constant and misfire time */
    STALE_TRIGGER,
    
    PRIMARY_STATUS
}
