/*
 * Stand-in for the scheduling service client library (scheduler.shared): what a scheduling log
 * line reports being done with a job.
 */
package com.quabelor.scheduler.shared.logging;

public enum Action {
    SEEDING
}
