/*
 * Checks a person row for self-supervision and for a missing supervisor list, returning a single
 * row-level WARNING event or null. It reads the staged user_external_key and
 * person_supervisor_list values, splits the list on commas and compares each entry with the user
 * key, ignoring case. The same prepared warning is returned when the user lists themselves and
 * when either field is absent from the map. A null list gets its own warning instead.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * {@link com.mitebex.apex.datasynchronizer.processor.field.validator.PreCommitRowValidator} to
 * make sure the user's PERSON_SUPERVISOR_LIST does not contain their own user external key. 
 *
 */
public class PersonSupervisorPreCommitValidator extends AbstractPreCommitValidator implements PreCommitRowValidator {

    @Override
    public SynchronizerAuditEvent validate(Object partner,
            long orgId, Map<String, FieldSynchronizer> fields) {
        
        // Built up front and reused for both the self-supervision and the missing-field outcomes,
        // so both carry the same message and WARNING status.
        SynchronizerAuditEvent rowFailureEvent = SynchronizerAuditEventFactory.getAuditEvent(
                AlarmPointSyncLevelType.ROW,
                AlarmPointSyncAuditEventType.INVALID_VALUE,
                AlarmPointSyncStatusType.WARNING);
        String message = String.format("User %s cannot be their own supervisor. (user_external_key and person_supervisor are identical.)",
                SynchronizerAuditEventFactory.getPartnerDescription());
        rowFailureEvent.setAuditMessage(message);
        
        final FieldSynchronizer userExternalKey = fields.get("user_external_key");
        final FieldSynchronizer personSupervisorList = fields.get("person_supervisor_list");
        
        if ((userExternalKey != null) && (personSupervisorList != null)) {

            // This must precede the tokenizer, which cannot be constructed over a null string.
            if (personSupervisorList.getStageFieldValue() == null) {

                SynchronizerAuditEvent supListRowEmptyWarningEvent = SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW,
                        AlarmPointSyncAuditEventType.INVALID_VALUE,
                        AlarmPointSyncStatusType.WARNING);
                String warningMsg =  String.format("The PERSON_SUPERVISOR_LIST field for user %s is empty. You must specify at least one supervisor.",
                        SynchronizerAuditEventFactory.getPartnerDescription());
                supListRowEmptyWarningEvent.setAuditMessage(warningMsg);
                
                return supListRowEmptyWarningEvent;
            }

            // StringTokenizer skips empty tokens but keeps surrounding spaces. For example, "a,,b"
            // yields a and b, while "a, b" yields "a" and " b", so an entry with a leading space
            // does not match the key.
            StringTokenizer tokenizer = new StringTokenizer(personSupervisorList.getStageFieldValue(), ",");
            while (tokenizer.hasMoreTokens()) {
                String personSupervisor = tokenizer.nextToken();
                if (personSupervisor.equalsIgnoreCase(userExternalKey.getStageFieldValue())) {
                    // found a match, return a generic audit.
                    return rowFailureEvent;
                }
            }
            
        } else {
            // if either are null, return a value so we generate an audit item
            // for an invalid configuration.
            return rowFailureEvent;

        }

        return null;
    }

}
