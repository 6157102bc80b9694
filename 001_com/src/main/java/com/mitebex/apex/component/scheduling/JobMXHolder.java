/*
 * A single shared holder of running flags for maintenance tasks, published to the platform MBean
 * server so JMX clients can read them. Callers change a flag through its setter, and the matching
 * getter turns it into 1 or 0 for JMX. The values are visible only after register has been called,
 * and the private constructor leaves instance as the only object.
 */
package com.mitebex.apex.component.scheduling;

import java.lang.management.ManagementFactory;

import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

public class JobMXHolder implements JobMXBean {

    /**
     * Created eagerly when the class loads, so every caller shares this one set of flags.
     */
    public static final JobMXHolder instance = new JobMXHolder();

    /**
     * Registers instance under a fixed ObjectName of type JobTiming. A second call fails because
     * the name is already registered; that failure, a malformed name or a non-compliant bean all
     * surface as OperationsException and are rethrown as unchecked exceptions.
     */
    public static void register() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName("com.quabelor:type=JobTiming");
            mbs.registerMBean(instance, name);
        } catch (OperationsException e) {
            throw new RuntimeException(e);
        } catch (MBeanRegistrationException e) {
            throw new RuntimeException(e);
        }
    }

    private JobMXHolder() {

    }
    /**
     * The fields default to false, so every getter reads 0 before any setter runs.
     */
    private boolean purgingExpired;
    private boolean purgingCoverages;
    private boolean purgingRevision;
    private boolean purgingPerformance;
    private boolean purgingStats;
    private boolean purgingSecurityAudit;
    private boolean purgingDeleted;
    private boolean purgingDeletedCompany;
    private boolean purgingPasswordReset;
    private boolean purgingExternalPropertySetResponses;
    private boolean purgingExpiredIntegrationTickets;
    private boolean purgingExpiredIntegrationLogs;
    private boolean purgingExpiredSignals;
    private boolean purgingExpiredServices;
    private boolean runningEpic;

    /**
     * Maps true to 1 and false to 0, and every getter below uses the same conversion.
     */
    @Override
    public int getPurgingExpired() {
        return purgingExpired ? 1 : 0;
    }

    public void setPurgingExpired(boolean running) {
        this.purgingExpired = running;
    }

    @Override
    public int getPurgingCoverages() {
        return purgingCoverages ? 1 : 0;
    }

    public void setPurgingCoverages(boolean running) {
        this.purgingCoverages = running;
    }

    @Override
    public int getPurgingRevision() {
        return purgingRevision ? 1 : 0;
    }

    public void setPurgingRevision(boolean running) {
        this.purgingRevision = running;
    }

    @Override
    public int getPurgingPerformance() {
        return purgingPerformance ? 1 : 0;
    }

    public void setPurgingPerformance(boolean running) {
        this.purgingPerformance = running;
    }

    @Override
    public int getPurgingStats() {
        return purgingStats ? 1 : 0;
    }

    public void setPurgingStats(boolean running) {
        this.purgingStats = running;
    }

    @Override
    public int getPurgingSecurityAudit() {
        return purgingSecurityAudit ? 1 : 0;
    }

    public void setPurgingSecurityAudit(boolean running) {
        this.purgingSecurityAudit = running;
    }

    @Override
    public int getPurgingDeleted() {
        return purgingDeleted ? 1 : 0;
    }

    public void setPurgingDeleted(boolean running) {
        this.purgingDeleted = running;
    }

    @Override
    public int getRunningEpic() {
        return runningEpic ? 1 : 0;
    }

    public void setRunningEpic(boolean running) {
        this.runningEpic = running;
    }

    @Override
    public int getPurgingDeletedCompany() {
        return purgingDeletedCompany ? 1 : 0;
    }

    public void setPurgingDeletedCompany(boolean purgingDeletedCompany) {
        this.purgingDeletedCompany = purgingDeletedCompany;
    }

    @Override
    public int getPurgingPasswordReset() {
        return purgingPasswordReset ? 1 : 0;
    }

    public void setPurgingPasswordReset(boolean purgingPasswordReset) {
        this.purgingPasswordReset = purgingPasswordReset;
    }

    /**
     * This getter is public but not declared in JobMXBean, so JMX clients do not see it as an
     * attribute.
     */
    public int getPurgingExternalPropertySetResponses() {
        return purgingExternalPropertySetResponses ? 1 : 0;
    }

    /**
     * The flag set here stays outside the JMX interface, like its getter.
     */
    public void setPurgingExternalPropertySetResponses(boolean purgingExternalPropertySetResponses) {
        this.purgingExternalPropertySetResponses = purgingExternalPropertySetResponses;
    }

    public void setPurgingExpiredIntegrationTickets(boolean purgingExpiredIntegrationTickets) {
        this.purgingExpiredIntegrationTickets = purgingExpiredIntegrationTickets;
    }

    public void setPurgingExpiredIntegrationLogs(boolean purgingExpiredIntegrationLogs) {
        this.purgingExpiredIntegrationLogs = purgingExpiredIntegrationLogs;
    }
    @Override
    public int getPurgingExpiredSignals() {
        return purgingExpiredSignals ? 1 : 0;
    }

    public void setPurgingExpiredSignals(boolean purgingExpiredSignals) {
        this.purgingExpiredSignals = purgingExpiredSignals;
    }

    @Override
    public int getPurgingExpiredServices() {
        return purgingExpiredServices ? 1 : 0;
    }

    public void setPurgingExpiredServices(boolean purgingExpiredServices) {
        this.purgingExpiredServices = purgingExpiredServices;
    }
}
