/*
 * Base for services whose objects are SynchronizableModelObject instances. The external key,
 * externally-owned flag and last sync date are read and written directly on the object after
 * getSynObject checks its type. Subclasses supply persistence and lookups.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.model.SynchronizableModelObject;

import java.sql.Timestamp;

/**
 * Class for synchronization service of objects that extend
 * SynchronizableModelObject.
 */
public abstract class AbstractRecipientDataSynchronizationService extends AbstractDataSynchronizationService
            implements DataSynchronizationService {

    @Override
    public void setLastSyncDate(final Object modelObject, final Timestamp lastSyncDate) {
        // Each accessor goes through getSynObject, so a wrong type is audited and rejected before
        // any field is touched.
        final SynchronizableModelObject recipient = this.getSynObject(modelObject);
        recipient.setLastSyncDate(lastSyncDate);
    }

    @Override
    public void setExternallyOwned(final Object modelObject, final boolean externallyOwned) {
        final SynchronizableModelObject recipient = this.getSynObject(modelObject);
        recipient.setExternallyOwned(externallyOwned);
    }

    @Override
    public Boolean getExternallyOwned(final Object modelObject) {
        final SynchronizableModelObject recipient = this.getSynObject(modelObject);
        return recipient.isExternallyOwned();
    }

    @Override
    public void setExternalKey(final Object modelObject, final String externalKey) {
        final SynchronizableModelObject recipient = this.getSynObject(modelObject);
        recipient.setExternalKey(externalKey);
    }

    @Override
    public String getExternalKey(final Object modelObject) {
        final SynchronizableModelObject recipient = this.getSynObject(modelObject);
        return recipient.getExternalKey();
    }

    /**
     * Cast the generic argument to a SynchronizableModelObject. If cast fails,
     * log error with audit service.
     *
     * @param modelObject object to be cast as SynchronizableModelObject.
     * @return SynchronizableModelObject of modelObject.
     */
    protected SynchronizableModelObject getSynObject(final Object modelObject) {

        // Any subtype of SynchronizableModelObject passes unchanged; the check does not compare
        // against the subclass's own model class.
        if (modelObject instanceof SynchronizableModelObject) {
            return (SynchronizableModelObject)modelObject;
        }

        // A mismatch is first saved as a row-level BAD_OBJECT_TYPE failure event. The exception
        // that follows names both the received class and the expected class.
        this.getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
                AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE, AlarmPointSyncStatusType.FAILURE));

        throw new AlarmPointBadModelObjectException("Wrong class of object received for processing: "
                + modelObject.getClass().toString() + " when expecting: " + SynchronizableModelObject.class.toString());
    }
}
