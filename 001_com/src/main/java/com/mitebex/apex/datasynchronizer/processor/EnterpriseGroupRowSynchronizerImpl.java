package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseFieldSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelBooleanTypeMapper;
import com.mitebex.apex.datasynchronizer.services.DataSyncGroupServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.GroupType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Group row synchronizer that blocks duplicate names and changes to Broadcast groups, and fills in
 * observer defaults before the generic field update.
 */
public class EnterpriseGroupRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl {
	
	private static final String OBSERVED_BY_ALL_FIELD = "observed_by_all";
	private static final String OBSERVER_LIST_FIELD = "observer_list";
	
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EnterpriseGroupRowSynchronizerImpl.class);

	@Override
    protected void updateFields() {
		
		// The partner is assumed to be a Group; any other type throws ClassCastException.
		final Group group = (Group)getPartner();
		
		// Check for a duplicate group name in the organization.
    	FieldSynchronizer groupNameSync = getFieldSynchronizers().get("group_name");
    	DataSyncGroupServiceImpl synchronizationService = (DataSyncGroupServiceImpl) getDataSynchronizationService();
    	String groupName = groupNameSync.getStageFieldValue();
    	long orgId = group.getOrganization().getId();
    	long groupId = group.getId();
    	// The group's own id is passed so that the name check does not match the group against
    	// itself on update.
    	if (synchronizationService.checkIfTargetNameExistsForOrg(groupName, orgId, groupId)) {
    		throw buildTargetNameTakenException(groupName);
    	}
    	
		// Check if the group already exists and has a type of Broadcast.
		// If it is already Broadcast, then we don't want to update it.
		if (groupId != 0 && group.getGroupType() == GroupType.BROADCAST) {
			throw buildExistingGroupIsBroadcastException(group.getTargetName());
		}
		
		// Now, set the observers and observed fields correctly so that they don't
		// prevent validation.
		handleObservers();
		
		try {
			super.updateFields();
		} catch (final AlarmPointInvalidArgumentException ex) {
			// Invalid-argument errors from field copying are rethrown through
			// logAndBuildInvalidValue, so they are logged with the message and not thrown raw.
			throw logAndBuildInvalidValue(ex.getMessage());
		}

    }
		
	@Override
	protected boolean shouldPersistAfterValidation(final SynchronizerAuditEvent ae) {
		// Treat a missing supervisor as a warning not a failure.
		if(ae != null && ae.getStatus() == AlarmPointSyncStatusType.WARNING &&
				ae.getSyncAuditEventType() == AlarmPointSyncAuditEventType.MISSING_SUPERVISOR) {
			return true;
		}
		
		// Defer to parent.
		return super.shouldPersistAfterValidation(ae);
	}
	
	/*
	 * This method sets the observed_by_all field and the observer list, which
	 * depend on one another. If there is no value for observed_by_all and no
	 * observer role list, then set observed_by_all to 'Y'. If there is an
	 * observer role list and observed_by_all is not 'Y', then set the
	 * observed_by_all value to 'N'. If observed_by_all is 'Y', the observer
	 * role list is disabled. If the value is 'N' and there is no role list,
	 * leave it be--let the system throw a SynchronizerAuditEvent because it
	 * is invalid.
	 */
	protected void handleObservers() {
		// Get fieldsynchronizers for observed_by_all and observer_list.
    	FieldSynchronizer observedByAllField = getFieldSynchronizers().get(OBSERVED_BY_ALL_FIELD);
    	FieldSynchronizer observerListField = getFieldSynchronizers().get(OBSERVER_LIST_FIELD);
    	// create a modeltypemapper for booleans.
    	ModelBooleanTypeMapper booleanMapper = new ModelBooleanTypeMapper();
    	
		// Check if there is a value for observed_by_all field from the staging database. If the raw
    	// value is blank, then this will return false for hasValueObservedByAll
    	boolean hasValueObservedByAll = observedByAllField != null && !StringUtility.isEmptyString(observedByAllField.getStageFieldValue());
    	// Should be false if hasValueObservedByAll is false.
    	boolean isObservedByAll = false;
    	// If there is an observer_list value, then hasObserverRoles will be true.
    	boolean hasObserverRoles = false;
    	
		if (observedByAllField == null) {
			// A placeholder is created when no observed_by_all field is configured, so the writes
			// below have a target. It is not added to the field map, so nothing outside this
			// method sees it.
			observedByAllField = new EnterpriseFieldSynchronizerImpl();
			observedByAllField.setStageFieldName(OBSERVED_BY_ALL_FIELD);
			observedByAllField.setStageFieldValue("N");
		}
		
		// Check if the value for observed_by_all is true or false.
		if (hasValueObservedByAll) {
			// We are checking for a value of Y or N, so we can
			// just use the boolean mapper for ModelBooleans.
			String stagingValue = observedByAllField.getStageFieldValue();
			// This depends on the mapper returning a non-null Boolean for the staging value; a
			// null result would fail when unboxed.
			isObservedByAll = (Boolean) booleanMapper.toModelObject(stagingValue);
		}

		if(isObservedByAll) {
			if (observerListField != null) {
				// There can be no observer list if observed_by_all == Y.
				observerListField.setEnabled(false);
			}
		}
		else {
			// observed_by_all isn't required if observer_role list has entries.
			if(observerListField != null) {
				String observerRoles = observerListField.getStageFieldValue();
				// Does it have an observer role?
				hasObserverRoles = !StringUtility.isEmptyString(observerRoles) && !observerRoles.equals("<<<NONE>>>");
				// Set observed_by_all to 'N' when there is an observer role.
				if (hasObserverRoles) {
					observedByAllField.setStageFieldValue("N");
				}
			}
		}

		
		// Both blank: observed_by_all defaults to Y. If it was blank but roles exist, it was
		// already set to N above. An explicit N with no roles is left unchanged so validation
		// reports it.
		if(!hasValueObservedByAll && !hasObserverRoles) {
			// observed_by_all must be Y if there is no observer list.
			// and it is blank.
			observedByAllField.setStageFieldValue("Y");
		}
		
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected String getPartnerDescription() {
		String description = null;
		// A new group has no saved target name yet, so the name comes from the staging value
		// mapped to targetName.
		if (isNewObject()) {
			description = getStageFieldValueForModelPropertyName("targetName");
		}
		else {
			Group group = (Group)getPartner();
			description = group.getTargetName();
		}
		return description;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected String getPartnerType() {
		return "group";
	}		
	
	// Build an exception for a group that already exists and is defined as a Broadcast group,
	// so we won't attempt to change it.
	private AlarmPointCouldNotSaveOrUpdateException buildExistingGroupIsBroadcastException(String targetName) {
		// The audit event is logged here, at build time, so the failure is recorded even if the
		// caller swallows the returned exception.
		StringBuilder sb = new StringBuilder();
		sb.append("Existing Group with name '");
		sb.append(targetName);
		sb.append("' was not updated because its type is Broadcast.");
		String message = sb.toString();
		
		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, 
				AlarmPointSyncAuditEventType.CANNOT_UPDATE_BROADCAST_GROUP, AlarmPointSyncStatusType.FAILURE);
		sae.setAuditMessage(message);
		getAuditSyncService().logErrorAuditEvent(sae);

		return new AlarmPointCouldNotSaveOrUpdateException(message);
	}

}
