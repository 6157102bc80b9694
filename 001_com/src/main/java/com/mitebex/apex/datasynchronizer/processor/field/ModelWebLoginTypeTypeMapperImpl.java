/*
 * Maps credential type names to CredentialType constants, accepting only those for which
 * isWebCredential is true. Parsing rejects unknown or non-web names with a warning that lists
 * WEB_CREDENTIALS, and returns null. The reverse direction is strict: a null value, a value that
 * is not a CredentialType, or a non-web constant each record a failed field-level INVALID_VALUE
 * audit event through the audit sync service and then throw AlarmPointBadModelObjectException.
 * setOrgId does nothing because the mapping uses no organisation.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.model.CredentialType;

// TODO: Janky mapper - refactor this at some point in the near future. (remove copy/pasta)
public class ModelWebLoginTypeTypeMapperImpl extends AbstractModelTypeMapper implements ModelTypeMapper {

    public ModelWebLoginTypeTypeMapperImpl() {
        super();
    }

    public void setOrgId(long orgId){
        return;
    }

    public Class<CredentialType> getModelClass() {
        return CredentialType.class;
    }

    /**
     * A null input returns null without a warning. A known but non-web constant falls through to
     * logFailure just as an unknown name does, so both end in null.
     */
    public CredentialType toModelObject(String value) {
        CredentialType loginType=null;
        try {
            if(null==value){
                return null;
            }

            // valueOf is exact and case-sensitive, so text in a different case throws
            // IllegalArgumentException and is treated as invalid.
            loginType = CredentialType.valueOf(value);
            if (loginType.isWebCredential()) {
                return loginType;
            }

            logFailure(value);
        } catch(IllegalArgumentException iae) {
            logFailure(value);
        }
        return null;
    }
    
    private void logFailure(String value){
        StringBuilder message=new StringBuilder();
        message.append(value);
        message.append(" is not a valid Web Login Type. Try ");
        this.appendCommaDelimitedEnums(message, CredentialType.WEB_CREDENTIALS.toArray());
        this.warnMapFailure(value, message.toString());
    }

    /**
     * The audit event is saved before each throw, so the failure is recorded even though the
     * exception aborts the field. The checks run in the order null, wrong type, non-web, so the
     * cast in the third check only runs on a CredentialType.
     */
    public String toStringValue(Object modelObject) {
        if(null==modelObject){
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE));
            throw new AlarmPointBadModelObjectException("Bad Web Login Object received for process: null.");
        }else if( !(modelObject instanceof CredentialType) ){
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE));
            StringBuilder message=new StringBuilder();
            message.append("Bad Object type received for processing: ").append(modelObject.getClass().toString()).append(" received when: ").append(CredentialType.class.toString()).append(" expected.");
            throw new AlarmPointBadModelObjectException(message.toString());
        } else if( ! ((CredentialType)modelObject).isWebCredential()){
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE));
            StringBuilder message=new StringBuilder();
            message.append("Bad Object type received for processing: ").append(modelObject.toString()).append(" received and it is not a Web Login Credential.");
            throw new AlarmPointBadModelObjectException(message.toString());
        }
        return modelObject.toString();
    }
}
