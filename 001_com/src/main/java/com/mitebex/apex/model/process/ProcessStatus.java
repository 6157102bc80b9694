/*
 * Lifecycle states of a process; new ones start CREATED, and start() sets RUNNING.
 */
package com.mitebex.apex.model.process;

public enum ProcessStatus {
    CREATED,
    RUNNING,
    BLOCKED,
    TERMINATED,
    TERMINATED_WITH_ERROR,
    TERMINATED_BY_MNG_SYS
}
