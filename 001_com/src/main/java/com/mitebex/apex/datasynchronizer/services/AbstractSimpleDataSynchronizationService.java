/*
 * Common state and helpers for every synchronization service: the organization id that lookups are
 * scoped to, the audit service that failures are reported through, and a DAO, each held in a field
 * set through a setter. logWrongClass turns a type mismatch into an audit record plus an exception
 * for the caller to throw.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;

/**
 * Abstract class for common methods for implementing
 * SimpleDataSynchronizationService objects.
 */
public abstract class AbstractSimpleDataSynchronizationService extends AlarmPointObject
                                                               implements SimpleDataSynchronizationService {
    /**
     * Defaults to 0 until setOrgId is called. Subclasses pass it to their org-scoped queries, so
     * it must be set before any lookup.
     */
    private long orgId;

    /**
     * Must be set before logWrongClass or any subclass audit path runs, because they call it
     * without a null check.
     */
    private AuditSyncService auditSyncService;

    private GenericDAO genericDAO;

    @Override
    public void setOrgId(final long orgId) {
        this.orgId = orgId;
    }

    @Override
    public long getOrgId() {
        return this.orgId;
    }

    @Override
    public AuditSyncService getAuditSyncService() {
        return this.auditSyncService;
    }

    @Override
    public void setAuditSyncService(final AuditSyncService auditSyncService) {
        this.auditSyncService = auditSyncService;
    }

    @Override
    public void cleanSession() {
        // nothing to clean.
    }

    public GenericDAO getGenericDAO() {
        return this.genericDAO;
    }

    public void setGenericDAO(final GenericDAO genericDAO) {
        this.genericDAO = genericDAO;
    }

    /**
     * Create a bad model object exception, log a row level error and return the
     * exception thrown.
     *
     * @param receivedClass received class.
     * @return AlarmPointBadModelObjectException.
     */
    protected AlarmPointBadModelObjectException logWrongClass(final Class<?> receivedClass) {
        // The audit record is saved before the exception is created. The exception is returned,
        // not thrown, so callers write throw logWrongClass(...) and the branch ends there for the
        // compiler. The expected class comes from getModelObjectClass of the concrete service.
        final SynchronizerAuditEvent audit = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
                AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE, AlarmPointSyncStatusType.FAILURE);
        this.getAuditSyncService().saveOrUpdateAuditEvent(audit);
        return new AlarmPointBadModelObjectException("Wrong class of object received for processing: "
                + receivedClass.toString() + " when expecting: " + this.getModelObjectClass().toString());
    }
}
