/*
 * A JMX management interface with one int attribute per maintenance task. As JobMXHolder
 * implements it, each attribute reads 1 while its flag is set and 0 otherwise.
 */
package com.mitebex.apex.component.scheduling;

public interface JobMXBean {

    public int getPurgingExpired();
    public int getPurgingCoverages();
    public int getPurgingRevision();
    public int getPurgingPerformance();
    public int getPurgingStats();
    public int getPurgingSecurityAudit();
    public int getPurgingDeleted();
    public int getRunningEpic();
    public int getPurgingDeletedCompany();
    public int getPurgingPasswordReset();
    public int getPurgingExpiredSignals();
    public int getPurgingExpiredServices();
}
