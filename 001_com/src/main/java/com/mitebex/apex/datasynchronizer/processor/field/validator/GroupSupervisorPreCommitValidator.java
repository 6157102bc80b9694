/*
 * Adds a row-level warning when a group row carries both the external_key and supervisor_list
 * fields but the supervisor list has no staged value. If either field is absent from the map, or
 * the list has any staged value, the method returns null and the row passes with no warning. No
 * failure status is ever produced, only this MISSING_SUPERVISOR warning.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.util.Map;

/**
 * {@link com.mitebex.apex.datasynchronizer.processor.field.validator.PreCommitRowValidator} to
 * make sure the GROUP contains at least one group supervisor. 
 *
 */
public class GroupSupervisorPreCommitValidator extends AbstractPreCommitValidator implements PreCommitRowValidator {

    @Override
    public SynchronizerAuditEvent validate(Object partner,
            long orgId, Map<String, FieldSynchronizer> fields) {
        
        final FieldSynchronizer groupExternalKey = fields.get("external_key");
        final FieldSynchronizer groupSupervisorList = fields.get("supervisor_list");
        
        if ((groupExternalKey != null) && (groupSupervisorList != null)) {
            // Only a null staged value counts as empty here; an empty string is not tested and
            // falls through to the null return.
            if (groupSupervisorList.getStageFieldValue() == null) {

                SynchronizerAuditEvent supListRowEmptyWarningEvent = SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.MISSING_SUPERVISOR,
                        AlarmPointSyncStatusType.WARNING);
                // The group is named by the factory's current partner description, read statically
                // rather than from the partner argument.
                String warningMsg =  String.format("The GROUP_SUPERVISOR_LIST field for group %s is empty. You should specify at least one supervisor who is not a Company Administrator.",
                        SynchronizerAuditEventFactory.getPartnerDescription());
                supListRowEmptyWarningEvent.setAuditMessage(warningMsg);
                
                return supListRowEmptyWarningEvent;
            }

        }

        // We return null since the event is only used to return row warnings
        return null;
    }

}
