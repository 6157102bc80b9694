/*
 * Resolves and stores team members, which may be a group, team, person or device, for the data
 * synchronizer. getGroupableRecipient picks a lookup service by matching the recipient type name
 * case-insensitively and searches within the org id kept in this class's own field. Unknown types
 * or device subtypes are recorded as field-level warning audit events and yield null. attachObject
 * and setExternalKey dispatch on the runtime class and reject dynamic teams and any other type
 * with a logged failure. Contract operations such as creating, removing or reading sync metadata
 * log a row-level failure audit event and then throw NotImplementedException.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.TeamService;

import java.sql.Timestamp;
import java.util.Collection;

import org.apache.commons.lang.NotImplementedException;

/**
 * The TeamImpl members are GroupableRecipients.  In AlarmPoint the underlying class cast should always be Team, Group, Person or Device.
 * Thus the Team member will be a Person, Group, Team or Device; Dynamic Teams and other members cannot be imported.
 */
public class DataSyncTeamMembershipServiceImpl extends AbstractDataSynchronizationService
        implements DataSynchronizationService, DataSyncTeamMembershipService {

    private GroupService groupService;
    private TeamService teamService;
    private PersonService personService;
    private DeviceService deviceService;
    /**
     * Held in this class and read by every org-scoped lookup here through getOrgId(); it stays 0
     * until setOrgId is called.
     */
    private long orgId;


    /**
     * Assumes the object is a Team. The escalation type is reset to the default before every save,
     * so an escalation type set on the incoming team does not survive.
     */
    public void saveOrUpdate(Object modelObject) {
        Team team = (Team) modelObject;
        team.resetEscalationType(TeamEscalation.DEFAULT_TYPE);

        getTeamService().saveOrUpdateTeam(team);
    }

    public Class<GroupableRecipient> getModelObjectClass() {
        return GroupableRecipient.class;
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSyncTeamMembershipService#getGroupableRecipient(java.lang.String, java.lang.String, java.lang.String)
      */
    public GroupableRecipient getGroupableRecipient(String externalKey,
                                                    String recipientType,
                                                    String recipientSubType) {

        // The checks run in the order group, team, person, device, each using equalsIgnoreCase. A
        // type that differs from RecipientCategory.TEAM.getName() only in letter case still
        // selects the team lookup.
        if (recipientType.equalsIgnoreCase(RecipientCategory.GROUP.getName())) {
            // Groups are looked up by name within the org, with the external key used as the name.
            return getGroupService().getCoverageByOrgName(getOrgId(), externalKey);
        }

        if (recipientType.equalsIgnoreCase(RecipientCategory.TEAM.getName())) {
            // Teams are also matched by name, not by a stored external key.
            return getTeamService().getTeamByOrgName(getOrgId(), externalKey);
        }

        if (recipientType.equalsIgnoreCase(RecipientCategory.PERSON.getName())) {
            // Of the four categories, only persons are looked up by their external key attribute.
            return getPersonService().getPersonByExternalKey(getOrgId(), externalKey);
        }

        if (recipientType.equalsIgnoreCase(RecipientCategory.DEVICE.getName())) {
            // The try covers both resolving the subtype and the device lookup, so an exception
            // from either becomes a warning and a null result instead of propagating.
            try {
                DeviceType dt = DeviceType.valueOf(recipientSubType);
                return getDeviceService().getDeviceByOrgExternalKey(getOrgId(), dt, externalKey);
            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("Could not find group member sub-type: ");
                sb.append(recipientSubType);
                sb.append(" when attempting to map a Device as team member.");

                // Records the offending subtype on the factory, through a static call, before the
                // audit event is built.
                SynchronizerAuditEventFactory.setFieldValue(recipientSubType);
                SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.FIELD,
                        AlarmPointSyncAuditEventType.INVALID_VALUE,
                        AlarmPointSyncStatusType.WARNING);

                sae.setAuditMessage(sb.toString());
                getAuditSyncService().logWarnAuditEvent(sae);
                return null;
            }
        }

        // Reached only when the type matched none of the four category names.
        StringBuilder sb = new StringBuilder();
        sb.append("Could not find group member type: ");
        sb.append(recipientType);
        sb.append(" when attempting to map a team member.");

        SynchronizerAuditEventFactory.setFieldValue(recipientType);
        SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
                AlarmPointSyncLevelType.FIELD,
                AlarmPointSyncAuditEventType.INVALID_VALUE,
                AlarmPointSyncStatusType.WARNING);

        sae.setAuditMessage(sb.toString());
        // Logged as a warning only; the method returns null rather than throwing.
        getAuditSyncService().logWarnAuditEvent(sae);
        return null;

    }

    /**
     * Reference keys resolve to teams by name in the org, the same lookup used for TEAM members.
     */
    public Object getModelObjectByReferenceKey(String referenceKey) {
        return getTeamService().getTeamByOrgName(getOrgId(), referenceKey);
    }

    public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
        return getTeamService().getAllTeamIDsInOrg(orgId);
    }

    public Object getModelObjectByID(long id) {
        return getTeamService().getTeamById(id);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#attachObject(java.lang.Object)
      */
    public void attachObject(Object modelObject) {
        // Dispatches on the runtime class. Persons go through a save that skips the
        // unique-credentials validation, and any class outside these four types is logged and
        // rejected with an AlarmPointInvalidDataException.
        if (modelObject instanceof Group) {
            getGroupService().saveOrUpdateGroup((Group) modelObject);
        } else if (modelObject instanceof Team) {
            getTeamService().saveOrUpdateTeam((Team) modelObject);
        } else if (modelObject instanceof Person) {
            getPersonService().saveOrUpdateNoValidateUniqueCreds((Person) modelObject);
        } else if (modelObject instanceof Device) {
            getDeviceService().saveOrUpdateDevice((Device) modelObject);
        } else if (modelObject instanceof DynamicTeam) {
            // DynamicTeam gets its own message. Because it is tested after Team, this branch is
            // reached only for a DynamicTeam that is not also a Team.
            throw logDynamicTeamFailure();
        } else {
            throw logAndCreateBadObject();
        }
    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setOrgId(long)
      */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getOrgId()
      */
    public long getOrgId() {
        return this.orgId;
    }

    ///////////////////////////////////////////////////////////////////////
    // Beans

    public void setTeamService(TeamService teamService) {
        this.teamService = teamService;
    }

    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }


    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    ///////////////////////////////////////////////////////////////////////
    // Accessors and Mutators

    protected DeviceService getDeviceService() {
        return this.deviceService;
    }

    protected GroupService getGroupService() {
        return this.groupService;
    }

    protected PersonService getPersonService() {
        return this.personService;
    }

    protected TeamService getTeamService() {
        return teamService;
    }


    ///////////////////////////////////////////////////////////////////////
    //UNSUPPORTED_OPERATIONS

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getNewModelObject()
      */
    public Object getNewModelObject() {
        // Logs a row-level BAD_OBJECT_TYPE failure with no message text, then throws. Every other
        // operation in this section follows the same pattern except setExternalKey.
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));


        throw new NotImplementedException();
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#removeModelObject(java.lang.Object)
      */
    public void removeModelObject(Object modelObject) {
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));


        throw new NotImplementedException();
    }

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setLastSyncDate(java.lang.Object, java.sql.Timestamp)
      */
    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));

        throw new NotImplementedException();
    }

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setExternallyOwned(java.lang.Object, boolean)
      */
    public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));

        throw new NotImplementedException();
    }

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getExternallyOwned(java.lang.Object)
      */
    public Boolean getExternallyOwned(Object modelObject) {
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));

        throw new NotImplementedException();
    }

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setExternalKey(java.lang.Object, java.lang.String)
      */
    public void setExternalKey(Object modelObject, String externalKey) {
        // Unlike its neighbours this operation is supported, and it mirrors attachObject's type
        // dispatch and rejections.
        if (modelObject instanceof Group) {
            ((Group) modelObject).setExternalKey(externalKey);
        } else if (modelObject instanceof Team) {
            ((Team) modelObject).setExternalKey(externalKey);
        } else if (modelObject instanceof Person) {
            ((Person) modelObject).setExternalKey(externalKey);
        } else if (modelObject instanceof Device) {
            ((Device) modelObject).setExternalKey(externalKey);
        } else if (modelObject instanceof DynamicTeam) {
            throw logDynamicTeamFailure();
        } else {
            throw logAndCreateBadObject();
        }
    }

    /*
      * (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getExternalKey(java.lang.Object)
      */
    public String getExternalKey(Object modelObject) {
        this.getAuditSyncService().logErrorAuditEvent(
                SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                        AlarmPointSyncStatusType.FAILURE));

        throw new NotImplementedException();
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw logAndCreateBadObject()
     * and the branch visibly ends in a throw. The audit event is logged as an error before the
     * exception is created.
     */
    protected AlarmPointInvalidDataException logAndCreateBadObject() {
        String errorMsg = "Expected Group, Team, Person or Device";

        SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
                AlarmPointSyncLevelType.ROW,
                AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
                AlarmPointSyncStatusType.FAILURE);
        sae.setAuditMessage(errorMsg);
        getAuditSyncService().logErrorAuditEvent(sae);
        return new AlarmPointInvalidDataException(errorMsg);

    }

    /**
     * Follows the same pattern as logAndCreateBadObject, but the event is recorded as
     * INVALID_VALUE rather than BAD_OBJECT_TYPE.
     */
    protected AlarmPointInvalidDataException logDynamicTeamFailure() {
        String errorMsg = "Dynamic Teams cannot be exported in the Data Synchronization tool.";

        SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
                AlarmPointSyncLevelType.ROW,
                AlarmPointSyncAuditEventType.INVALID_VALUE,
                AlarmPointSyncStatusType.FAILURE);
        sae.setAuditMessage(errorMsg);
        getAuditSyncService().logErrorAuditEvent(sae);
        return new AlarmPointInvalidDataException(errorMsg);

    }

}
