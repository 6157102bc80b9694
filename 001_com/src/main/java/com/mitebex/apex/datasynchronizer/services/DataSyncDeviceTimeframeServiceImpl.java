/*
 * Adapts device timeframe rules, stored as RepeatingPattern objects, to the shared synchronization
 * framework by wrapping them in ProxyRepeatingPatternImpl objects. A lookup by reference key wraps
 * the found pattern and attaches the device that owns it. A save first resolves that device if
 * needed, then builds the pattern, adds a new pattern to the device's included rules and persists
 * the whole device. A removal deletes the rule through the device service only while the device
 * keeps other inclusive rules; otherwise it fails with an audit event. groupService and
 * deviceService are injected through setters and must be set before any method runs.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidActionException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncRemoveObjectException;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyRepeatingPatternImpl;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class DataSyncDeviceTimeframeServiceImpl extends AbstractDataSynchronizationService implements DataSynchronizationService {

    /**
     * Message for the exceptions thrown when a proxy yields no pattern.
     */
    public static final String CANNOT_ATTACH_NULL_DEVICE_TIMEFRAME =
        "Cannot attach a null Device Timeframe.";
    public static final String CANNOT_SAVE_NULL_DEVICE_TIMEFRAME =
        "Cannot save a null Device Timeframe.";
    public static final String CANNOT_REMOVE_NULL_DEVICE_TIMEFRAME =
        "Cannot remove a null Device Timeframe.";
    
    private GroupService groupService;
    private DeviceService deviceService;
    
    @Override
    public Object getNewModelObject() {
        return new ProxyRepeatingPatternImpl();
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey) {
        // The external-key lookup is scoped to the organization the synchronizer is currently
        // working in.
        RepeatingPattern rp = 
            getGroupService().getRepeatingPatternByExternalKey(referenceKey, getOrgId());
        ProxyRepeatingPatternImpl proxy = null;
        
        if (rp != null) {
            proxy = new ProxyRepeatingPatternImpl(rp);
        }
        // The proxy is non-null only when a pattern was found, so a missing key returns null
        // without asking for a device.
        if (proxy != null) {
            
            // The owning device is found from the pattern id. If none is found, the proxy is
            // returned without a device or owning-device fields, and saveOrUpdate must then
            // resolve the device itself.
            Device device = 
                getDeviceFromDeviceTimeframeRule(proxy.getRepeatingPattern().getId());
            
            if (device != null) {
                proxy.setDevice(device);
                proxy.setOwningDevice(device.getTargetName());
                proxy.setOwningDeviceType(device.getType().toString());
            }
        }
        return proxy;
        
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
        return getGroupService().getAllDeviceTimeframeRuleIDsInOrg(orgId);
    }

    @Override
    public Object getModelObjectByID(long id) {
        // Returns the stored pattern as is, without wrapping it in a proxy or attaching a device.
        return getGroupService().getRepeatingPattern(id);
    }

    @Override
    public void attachObject(Object modelObject) {
        // Unlike the proxy-based methods, this saves the pattern directly through the group
        // service, so the argument must be a RepeatingPattern and the device timeframe is not
        // touched.
        RepeatingPattern rp = (RepeatingPattern) modelObject;
        getGroupService().saveOrUpdateRule(rp);
    }

    @Override
    public void removeModelObject(Object modelObject) {
        RepeatingPattern rp = getProxyObject(modelObject).getRepeatingPattern();
        if (rp == null) {
            throw new AlarmPointInvalidActionException(CANNOT_REMOVE_NULL_DEVICE_TIMEFRAME);
        }
        
        // The device service takes rule ids and the device id as strings, so the numeric ids are
        // converted here.
        Collection<String> ruleIds = new ArrayList<String>();
        ruleIds.add(String.valueOf(rp.getId()));
        
        // only delete the rule when the device keeps another inclusive rule
        if (getProxyObject(modelObject).getDevice().getDeviceTimeframe().getRules().getInclusiveRules().size() > 1) {

            getDeviceService().deleteDeviceTimeframeRules(
                    String.valueOf(getProxyObject(modelObject).getDevice().getId()), 
                    ruleIds
             );

        } else {
            // Unable to remove DT!
            SynchronizerAuditEvent sae = 
                SynchronizerAuditEventFactory.getAuditEvent(
                    AlarmPointSyncLevelType.ROW, 
                    AlarmPointSyncAuditEventType.COMPLETE, 
                    AlarmPointSyncStatusType.FAILURE
                );
            
            // For example, a rule "Weekdays" on device "Work Phone", with description "mobile" and
            // owned by "jdoe", gives: The timeframe "Weekdays" cannot be deleted because it is the
            // last timeframe for the "Work Phone" device mobile owned by jdoe.
            String message = String.format(
                "The timeframe \"%s\" cannot be deleted because it is the last timeframe for " +
                    "the \"%s\" device %s owned by %s.",
                rp.getDescription(), 
                getProxyObject(modelObject).getDevice().getName(),
                getProxyObject(modelObject).getDevice().getDescription(),
                getProxyObject(modelObject).getDevice().getTargetName()
            );
            
            sae.setAuditMessage(message);
            // The exception carries the FAILURE audit event and its message, so the caller can
            // record why the row failed.
            throw new DataSyncRemoveObjectException(sae);
        }

    }

    @Override
    public void saveOrUpdate(Object modelObject) {
        ProxyRepeatingPatternImpl proxy = getProxyObject(modelObject);

        // When no device is attached, it is looked up by org, owning device type and owning device
        // key. DeviceType.valueOf throws IllegalArgumentException for a string that is not an enum
        // constant, and NullPointerException for null.
        if (proxy.getDevice() == null) {
            proxy.setDevice(
                  deviceService.getDeviceByOrgExternalKey(getOrgId(), 
                                                          DeviceType.valueOf(proxy.getOwningDeviceType()), 
                                                          proxy.getOwningDevice()));
        }
        // The proxy must build its pattern before getRepeatingPattern is read, so this call has to
        // come first.
        proxy.buildRepeatingPattern();
        RepeatingPattern rp = proxy.getRepeatingPattern();
        if (rp == null) {
            throw new AlarmPointInvalidArgumentException(CANNOT_SAVE_NULL_DEVICE_TIMEFRAME);
        }
        // a new time frame has been added.  We must add to the device timeframe
        if (proxy.isNew()) {
            // Example: the device's only included rule is "Pump A - Default 24 x 7", it is 24x7
            // and has no external key. That rule is removed and lock24x7 is cleared, so the device
            // ends up with just the new synced rule.
            Set<DateRule> rules = proxy.getDevice().getDeviceTimeframe().getIncludedRules();
            if (rules.size()==1) {
                
                // if the single timeframe is the unmanaged default 24 x 7 one, remove it.
                DateRule rule = rules.iterator().next();
                if (rule instanceof RepeatingPattern) {
                    RepeatingPattern deviceRp = (RepeatingPattern)rule;
                    
                    // All three tests must pass: the exact default description built from the
                    // device name, a 24x7 pattern, and a null or blank external key. A default
                    // rule that has been renamed, edited or synced is kept.
                    if (deviceRp.getDescription().equals(
                                proxy.getDevice().getName() + " - Default 24 x 7") 
                        && deviceRp.isTwentyFourSeven() && 
                            (deviceRp.getExternalKey()==null || deviceRp.getExternalKey().trim().length()==0)) {
                        proxy.getDevice().getDeviceTimeframe().removeIncludeRule(rule);
                        proxy.getDevice().setLock24x7(false);
                    }
                }    
            }
            proxy.getDevice().getDeviceTimeframe().addIncludeRule(rp);
        }
        // In both branches, persistence happens by saving the device; nothing is saved through the
        // group service here.
        getDeviceService().saveOrUpdateDevice(proxy.getDevice());

    }

    /**
     * Saves a bare pattern through the group service, bypassing the device and its timeframe.
     */
    public void saveOrUpdateAcutalObject(RepeatingPattern rp) {
        getGroupService().saveOrUpdateRule(rp);
    }
    
    @Override
    public String getExternalKey(Object modelObject) {
        return getProxyObject(modelObject).getExternalKey();
    }

    @Override
    public void setExternalKey(Object modelObject, String externalKey) {
        getProxyObject(modelObject).setExternalKey(externalKey);
    }
    
    @Override
    public Boolean getExternallyOwned(Object modelObject) {
        return getProxyObject(modelObject).isExternallyOwned();
    }

    @Override
    public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
        getProxyObject(modelObject).setExternallyOwned(externallyOwned);
        
    }

    @Override
    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
        getProxyObject(modelObject).setLastSyncDate(lastSyncDate);
        
    }

    /**
     * Any non-proxy argument raises the exception that logWrongClass returns. A null argument
     * fails with NullPointerException from getClass.
     */
    private ProxyRepeatingPatternImpl getProxyObject(Object modelObject) {

        if (modelObject instanceof ProxyRepeatingPatternImpl) {
            return (ProxyRepeatingPatternImpl) modelObject;
        }

        throw logWrongClass(modelObject.getClass());

    }

    @Override
    public Class<ProxyRepeatingPatternImpl> getModelObjectClass() {
        return ProxyRepeatingPatternImpl.class;
    }

    public GroupService getGroupService() {
        return groupService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }
    
    public DeviceService getDeviceService() {
        return deviceService;
    }

    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }
        
    public Device getDeviceFromDeviceTimeframeRule(Long dateRuleId) {
        return getDeviceService().getDeviceFromDeviceTimeframeRule(dateRuleId);    
    }

}
