/*
 * Records one synchronization step: its name, sync event type, status, config file, level, message
 * and direction. It extends AuditEventImpl directly with base type SYNCHRONIZATION and keeps an
 * auditMessage field of its own. Public constructors chain to the protected one, which sets the
 * level to SYNCHRONIZER, and setSyncLevel is protected so only subclasses and this package can
 * change it. toString builds a one-line summary that drops the optional parts left unset.
 */
package com.mitebex.apex.audit;

import com.mitebex.foundation.utility.StringUtility;

public class SynchronizerAuditEvent extends AuditEventImpl {
	private String synchronizationName;
	private AlarmPointSyncAuditEventType syncAuditEventType;
	private AlarmPointSyncStatusType status;
	private String configFile;
	private AlarmPointSyncLevelType syncLevel;
	/**
	 * Plain String with its own getter and setter; toString reads it through the getter.
	 */
	private String auditMessage;
	private String direction;


	/**
	 * Package-private; skips the protected constructor, so syncLevel and the base type stay unset.
	 */
	SynchronizerAuditEvent() {
	}
	
	/**
	 * Every public constructor passes through here, so each instance starts at level SYNCHRONIZER
	 * until setSyncLevel changes it.
	 */
	protected SynchronizerAuditEvent(Long orgId) {
		super(AuditEventType.SYNCHRONIZATION, orgId);
		setSyncLevel(AlarmPointSyncLevelType.SYNCHRONIZER);
	}

	public SynchronizerAuditEvent(String synchronizationName, AlarmPointSyncAuditEventType syncAuditEventType, Long orgId) {
		this(orgId);
		setSynchronizationName(synchronizationName);
		setSyncAuditEventType(syncAuditEventType);
	}


	public SynchronizerAuditEvent(String synchronizationName, AlarmPointSyncAuditEventType syncAuditEventType, String fileName, Long orgId) {
		this(synchronizationName, syncAuditEventType, orgId);
		setConfigFile(fileName);
	}
	
	public SynchronizerAuditEvent(String synchronizationName, AlarmPointSyncAuditEventType syncAuditEventType, AlarmPointSyncStatusType status, Long orgId) {
		this(synchronizationName, syncAuditEventType, orgId);
		setStatus(status);
	}

	public AlarmPointSyncStatusType getStatus() {
		return status;
	}

	public void setStatus(AlarmPointSyncStatusType status) {
		this.status = status;
	}

	public AlarmPointSyncAuditEventType getSyncAuditEventType() {
		return syncAuditEventType;
	}

	public void setSyncAuditEventType(AlarmPointSyncAuditEventType syncAuditEventType) {
		this.syncAuditEventType = syncAuditEventType;
	}

	public String getSynchronizationName() {
		return synchronizationName;
	}

	public void setSynchronizationName(String synchronizationName) {
		this.synchronizationName = synchronizationName;
	}
	
	public String getConfigFile() {
		return configFile;		
	}   
	
	public void setConfigFile(String fileName) {
		this.configFile = fileName;		
	}

	public AlarmPointSyncLevelType getSyncLevel() {
		return syncLevel;
	}

	protected void setSyncLevel(AlarmPointSyncLevelType syncLevel) {
		this.syncLevel = syncLevel;
	}
	
	public String toString(){
		// The capacity of 1024 only presizes the buffer; longer output still grows it.
		StringBuffer sb = new StringBuffer(1024);
		// Level and type are always written, even when null, e.g. "level=SYNCHRONIZER type=null".
		sb.append("level=").append(getSyncLevel());	
		sb.append(" type=").append(getSyncAuditEventType());
		// Direction is shown only when set and not equal, ignoring case, to the UNKNOWN
		// direction's text; e.g. direction "inbound" appends " (inbound)".
		if(getDirection() != null && !getDirection().equalsIgnoreCase(SynchronizerAuditEventFactory.SynchronizerDirection.UNKNOWN.toString())) {
			sb.append(" (").append(getDirection()).append(")");
		}
		if(getStatus() != null){
			sb.append(" status=");
			sb.append(getStatus());
		}
		// Messages StringUtility treats as empty are left out, so a full line reads like
		// "level=SYNCHRONIZER type=X status=Y message=Z".
		if(!StringUtility.isEmptyString(getAuditMessage())){
			sb.append(" message=");
			sb.append(getAuditMessage());
		}
		
		return sb.toString();		
		
	}
	
    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	
	
}
