/*
 * Shared logic for synchronizing devices of a single type. Each subclass names its DeviceType, and
 * every lookup, listing and save goes through the injected DeviceService, scoped by the org id
 * held in the base class. Incoming objects pass through getDeviceObject, which audits a row-level
 * BAD_OBJECT_TYPE failure and throws when the object is not a Device. Saving first takes the
 * organization and target name from the device's owner, so a device cannot be stored without one.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.services.view.DeviceService;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractDeviceDataSynchronizationService extends AbstractRecipientDataSynchronizationService
        implements DataSyncDeviceService {

    /**
     * Injected through setDeviceService. It must be set before any method here is called, since
     * each one reaches it through getDeviceService.
     */
    DeviceService deviceService;

    @Override
    public void removeModelObject(final Object modelObject) {
        this.getDeviceService().deleteDevice(this.getDeviceObject(modelObject));
    }

    @Override
    public void saveOrUpdate(final Object modelObject) {
        // Ensure the org is set correctly
        final Device device = this.getDeviceObject(modelObject);
        final Person owner = device.getOwner();
        // A missing owner is audited as a row-level MISSING_REQUIRED failure before the exception
        // is thrown, so the audit record exists even though the save is abandoned.
        if (owner == null) {
            final SynchronizerAuditEvent audit = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
                    AlarmPointSyncAuditEventType.MISSING_REQUIRED, AlarmPointSyncStatusType.FAILURE);
            this.getAuditSyncService().saveOrUpdateAuditEvent(audit);
            throw new AlarmPointMissingPropertyException("The device must have a valid owner.");
        }
        // The device's organization and target name always follow the owner's, overwriting
        // whatever values the incoming device carried.
        device.setOrganization(owner.getOrganization());
        device.setTargetName(owner.getTargetName());

        this.getDeviceService().saveOrUpdateDevice(device);
    }

    @Override
    public Object getModelObjectByReferenceKey(final String referenceKey) {
        return this.getDeviceService().getDeviceByOrgExternalKey(this.getOrgId(), this.getDeviceType(),
                referenceKey);
    }


    /**
     * Resolves an external key that may match several devices of this type. A device whose name
     * equals deviceName, ignoring case, wins; otherwise the first device in the collection's order
     * is returned and a warning is logged. Example: devices named "Phone" and "Pager" under key K
     * with deviceName "pager" return "Pager"; with "Tablet" they return whichever comes first.
     */
    public Object getModelObjectByReferenceKey(final String referenceKey, final String deviceName) {

        final Collection<Device> devices = this.getDeviceService().getDevicesByOrgExternalKey(this.getOrgId(),
                this.getDeviceType(), referenceKey);
        // No devices for the key yields null rather than an exception.
        if (devices.isEmpty()) {
            return null;
        }

        for (final Device device : devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device;
            }
        }
        // No device matches the name, so fall back to the first one found.
        final Device chosenArbitrarily = new ArrayList<Device>(devices).get(0);
        this.logWarn(LogMessages.FOUND_MULTIPLE_DEVICES_FOR_EXTERNAL_KEY, this.getDeviceType().name(), referenceKey,
                chosenArbitrarily.getName());

        return chosenArbitrarily;
    }

    /**
     * Implementing services need to provide the device type associated to the
     * service class.
     *
     * @return The DeviceType of the device.
     */
    protected abstract DeviceType getDeviceType();

    /**
     * Cast the model object to a device and return it, If the cast fails,
     * log the event to the audit service and throw BadModelObjectException.
     *
     * @param modelObject object representing a device.
     * @return Device representation of abstract model object.
     */
    protected Device getDeviceObject(final Object modelObject) {
        if (modelObject instanceof Device) {
            return (Device)modelObject;
        } else {
            final SynchronizerAuditEvent audit = SynchronizerAuditEventFactory.getAuditEvent(
                    AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                    AlarmPointSyncStatusType.FAILURE);
            this.getAuditSyncService().saveOrUpdateAuditEvent(audit);
            throw new AlarmPointBadModelObjectException("Wrong class of object received for processing: "
                    + modelObject.getClass().toString() + " when expecting: " + Device.class.toString());
        }
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(final long orgId) {
        try {
            return this.getDeviceService().getAllDeviceIDsInOrgByType(orgId, getDeviceType());
        } catch (final Exception e) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Failed to retrieve ");
            sb.append(getDeviceType());
            sb.append(" devices from organization.");
            sb.append(this.getAuditSyncService().processHibernateException(e));
            throw new AlarmPointBadModelObjectException(sb.toString(), e);
        }
    }

    @Override
    public Object getModelObjectByID(final long id) {
        return this.getDeviceService().getDevice(id);
    }

    @Override
    public void attachObject(final Object modelObject) {
        // Attaching stores the device as it is, without the owner check and organization copy that
        // saveOrUpdate performs.
        this.getDeviceService().saveOrUpdateDevice(this.getDeviceObject(modelObject));
    }

    public DeviceService getDeviceService() {
        return deviceService;
    }

    public void setDeviceService(final DeviceService deviceService) {
        this.deviceService = deviceService;
    }

}
