/*
 * Base for services that synchronize group coverage schedules, where the objects passed in are
 * coverage-timeframe proxies wrapping a CoverageTimeframeImpl. Lookups return the model schedule
 * by id or a freshly built proxy by name. Saves check for a duplicate name in the owning group,
 * have the proxy build its schedule, then persist it through the injected GroupService. The
 * external key, ownership and sync-date accessors all read and write the proxy, and getProxyObject
 * audits and throws when another type arrives.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;
import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.services.view.GroupService;

import java.sql.Timestamp;
import java.util.Collection;

public abstract class AbstractGroupScheduleSynchronizationService extends AbstractDataSynchronizationService {

    protected static final String CANNOT_ATTACH_NULL_COVERAGE = "Cannot attach a null coverage.";
    protected static final String CANNOT_SAVE_NULL_COVERAGE = "Cannot save a null coverage.";
    protected static final String CANNOT_REMOVE_NULL_COVERAGE = "Cannot remove a null coverage.";

    /**
     * Injected through setGroupService and used by every lookup and write here.
     */
    private GroupService groupService;

    @Override
    public abstract Object getNewModelObject();

    /**
     * Create a new proxy from a model schedule.
     * @param schedule model schedule to use in proxy creation.
     * @return proxy from model schedule.
     */
    protected abstract AbstractCoverageTimeframeProxy getProxyFromModel(final CoverageTimeframeImpl schedule);

    @Override
    public Object getModelObjectByReferenceKey(final String referenceKey) {
        // The reference key is treated as the schedule name within the current org; if nothing
        // matches, null is returned instead of a proxy.
        final CoverageTimeframeImpl schedule = this.getGroupService().getScheduleByOrgName(this.getOrgId(),
                referenceKey);
        AbstractCoverageTimeframeProxy proxy = null;
        if (schedule != null) {
            proxy = this.getProxyFromModel(schedule);
        }
        return proxy;
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(final long orgId) {
        return this.getGroupService().getAllScheduleIDsInOrg(orgId);
    }

    @Override
    public Object getModelObjectByID(final long id) {
        return this.getGroupService().getSchedule(id);
    }

    @Override
    public void attachObject(final Object modelObject) {
        // Unlike the other write methods, attaching expects the model CoverageTimeframeImpl
        // itself, not a proxy.
        final CoverageTimeframeImpl coverage = (CoverageTimeframeImpl)modelObject;

        this.getGroupService().attachCoverage(coverage);
    }

    @Override
    public void removeModelObject(final Object modelObject) {
        // Removal needs the proxy to hold a schedule. The schedule is deleted by its id, and a
        // proxy without one is rejected.
        final CoverageTimeframeImpl coverage = this.getProxyObject(modelObject).getSchedule();

        if (coverage != null) {
            this.getGroupService().deleteSchedule(coverage.getId());
        } else {
            throw new AlarmPointInvalidArgumentException(CANNOT_REMOVE_NULL_COVERAGE);
        }
    }

    @Override
    public void saveOrUpdate(final Object modelObject) {
        // The duplicate check reads the proxy's owning group and current schedule id, so both must
        // already be set on the proxy when this is called. The schedule's own id is passed along
        // with the name and group id.
        final AbstractCoverageTimeframeProxy proxy = this.getProxyObject(modelObject);

        // Check to see that the schedule name doesn't already exist in the
        // target group. If it does, audit an error.
        if (this.getGroupService().checkIfScheduleNameExists(proxy.getScheduleName(),
                proxy.getOwningGroup().getId(), proxy.getSchedule().getId())) {
            final StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Coverage name: ");
            errorMessage.append(proxy.getScheduleName());
            errorMessage.append(" already exists, for group: ");
            errorMessage.append(proxy.getOwningGroup().getDisplayName());
            errorMessage.append(".");

            // The field name and value are set on the factory through static setters before the
            // event is built, so the resulting field-level event carries them.
            SynchronizerAuditEventFactory.setFieldName("coverage_name");
            SynchronizerAuditEventFactory.setFieldValue(proxy.getScheduleName());

            final SynchronizerAuditEvent fieldErrorEvent = SynchronizerAuditEventFactory.getAuditEvent(
                    AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE,
                    AlarmPointSyncStatusType.FAILURE);
            fieldErrorEvent.setAuditMessage(errorMessage.toString());

            // The event travels inside the exception and is not saved to the audit service here.
            throw new AlarmPointProxyException(fieldErrorEvent);
        }

        // build the schedule from details of the proxy.
        proxy.buildSchedule();

        // The schedule is read again after buildSchedule, so the saved object reflects the proxy's
        // details; a null result is rejected instead of saved.
        final CoverageTimeframeImpl coverage = proxy.getSchedule();

        if (coverage != null) {
            this.getGroupService().saveOrUpdateSchedule(coverage);
        } else {
            throw new AlarmPointInvalidArgumentException(CANNOT_SAVE_NULL_COVERAGE);
        }
    }

    /**
     * Save or update a schedule to the repository.
     * @param schedule schedule to save or update to the repository.
     */
    public void saveOrUpdateAcutalObject(final CoverageTimeframeImpl schedule) {
        // Persists the given schedule directly, skipping the duplicate-name check and proxy
        // building that saveOrUpdate does.
        this.getGroupService().saveOrUpdateSchedule(schedule);
    }


    @Override
    public String getExternalKey(final Object modelObject) {
        return this.getProxyObject(modelObject).getExternalKey();
    }

    @Override
    public void setExternalKey(final Object modelObject, final String externalKey) {
        this.getProxyObject(modelObject).setExternalKey(externalKey);
    }

    @Override
    public Boolean getExternallyOwned(final Object modelObject) {
        return this.getProxyObject(modelObject).isExternallyOwned();
    }

    @Override
    public void setExternallyOwned(final Object modelObject, final boolean externallyOwned) {
        this.getProxyObject(modelObject).setExternallyOwned(externallyOwned);
    }

    @Override
    public void setLastSyncDate(final Object modelObject, final Timestamp lastSyncDate) {
        this.getProxyObject(modelObject).setLastSyncDate(lastSyncDate);
    }

    /**
     * Any other type is audited as a row-level BAD_OBJECT_TYPE failure by logWrongClass, and the
     * exception it returns is thrown here.
     */
    private AbstractCoverageTimeframeProxy getProxyObject(final Object modelObject) {
        if (modelObject instanceof AbstractCoverageTimeframeProxy) {
            return (AbstractCoverageTimeframeProxy)modelObject;
        } else {
            throw this.logWrongClass(modelObject.getClass());
        }
    }

    @Override
    public abstract Class<?> getModelObjectClass();

    public GroupService getGroupService() {
        return groupService;
    }

    public void setGroupService(final GroupService groupService) {
        this.groupService = groupService;
    }

}
