package com.mitebex.apex.audit;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

import java.sql.Timestamp;

/**
 * Factory for Alarm Point synchronizer specific audit events. 
 */

public class SynchronizerAuditEventFactory extends AlarmPointObject{
    

    private static String synchronizationName;
    private static Timestamp processDate;
    private static String organization;
    private static String tableName;
    private static String rowKey;
    private static String fieldName;
    private static String fieldValue;
    private static SynchronizerDirection direction;
    private static Long orgId;
    private static String partnerDescription;
    private static String partnerType;
    
    private SynchronizerAuditEventFactory() {
    }

    public enum SynchronizerDirection {
    	IMPORT{
    		public String toString(){return "Import";}
    	},
        EXPORT{
        	public String toString(){return "Export";}
        },
        UNKNOWN{
        	public String toString(){return "Unknown";}
        }
    }
    
    /**
     * Factory method for getting the appropriate datasync audit event object.
     * @param syncLevel Enum denoting the scope of the sync.
     * @param syncAuditEventType Enum type denoting the action taking place.
     * @return synchronizer audit event object
     */
    public static SynchronizerAuditEvent getAuditEvent(AlarmPointSyncLevelType syncLevel, AlarmPointSyncAuditEventType syncAuditEventType) {

    	SynchronizerAuditEvent event = null;
    	switch(syncLevel) {
          case ORGANIZATION:event = new SynchronizerOrganizationAuditEvent(getSynchronizationName(), 
                                getProcessDate(), syncAuditEventType, getOrganization(), getOrgId());
        	            break;
          case TABLE:      event = new SynchronizerTableAuditEvent(getSynchronizationName(), 
                                getProcessDate(), syncAuditEventType, getOrganization(), getTableName(), getOrgId());
        	            break;
          case TABLE_SUMMARY:event = new SynchronizerTableSummaryAuditEvent(getSynchronizationName(), 
        		  				getTableName(), getOrganization(), getOrgId());
        	            break;
          case ROW:        event = new SynchronizerRowAuditEvent(getSynchronizationName(), 
                                getProcessDate(), syncAuditEventType, getOrganization(), getTableName(), getRowKey(), getOrgId());
        	            break;
          case JOINED_TABLE_ROW:        event = new SynchronizerRowAuditEvent(getSynchronizationName(), 
                  getProcessDate(), syncAuditEventType, getOrganization(), getTableName(), getRowKey(), getOrgId());
        	event.setSyncLevel(AlarmPointSyncLevelType.JOINED_TABLE_ROW);
        	break;
          case FIELD:      event = new SynchronizerFieldAuditEvent(getSynchronizationName(), 
                                getProcessDate(), syncAuditEventType, getOrganization(), getTableName(), getRowKey(),
                                getFieldName(), getFieldValue(), getOrgId());
        	            break;
        default:
			event = new SynchronizerAuditEvent(getSynchronizationName(), syncAuditEventType, getOrgId());
			break;
    	}
    	event.setDirection(getDirection().toString());
        return event;
    }
    
    /**
     * Factory method for getting a table summary audit event object.
     * @param tableName name of the table being summarized.
     * @return table summary audit event object
     */
    public static SynchronizerTableSummaryAuditEvent getSyncTableSummaryEvent(String tableName) {

        SynchronizerTableSummaryAuditEvent event = new SynchronizerTableSummaryAuditEvent(getSynchronizationName(), 
        				tableName, getOrganization(), getOrgId());
        event.setDirection(getDirection().toString());
        return event;
    }

	public static DatasyncJobDetailsAuditEvent getDatasyncJobDetailsAuditEvent(SynchronizationJobStatus jobStatus) {
    	DatasyncJobDetailsAuditEvent event = new DatasyncJobDetailsAuditEvent(
				getSynchronizationName(), jobStatus, getOrgId());
    	event.setDirection(getDirection().toString());
    	return event;
	}
    
    /**
     * Factory method for getting the appropriate datasync audit event object.
     * @param syncAuditEventType Enum type denoting the action taking place.
     * @param fieldName String for holding the name of the field that the audit is denoting for.
     * @param fieldValue String for holding the value of the field that the audit is denoting for.
     * @return synchronizer audit event object
     */
    public static SynchronizerAuditEvent getFieldAuditEvent(AlarmPointSyncAuditEventType syncAuditEventType, String fieldName, String fieldValue) {
        
        return setInheritedInfo(new SynchronizerFieldAuditEvent(getSynchronizationName(), getProcessDate(), syncAuditEventType, getOrganization(), getTableName(), getRowKey(),
                                  fieldName, fieldValue,getOrgId()));
    }    
    

    /**
     * Factory method for getting the appropriate datasync audit event object.
     * @param syncAuditEventType Enum type denoting the action taking place.
     * @param fieldName String for holding the name of the field that the audit is denoting for.
     * @param fieldValue String for holding the value of the field that the audit is denoting for.
     * @param statusType status of the audit event
     * @return synchronizer audit event object
     */
    public static SynchronizerAuditEvent getFieldAuditEvent(AlarmPointSyncAuditEventType syncAuditEventType, String fieldName, String fieldValue, AlarmPointSyncStatusType statusType) {
        SynchronizerAuditEvent auditEvent = getFieldAuditEvent(syncAuditEventType, fieldName, fieldValue);
        auditEvent.setStatus(statusType);
        return setInheritedInfo(auditEvent);
    }        

    /**
     * Factory method for getting the appropriate datasync audit event object.
     * @param syncLevel Enum denoting the scope of the sync.
     * @param syncAuditEventType Enum type denoting the action taking place.
     * @param statusType status of the audit event
     * @return synchronizer audit event object
     */
    public static SynchronizerAuditEvent getAuditEvent(AlarmPointSyncLevelType syncLevel, AlarmPointSyncAuditEventType syncAuditEventType, AlarmPointSyncStatusType statusType) {
        SynchronizerAuditEvent auditEvent = getAuditEvent(syncLevel, syncAuditEventType);
        auditEvent.setStatus(statusType);
        return setInheritedInfo(auditEvent);
    }    
    
    /**
     * Handle inherited info.
     * @param auditEvent the audit event to standardize with append info.
     * @return returns what was passed in now with injected info.
     */
    protected static SynchronizerAuditEvent setInheritedInfo(SynchronizerAuditEvent auditEvent) {
        auditEvent.setDirection(getDirection().toString());
        return auditEvent;
    }
    
    public static String getOrganization() {
        return organization;
    }

    public static Long getOrgId() {
        return orgId;
    }
    public static void setOrganization(String organization, Long orgId) {
        SynchronizerAuditEventFactory.organization = organization;
        SynchronizerAuditEventFactory.orgId = orgId;
    }

    public static Timestamp getProcessDate() {
        return processDate;
    }

    public static void setProcessDate(Timestamp processDate) {
        SynchronizerAuditEventFactory.processDate = processDate;
    }
    public static String getRowKey() {
        return rowKey;
    }
    public static void setRowKey(String rowKey) {
        SynchronizerAuditEventFactory.rowKey = rowKey;
    }
    public static String getSynchronizationName() {
        return synchronizationName;
    }
    public static void setSynchronizationName(String synchronizationName) {
        SynchronizerAuditEventFactory.synchronizationName = synchronizationName;
    }
    public static String getTableName() {
        return tableName;
    }
    public static void setTableName(String tableName) {
        SynchronizerAuditEventFactory.tableName = tableName;
    }
    public static String getFieldName() {
        return fieldName;
    }
    public static void setFieldName(String fieldName) {
        SynchronizerAuditEventFactory.fieldName = fieldName;
    }
    public static String getFieldValue() {
        return fieldValue;
    }
    public static void setFieldValue(String fieldValue) {
        SynchronizerAuditEventFactory.fieldValue = fieldValue;
    }
    public static String getPartnerDescription() {
        return partnerDescription;
    }
    public static void setPartnerDescription(String partnerDescription) {
        SynchronizerAuditEventFactory.partnerDescription = partnerDescription;
    }
    public static String getPartnerType() {
        return partnerType;
    }
    public static void setPartnerType(String partnerType) {
        SynchronizerAuditEventFactory.partnerType = partnerType;
    }
    public static SynchronizerDirection getDirection() {
    	if(direction==null){
    		direction = SynchronizerDirection.UNKNOWN;
    	}
        return direction;
    }
    public static void setDirection(SynchronizerDirection direction) {
        SynchronizerAuditEventFactory.direction = direction;
    }
}
